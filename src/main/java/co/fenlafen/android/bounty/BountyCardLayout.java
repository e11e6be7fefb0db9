/*
 * Hosts a single bounty card in detail mode. init builds the BountyHolder, a
 * DefaultBountyActionListener and the optional action-required callback, wires them together and
 * binds the bounty; update rebinds later versions. When the bounty needs it, the action listener
 * gets an inner listener that hides the card buttons after bookmarking and turns NEXT, BOOKMARK
 * and SUBMIT_WRONG_ANSWER into numeric codes for the host.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.util.ActionRequiredListener;
import co.fenlafen.android.util.BundleUtil;

public class BountyCardLayout extends FrameLayout {
    private BountyHolder mBountyHolder;
    @Nullable
    private ActionRequiredListener mActionRequiredListener;
    private DefaultBountyActionListener mBountyActionListener;
    private boolean initialized;

    public BountyCardLayout(Context context) {
        this(context, null);
    }

    public BountyCardLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.bounty_card_layout, this, true);
    }

    /**
     * A null bounty gets no listener. A bounty stored in Firebase gets one only when it is not a
     * contest, and any other bounty always gets one.
     */
    private boolean needsActionListener(Bounty bounty) {
        if (bounty == null) {
            return false;
        }
        if (bounty.isStoredInFirebase()) {
            return !bounty.getTypeAsEnum().isContest();
        }
        return true;
    }

    private void setupActionListener(@Nullable Bounty bounty) {
        // Needs the holder and action listener that init creates, which is why init calls this
        // only after assigning both.
        if (needsActionListener(bounty) && mBountyHolder != null) {
            mBountyActionListener.setListener(new NoopBountyActionListener() {
                @Override
                public void onBountyActionSelected(BountyAction actionValue, Bounty bounty, @Nullable BountyHolder origin) {
                    if (actionValue == BountyAction.BOOKMARK) {
                        // The buttons hide on bookmark even when the host gave no callback,
                        // because the null check comes after.
                        mBountyHolder.setButtonsVisibility(false);
                    }
                    if (mActionRequiredListener == null) {
                        return;
                    }
                    // action codes: 0 after bookmarking, 1 for the next card, 2 after a wrong answer
                    switch (actionValue) {
                        case NEXT:
                            mActionRequiredListener.onActionRequired(1);
                            break;
                        case BOOKMARK:
                        case SUBMIT_WRONG_ANSWER:
                            mActionRequiredListener.onActionRequired(actionValue == BountyAction.BOOKMARK ? 0 : 2);
                            break;
                        default: break;
                    }
                }
            });

        }
    }

    public BountyHolder getBountyHolder() {
        return mBountyHolder;
    }

    /**
     * The inner listener is chosen once from the bounty given here; later update calls keep that
     * choice. initialized is set last, so isInitialized turns true only after the first bind.
     */
    public void init(BaseActivity baseActivity, @Nullable View clickIcnHolder,
                     @Nullable Bounty bounty, Bundle arguments,
                     @Nullable ActionRequiredListener actionRequiredListener) {

        DisplayContext displayContext = BundleUtil.getDisplayContextFromBundle(arguments);
        this.mBountyHolder = new BountyHolder(baseActivity, clickIcnHolder, new ResCache(getContext()),
                this, this, displayContext, Lists.DisplayMode.DETAILS);
        this.mBountyActionListener = new DefaultBountyActionListener(baseActivity, displayContext);
        this.mActionRequiredListener = actionRequiredListener;
        setupActionListener(bounty);
        update(bounty);
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Does nothing before init or when the bounty is null, leaving the previously bound content on
     * screen.
     */
    public void update(@Nullable Bounty bounty) {
        if (mBountyHolder != null && bounty != null) {
            mBountyHolder.setBounty(bounty, mBountyActionListener);
        }
    }
}
