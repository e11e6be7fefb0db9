package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Firebase Auth (a sign-in service, not served here): a plain stand-in with no
 * password or token check. The device's stored session is the account that the start command or a
 * test names with {@link #restoreSession(String, String)}; a custom token is taken as the uid it
 * names; anonymous sign-in makes a new uid. State changes are reported on the main looper.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile FirebaseUser currentUser;

    @NonNull
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Stand-in only: the account the device kept signed in (null: none), as the app finds it at
     * start.
     */
    public void restoreSession(@Nullable String uid, @Nullable String displayName) {
        setUser(uid == null ? null : new User(uid, displayName, false));
    }

    @NonNull
    public Task<AuthResult> signInWithCustomToken(@NonNull String token) {
        return signedIn(new User(token, null, false));
    }

    @NonNull
    public Task<AuthResult> signInAnonymously() {
        return signedIn(new User(UUID.randomUUID().toString(), null, true));
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        setUser(user);
        return Tasks.forResult(() -> user);
    }

    private void setUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners) {
            mainHandler.post(() -> listener.onAuthStateChanged(this));
        }
    }

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static final class User extends FirebaseUser {
        private final String uid;
        private volatile String displayName;
        private final boolean anonymous;

        User(String uid, String displayName, boolean anonymous) {
            this.uid = uid;
            this.displayName = displayName;
            this.anonymous = anonymous;
        }

        @NonNull
        @Override
        public String getUid() {
            return uid;
        }

        @Nullable
        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public boolean isAnonymous() {
            return anonymous;
        }

        @NonNull
        @Override
        public Task<Void> updateProfile(@NonNull UserProfileChangeRequest request) {
            if (request.getDisplayName() != null) displayName = request.getDisplayName();
            return Tasks.forResult(null);
        }
    }
}
