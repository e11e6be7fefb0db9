package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served here): the signed-in
 * account.
 */
public abstract class FirebaseUser {
    @NonNull
    public abstract String getUid();

    @Nullable
    public abstract String getDisplayName();

    public abstract boolean isAnonymous();

    @NonNull
    public abstract Task<Void> updateProfile(@NonNull UserProfileChangeRequest request);
}
