/*
 * Holds one instance of each app service behind a static singleton that init creates or replaces,
 * and ties Firebase sign-in changes to the event bus and to the user service. The services are
 * built together with the instance. The Retrofit client for the app's server is built lazily on
 * first use and then shared by every API interface created from it. get throws before init; getOpt
 * returns null instead.
 */
package co.fenlafen.android.service;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.greenrobot.eventbus.EventBus;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The services of the app, created once at process start. The server's base URL is the setting
 * "api_base_url" (SharedPreferences "settings"), read when the server is first called.
 */
public class Services {
    public static final String SETTINGS = "settings";
    public static final String API_BASE_URL = "api_base_url";

    /**
     * volatile, so a thread that reads it after init sees the fully built instance.
     */
    private static volatile Services sInstance;
    /**
     * Kept statically so a repeated init can detach the previous listener; otherwise both
     * listeners would keep posting users and driving their own user services.
     */
    private static FirebaseAuth.AuthStateListener sAuthListener;
    /**
     * The user last posted as a sticky event, remembered so the next sign-in change can withdraw
     * that exact event.
     */
    private static FirebaseUser sPostedUser;

    private final Context context;
    private final SharedPreferences settings;
    private final UserService userService = new UserService();
    private final BountyService bountyService = new BountyService();
    private final ResponseService responseService = new ResponseService();
    private final GroupService groupService = new GroupService();
    private final ChatService chatService = new ChatService();
    private final SystemService systemService = new SystemService();
    private final RemoteConfig remoteConfig;
    private Retrofit retrofit;

    private Services(Context context) {
        // The application context is kept, so holding Services does not keep an activity alive.
        this.context = context.getApplicationContext();
        this.settings = this.context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        this.remoteConfig = new RemoteConfig(settings);
    }

    /**
     * Creates the services and follows the sign-in state: the signed-in user is posted (sticky)
     * and the user service follows that user's data.
     */
    public static synchronized void init(@NonNull Context context) {
        if (sAuthListener != null) {
            FirebaseAuth.getInstance().removeAuthStateListener(sAuthListener);
        }
        Services services = new Services(context);
        sInstance = services;
        sAuthListener = auth -> {
            FirebaseUser user = auth.getCurrentUser();
            // Only a different user object is withdrawn. On sign-out (user null) the old user is
            // removed and nothing new is posted, so subscribers then find no sticky user.
            if (sPostedUser != null && sPostedUser != user) {
                EventBus.getDefault().removeStickyEvent(sPostedUser);
            }
            sPostedUser = user;
            if (user != null) {
                EventBus.getDefault().postSticky(user);
            }
            // Called on every auth change, including null; UserService.follow itself ignores a
            // repeat of the same uid.
            services.userService.follow(user);
        };
        FirebaseAuth.getInstance().addAuthStateListener(sAuthListener);
    }

    @NonNull
    public static Services get() {
        // Fails fast for callers that need init to have run; code that may run earlier uses
        // getOpt.
        if (sInstance == null) {
            throw new IllegalStateException("Services are not initialised");
        }
        return sInstance;
    }

    @Nullable
    public static Services getOpt() {
        return sInstance;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public UserService getUserService() {
        return userService;
    }

    public BountyService getBountyService() {
        return bountyService;
    }

    public ResponseService getResponseService() {
        return responseService;
    }

    public GroupService getGroupService() {
        return groupService;
    }

    public ChatService getChatService() {
        return chatService;
    }

    public SystemService getSystemService() {
        return systemService;
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public EdgeAPI getEdgeAPI() {
        // A new proxy is created on each call, but all proxies share the one lazily built Retrofit
        // and OkHttp client.
        return retrofit().create(EdgeAPI.class);
    }

    public ISportsService getISportsService() {
        return retrofit().create(ISportsService.class);
    }

    /**
     * synchronized, so two first callers cannot build two clients. The base URL is read once, from
     * the setting or else the string resource; a later change to api_base_url does not reach a
     * client already built in this process.
     */
    private synchronized Retrofit retrofit() {
        if (retrofit == null) {
            String baseUrl = settings.getString(API_BASE_URL, context.getString(R.string.api_base_url));
            // the server knows the caller by the signed-in user's id
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                FirebaseUser user = getCurrentUser();
                // The header is computed for each request, so a sign-in after the client was built
                // still shows up; with no user the request goes out without it.
                if (user != null) request.header("X-User-Id", user.getUid());
                return chain.proceed(request.build());
            }).build();
            // The main-thread executor makes Retrofit callbacks run on the UI thread, so callers
            // may touch views in them.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(ContextCompat.getMainExecutor(context))
                    .build();
        }
        return retrofit;
    }
}
