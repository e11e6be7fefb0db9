/*
 * Runs the splash screen for an activity: sets up the splash views, schedules a delayed silent
 * sign-in, and holds a timed loop that cycles three text stages. All timing goes through mHandler
 * on the main looper, using SIGN_IN and SHOW_NEXT messages. The owner must call onViewCreated
 * before onDestroy, because that is where mAnimatedViews and the pixel distance are filled. The
 * MediaPlayer and SurfaceHolder callbacks are registered through this object.
 */
package co.fenlafen.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.util.AuthHelper;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ViewUtils;

public class SplashAnimationHandler implements
        MediaPlayer.OnPreparedListener,
        SurfaceHolder.Callback,
        MediaPlayer.OnErrorListener {

    /**
     * Main-looper handler that acts on the scheduled messages. SIGN_IN starts a no-prompt sign-in.
     * SHOW_NEXT animates the current stage out and the next one in, and schedules itself again.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SIGN_IN:
                    mAuthHelper.signIn(AuthHelper.SignInMode.NO_PROMPT);
                    break;
                case SHOW_NEXT:
                    // The resting Y position is read once, from the second stage view, on the
                    // first SHOW_NEXT. Later it is reused to reset each view that fades out.
                    mPreStageYPos = mPreStageYPos == NOT_INITIALIZED
                            ? mAnimatedViews[1].getY()
                            : mPreStageYPos;
                    animateStageOut(mAnimatedViews[mCurrentIndex]);
                    final boolean isRestarting = mCurrentIndex == mAnimatedViews.length;
                    // Wraps across the three stages: 0 to 1, 1 to 2, then 2 back to 0.
                    mCurrentIndex = (mCurrentIndex + 1) % mAnimatedViews.length;
                    animateStageIn(mAnimatedViews[mCurrentIndex]).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if(isRestarting) {
                                mAnimatedViews[0].setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Schedules the next step only after the stage-in animation ends. Each
                            // cycle is therefore a 500 ms animation followed by a 3000 ms hold.
                            mHandler.sendMessageDelayed(Message.obtain(mHandler, SHOW_NEXT), STAGE_TIME_MILLIS);
                        }
                    });
                    break;
            }
        }
    };
    private static final float NOT_INITIALIZED = -1f;
    /**
     * Sentinel value, -1, meaning the resting Y position has not been captured yet.
     */
    private float mPreStageYPos = NOT_INITIALIZED;
    private static final int SHOW_NEXT = 1;
    private static final int STAGE_TIME_MILLIS = 3000;
    private static final int ANIM_TRANSLATE_Y_BY_DP = 28;
    private static final int SPLASH_FADE_DELAY = 3000;
    private static final int ANIM_DURATION = 500;
    private static final int SIGN_IN = 2;
    private final FragmentActivity mActivity;
    private final AuthHelper mAuthHelper;
    private View[] mAnimatedViews;
    private int mAnimDistancePx;

    /**
     * Shows the view, fades it to full opacity and moves it down by mAnimDistancePx over 500 ms.
     * The animator is returned so the caller can attach a listener.
     */
    private ViewPropertyAnimator animateStageIn(final View view) {
        view.setVisibility(View.VISIBLE);

        return view.animate()
                .alpha(1)
                .translationYBy(mAnimDistancePx)
                .setDuration(ANIM_DURATION);
    }

    /**
     * Fades the view out while moving it down by the same distance. When the animation ends, it
     * hides the view and puts its Y back at mPreStageYPos, so it can slide in again later.
     */
    private void animateStageOut(final View view) {
        view.animate()
                .alpha(0)
                .translationYBy(mAnimDistancePx)
                .setDuration(ANIM_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        view.clearAnimation();
                        view.setVisibility(View.GONE);
                        view.setY(mPreStageYPos);
                    }
                });
    }

    private int mCurrentIndex;
    private SurfaceView surfaceView;
    private MediaPlayer player;
    private final boolean mShouldPlayVideo;

    public SplashAnimationHandler(final FragmentActivity activity, final AuthHelper authHelper) {
        // Fixed to false, so onViewCreated always uses the static splash layout with a transparent
        // surface.
        mShouldPlayVideo = false;
        mActivity = activity;
        mAuthHelper = authHelper;
    }

    private boolean preparing = false;
    private boolean prepared = false;

    private void initMediaPlayer() {
    }

    public void onActivityResult() {
        ensureBkgndPlays();
    }

    /**
     * Must follow onViewCreated, because it iterates mAnimatedViews.
     */
    public void onDestroy() {
        // A null token removes every pending SIGN_IN and SHOW_NEXT message, so neither fires after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        for (final View v : mAnimatedViews) {
            v.clearAnimation();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    private void ensureBkgndPlays() {
    }

    public void onPause() {
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        this.prepared = true;
        ensureBkgndPlays();
    }

    public void onStart() {
        initMediaPlayer();
    }

    public void onViewCreated(@NonNull final View rootView) {
        this.surfaceView = rootView.findViewById(R.id.surface);
        // The stage order here is the order the loop shows them in. Index 1 also supplies the
        // resting Y position.
        mAnimatedViews = new View[]{
                rootView.findViewById(R.id.splash_txt_p1),
                rootView.findViewById(R.id.splash_txt_p2),
                rootView.findViewById(R.id.splash_txt_p3),
        };
        mAnimDistancePx = ViewUtils.dpToPx(mActivity, ANIM_TRANSLATE_Y_BY_DP);

        // While mShouldPlayVideo is false, the surface is transparent, the animation container is
        // hidden and the static splash layout is shown.
        surfaceView.setBackgroundColor(
                ContextCompat.getColor(mActivity,
                        mShouldPlayVideo
                                ? android.R.color.black
                                : android.R.color.transparent));

        rootView.findViewById(R.id.splash_anim_container).setVisibility(mShouldPlayVideo ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.splash_layout).setVisibility(mShouldPlayVideo ? View.GONE : View.VISIBLE);
        IconsUtils.setupSplash(
                rootView.findViewById(R.id.splash_bg),
                rootView.findViewById(R.id.splash_logo),
                rootView.findViewById(R.id.splash_version));
    }

    /**
     * Restarts from the first stage and waits 3000 ms before the first transition.
     */
    private void startAnimationCycle() {
        mCurrentIndex = 0;
        mHandler.sendMessageDelayed(Message.obtain(mHandler, SHOW_NEXT), STAGE_TIME_MILLIS);
    }

    /**
     * Sign-in begins 3000 ms later, unless onDestroy clears the message before then.
     */
    public void startFadingAndSignIn() {
        mHandler.sendMessageDelayed(Message.obtain(mHandler, SIGN_IN), SPLASH_FADE_DELAY);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
    }
}
