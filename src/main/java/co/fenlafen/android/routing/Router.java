/*
 * Turns a URL or app path into a Route by matching its path segments against a fixed set of
 * shapes, ignoring scheme and host. Only the bounty and response shapes read the "#edit" fragment,
 * and anything that matches no shape gives null. getStartupRoute and MainPartRoute build routes
 * inline. MainPartRoute produces an app path that getRoute maps back to the same part.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainPart;
import co.fenlafen.android.home.MainWelcomeType;
import co.fenlafen.android.start.SplashscreenActivity;

import java.util.List;

/**
 * Resolves action URLs and deep links ("/bounties/{id}[#edit]",
 * "/bounties/{id}/responses/{id}[#edit]", "/promotions/{id}", "/sent", "/main/{part}") to routes.
 */
public class Router {
    @NonNull
    private final Context context;

    public Router(@NonNull Context context) {
        this.context = context;
    }

    /**
     * The route of the URL or app path, or null when it is not one of the app's.
     */
    @Nullable
    public Route getRoute(String urlOrAction) {
        // Null, empty or whitespace-only input has no route; otherwise the trimmed text is parsed.
        if (urlOrAction == null || urlOrAction.trim().isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(urlOrAction.trim());
        List<String> segments = uri.getPathSegments();
        // Any other fragment, or none, means the details part.
        boolean edit = "edit".equals(uri.getFragment());
        if (segments.size() == 2 && "bounties".equals(segments.get(0))) {
            return new BountyRoute(context, segments.get(1), edit ? BountyRoute.Part.EDIT : BountyRoute.Part.DETAILS);
        }
        // "/bounties/b1/responses/r7#edit" splits into bounties, b1, responses and r7, giving a
        // route to the EDIT part of response r7 of bounty b1.
        if (segments.size() == 4 && "bounties".equals(segments.get(0)) && "responses".equals(segments.get(2))) {
            return new ResponseRoute(context, segments.get(1), segments.get(3),
                    edit ? ResponseRoute.Part.EDIT : ResponseRoute.Part.DETAILS);
        }
        if (segments.size() == 2 && "promotions".equals(segments.get(0))) {
            return new PromotionRoute(context, segments.get(1));
        }
        if (segments.size() == 1 && "sent".equals(segments.get(0))) {
            return new SentItemsRoute(context);
        }
        if (segments.size() == 2 && "main".equals(segments.get(0))) {
            // The part name is upper-cased with a fixed locale, so the match does not depend on
            // the device language; "/main/my_bounties" looks up "MY_BOUNTIES".
            MainPart part = MainPart.asEnum(segments.get(1).toUpperCase(java.util.Locale.US));
            // An unrecognised name comes back as UNKNOWN and falls through to null.
            if (part != MainPart.UNKNOWN) {
                return new MainPartRoute(context, part);
            }
        }
        return null;
    }

    /**
     * The start of the app: the splash screen and sign-in.
     */
    @NonNull
    public Route getStartupRoute() {
        return new BaseRoute() {
            @Override
            public String getAppPath() {
                return "/";
            }

            @Override
            public int getNotificationId() {
                // As in the other routes, the id derives from the app path, here "/".
                return NotificationIds.generateDynamicId(getAppPath());
            }

            @Override
            public Intent getIntent() {
                return new Intent(context, SplashscreenActivity.class);
            }

            @NonNull
            @Override
            public Context getContext() {
                return context;
            }
        };
    }

    /**
     * A part (tab) of the main screen.
     */
    private static class MainPartRoute extends BaseRoute {
        private final Context context;
        private final MainPart part;

        MainPartRoute(Context context, MainPart part) {
            this.context = context;
            this.part = part;
        }

        @Override
        public MainPart getMainPart() {
            return part;
        }

        @Override
        public String getAppPath() {
            // Lower-casing mirrors the upper-casing in getRoute, so this path resolves back to the
            // same part.
            return "/main/" + part.name().toLowerCase(java.util.Locale.US);
        }

        @Override
        public int getNotificationId() {
            return NotificationIds.generateDynamicId(getAppPath());
        }

        @Override
        public Intent getIntent() {
            return MainActivity.newIntent(context, MainWelcomeType.UNKNOWN, part);
        }

        @NonNull
        @Override
        public Context getContext() {
            return context;
        }
    }
}
