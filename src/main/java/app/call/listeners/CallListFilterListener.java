/*
 * Switches CallActivity's call list to the adapter chosen in a filter spinner, showing an empty
 * view instead when that adapter holds no rows. What each position means depends on
 * UserSession.instance.unusedFlagU: when it is set there are three filters, otherwise five. The
 * chosen position is saved in the activity's filterIndex.
 */
package app.call.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.callhistory.UserSession;

import org.linphone.call.CallActivity;

/**
 * Keeps the activity and the empty-state view that is shown in place of the list.
 */
public final class CallListFilterListener implements AdapterView.OnItemSelectedListener {
  public final CallActivity activity;
  public final View emptyView;

  /**
   * Clearing the selection leaves the list and filterIndex as they were.
   */
  @Override
  public final void onNothingSelected(AdapterView<?> parent) {}

  public CallListFilterListener(CallActivity activity, View emptyView) {
    this.activity = activity;
    this.emptyView = emptyView;
  }

  /**
   * Each branch follows one pattern: if the adapter has rows it is attached and the list is shown.
   * Otherwise the list is hidden and the empty view is shown, but the old adapter stays attached.
   * For example, with the flag unset, position 3 and an empty missed adapter hide the list and set
   * filterIndex to 3.
   */
  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    int selectedIndex = position;
    CallActivity contextActivity = this.activity;
    View currentEmptyView = this.emptyView;

    // With the flag set, positions 0 to 2 map to all (the alternate adapter), recent and incoming;
    // any other position changes nothing.
    if (UserSession.instance.unusedFlagU) {
      if (selectedIndex == 0) {
        if (contextActivity.adapterAllAlt.getCount() > 0) {
          contextActivity.callList.setAdapter(contextActivity.adapterAllAlt);
          contextActivity.callList.setVisibility(View.VISIBLE);
          currentEmptyView.setVisibility(View.GONE);
        } else {
          currentEmptyView.setVisibility(View.VISIBLE);
          contextActivity.callList.setVisibility(View.GONE);
        }
        contextActivity.filterIndex = 0;
      } else if (selectedIndex == 1) {
        if (contextActivity.adapterRecent.getCount() > 0) {
          contextActivity.callList.setAdapter(contextActivity.adapterRecent);
          contextActivity.callList.setVisibility(View.VISIBLE);
          currentEmptyView.setVisibility(View.GONE);
        } else {
          currentEmptyView.setVisibility(View.VISIBLE);
          contextActivity.callList.setVisibility(View.GONE);
        }
        contextActivity.filterIndex = 1;
      } else if (selectedIndex == 2) {
        if (contextActivity.adapterIncoming.getCount() > 0) {
          contextActivity.callList.setAdapter(contextActivity.adapterIncoming);
          contextActivity.callList.setVisibility(View.VISIBLE);
          currentEmptyView.setVisibility(View.GONE);
        } else {
          currentEmptyView.setVisibility(View.VISIBLE);
          contextActivity.callList.setVisibility(View.GONE);
        }
        contextActivity.filterIndex = 2;
      }
    } else {
      // Without the flag, positions 0 to 4 map to all, incoming, outgoing, missed and recent.
      // Recent is at 1 in the other mode and incoming at 2, so the same position can mean
      // different filters.
      if (selectedIndex == 0) {
        if (contextActivity.adapterAll.getCount() > 0) {
          contextActivity.callList.setAdapter(contextActivity.adapterAll);
          contextActivity.callList.setVisibility(View.VISIBLE);
          currentEmptyView.setVisibility(View.GONE);
        } else {
          currentEmptyView.setVisibility(View.VISIBLE);
          contextActivity.callList.setVisibility(View.GONE);
        }
        contextActivity.filterIndex = 0;
      } else if (selectedIndex == 1) {
        if (contextActivity.adapterIncoming.getCount() > 0) {
          contextActivity.callList.setAdapter(contextActivity.adapterIncoming);
          contextActivity.callList.setVisibility(View.VISIBLE);
          currentEmptyView.setVisibility(View.GONE);
        } else {
          currentEmptyView.setVisibility(View.VISIBLE);
          contextActivity.callList.setVisibility(View.GONE);
        }
        contextActivity.filterIndex = 1;
      } else if (selectedIndex == 2) {
        if (contextActivity.adapterOutgoing.getCount() > 0) {
          contextActivity.callList.setAdapter(contextActivity.adapterOutgoing);
          contextActivity.callList.setVisibility(View.VISIBLE);
          currentEmptyView.setVisibility(View.GONE);
        } else {
          contextActivity.callList.setVisibility(View.GONE);
          currentEmptyView.setVisibility(View.VISIBLE);
        }
        contextActivity.filterIndex = 2;
      } else if (selectedIndex == 3) {
        if (contextActivity.adapterMissed.getCount() > 0) {
          contextActivity.callList.setAdapter(contextActivity.adapterMissed);
          contextActivity.callList.setVisibility(View.VISIBLE);
          currentEmptyView.setVisibility(View.GONE);
        } else {
          currentEmptyView.setVisibility(View.VISIBLE);
          contextActivity.callList.setVisibility(View.GONE);
        }
        contextActivity.filterIndex = 3;
      } else if (selectedIndex == 4) {
        if (contextActivity.adapterRecent.getCount() > 0) {
          contextActivity.callList.setAdapter(contextActivity.adapterRecent);
          contextActivity.callList.setVisibility(View.VISIBLE);
          currentEmptyView.setVisibility(View.GONE);
        } else {
          currentEmptyView.setVisibility(View.VISIBLE);
          contextActivity.callList.setVisibility(View.GONE);
        }
        contextActivity.filterIndex = 4;
      }
    }
  }
}
