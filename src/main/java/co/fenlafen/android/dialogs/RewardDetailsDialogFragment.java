/*
 * Shows a reward's details in an alert dialog with a single OK button. show stores the reward in
 * the fragment arguments as its toString form, and onCreateDialog parses it back with
 * Reward.valueOf and formats it through CurrencyUtils.
 */
package co.fenlafen.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.ui.BaseDialogFragment;
import co.fenlafen.android.util.CurrencyUtils;

/**
 * What a reward or offer gives.
 */
public class RewardDetailsDialogFragment extends BaseDialogFragment {
    private static final String REWARD = "reward";

    public static void show(FragmentActivity activity, Reward reward) {
        RewardDetailsDialogFragment fragment = new RewardDetailsDialogFragment();
        Bundle args = new Bundle();
        // Arguments survive the fragment being recreated, for example on rotation, so the dialog
        // can rebuild its text.
        args.putString(REWARD, reward.toString());
        fragment.setArguments(args);
        fragment.show(activity, RewardDetailsDialogFragment.class.getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // If parsing gives null, an empty Reward is formatted instead.
        Reward reward = Reward.valueOf(requireArguments().getString(REWARD));
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.title_reward)
                .setMessage(CurrencyUtils.formatReward(requireContext(), reward != null ? reward : new Reward()))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
