/*
 * Binds the schedule_list_item layout to typed fields. Both inflate overloads build the view tree
 * from the layout resource, optionally attach it to a parent, and hand the root to bind. bind
 * looks up each of twelve required child views by ID and builds an immutable binding from them.
 * Code that already holds an inflated view can call bind directly. If any required view is absent,
 * bind throws NullPointerException naming that view's resource instead of returning a partial
 * binding.
 */
package co.fenlafen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenlafen.android.R;

public final class ScheduleListItemBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; it is the View passed to bind, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View awayTeamGuideline;

  @NonNull
  public final View homeTeamGuideline;

  @NonNull
  public final ConstraintLayout scheduleLeftContainer;

  @NonNull
  public final TextView scheduleMatchLeagueTv;

  @NonNull
  public final TextView scheduleMatchStateAndDateTv;

  @NonNull
  public final View scheduleNextIndicator;

  @NonNull
  public final ImageView scheduleTeam1Icon;

  @NonNull
  public final TextView scheduleTeam1Name;

  @NonNull
  public final TextView scheduleTeam1Score;

  @NonNull
  public final ImageView scheduleTeam2Icon;

  @NonNull
  public final TextView scheduleTeam2Name;

  @NonNull
  public final TextView scheduleTeam2Score;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * was found and is non-null.
   */
  private ScheduleListItemBinding(@NonNull LinearLayout rootView,
      @NonNull View awayTeamGuideline, @NonNull View homeTeamGuideline,
      @NonNull ConstraintLayout scheduleLeftContainer, @NonNull TextView scheduleMatchLeagueTv,
      @NonNull TextView scheduleMatchStateAndDateTv, @NonNull View scheduleNextIndicator,
      @NonNull ImageView scheduleTeam1Icon, @NonNull TextView scheduleTeam1Name,
      @NonNull TextView scheduleTeam1Score, @NonNull ImageView scheduleTeam2Icon,
      @NonNull TextView scheduleTeam2Name, @NonNull TextView scheduleTeam2Score) {
    this.rootView = rootView;
    this.awayTeamGuideline = awayTeamGuideline;
    this.homeTeamGuideline = homeTeamGuideline;
    this.scheduleLeftContainer = scheduleLeftContainer;
    this.scheduleMatchLeagueTv = scheduleMatchLeagueTv;
    this.scheduleMatchStateAndDateTv = scheduleMatchStateAndDateTv;
    this.scheduleNextIndicator = scheduleNextIndicator;
    this.scheduleTeam1Icon = scheduleTeam1Icon;
    this.scheduleTeam1Name = scheduleTeam1Name;
    this.scheduleTeam1Score = scheduleTeam1Score;
    this.scheduleTeam2Icon = scheduleTeam2Icon;
    this.scheduleTeam2Name = scheduleTeam2Name;
    this.scheduleTeam2Score = scheduleTeam2Score;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root XML tag's layout params are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent supplies layout params, while false stops the inflater from attaching.
    // Attaching by hand below keeps root as the inflated view, whereas an inflate that attaches
    // returns the parent instead.
    View root = inflater.inflate(R.layout.schedule_list_item, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, so breaking out of this block leaves id
    // naming the first view that was not found.
    missingId: {
      id = R.id.away_team_guideline;
      // findChildViewById searches rootView's descendants for the ID and returns null when none
      // matches.
      View awayTeamGuideline = ViewBindings.findChildViewById(rootView, id);
      if (awayTeamGuideline == null) {
        break missingId;
      }

      id = R.id.home_team_guideline;
      View homeTeamGuideline = ViewBindings.findChildViewById(rootView, id);
      if (homeTeamGuideline == null) {
        break missingId;
      }

      id = R.id.schedule_left_container;
      ConstraintLayout scheduleLeftContainer = ViewBindings.findChildViewById(rootView, id);
      if (scheduleLeftContainer == null) {
        break missingId;
      }

      id = R.id.schedule_match_league_tv;
      TextView scheduleMatchLeagueTv = ViewBindings.findChildViewById(rootView, id);
      if (scheduleMatchLeagueTv == null) {
        break missingId;
      }

      id = R.id.schedule_match_state_and_date_tv;
      TextView scheduleMatchStateAndDateTv = ViewBindings.findChildViewById(rootView, id);
      if (scheduleMatchStateAndDateTv == null) {
        break missingId;
      }

      id = R.id.schedule_next_indicator;
      View scheduleNextIndicator = ViewBindings.findChildViewById(rootView, id);
      if (scheduleNextIndicator == null) {
        break missingId;
      }

      id = R.id.schedule_team_1_icon;
      ImageView scheduleTeam1Icon = ViewBindings.findChildViewById(rootView, id);
      if (scheduleTeam1Icon == null) {
        break missingId;
      }

      id = R.id.schedule_team_1_name;
      TextView scheduleTeam1Name = ViewBindings.findChildViewById(rootView, id);
      if (scheduleTeam1Name == null) {
        break missingId;
      }

      id = R.id.schedule_team_1_score;
      TextView scheduleTeam1Score = ViewBindings.findChildViewById(rootView, id);
      if (scheduleTeam1Score == null) {
        break missingId;
      }

      id = R.id.schedule_team_2_icon;
      ImageView scheduleTeam2Icon = ViewBindings.findChildViewById(rootView, id);
      if (scheduleTeam2Icon == null) {
        break missingId;
      }

      id = R.id.schedule_team_2_name;
      TextView scheduleTeam2Name = ViewBindings.findChildViewById(rootView, id);
      if (scheduleTeam2Name == null) {
        break missingId;
      }

      id = R.id.schedule_team_2_score;
      TextView scheduleTeam2Score = ViewBindings.findChildViewById(rootView, id);
      if (scheduleTeam2Score == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded. The cast requires the layout's root
      // element to be a LinearLayout and throws ClassCastException otherwise.
      return new ScheduleListItemBinding((LinearLayout) rootView, awayTeamGuideline,
          homeTeamGuideline, scheduleLeftContainer, scheduleMatchLeagueTv,
          scheduleMatchStateAndDateTv, scheduleNextIndicator, scheduleTeam1Icon,
          scheduleTeam1Name, scheduleTeam1Score, scheduleTeam2Icon, scheduleTeam2Name,
          scheduleTeam2Score);
    }
    // Example: if schedule_team_1_name is absent, the first seven lookups succeed, id holds
    // R.id.schedule_team_1_name, and the message ends with that resource's full package:id/name
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
