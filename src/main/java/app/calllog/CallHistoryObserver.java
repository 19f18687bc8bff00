/*
 * Receives lists through an androidx Observer and, depending on `type`, either sorts call-history
 * items into four lists for the owning fragment's adapters or keeps a copy of a queue list on the
 * fragment. For type 0, each item's start time is compared with the start time of the list's first
 * item. That comparison decides whether the item is prepended or appended. `List.contains` keeps
 * each item from being added twice to the same list. After the four lists are submitted, the
 * fragment's loading indicator and state are finished, unless the static `loadingHidden` flag says
 * a pull-to-refresh is in progress.
 */
package app.calllog;

import androidx.lifecycle.Observer;

import app.callhistory.CallHistoryItem;
import app.logging.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class CallHistoryObserver implements Observer {
    /**
     * Chooses the branch in both `onChanged` and `processCallHistory`: 0 handles call history, and
     * any other value stores the list as `contactList`.
     */
    public final int type;
    public final CallHistoryFragment owner;

    public CallHistoryObserver(CallHistoryFragment callHistoryFragment, int type) {
        this.type = type;
        this.owner = callHistoryFragment;
    }

    /**
     * The list is typed only at run time: branch 0 casts each element to `CallHistoryItem`, while
     * the default branch copies the elements without looking at them.
     */
    public final void processCallHistory(List list) {
        int type = this.type;
        CallHistoryFragment callHistoryFragment = this.owner;
        switch (type) {
            case 0:
                AppUtils.logDebugDetail("CallHistoryFragment", "Call history size: " + list.size());
                // `arrayList` feeds `allAdapter`, `arrayList2` feeds `incomingAdapter`,
                // `arrayList3` feeds `outgoingAdapter` and `arrayList4` feeds `missedAdapter`, as
                // the `submitList` calls below show.
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                ArrayList arrayList3 = new ArrayList();
                ArrayList arrayList4 = new ArrayList();
                // Worked example with start times on the same day, [A 09:00, B 10:00, C 08:00]. A
                // is not after itself, so it is appended: [A]. B is after A, so it is prepended:
                // [B, A]. C is not after A, so it is appended: [B, A, C]. An empty list skips the
                // loop, and four empty lists are submitted.
                for (CallHistoryItem callHistoryItem : (List<CallHistoryItem>) list) {
                    try {
                        // items newer than the first entry go to the front of each list
                        if (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(callHistoryItem.startTime).after(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(((CallHistoryItem) list.get(0)).startTime))) {
                            if (!arrayList.contains(callHistoryItem)) {
                                arrayList.add(0, callHistoryItem);
                            }
                            // Items of call type 2 go to the front of the incoming list but are
                            // appended, not prepended, to `arrayList3`.
                            if (callHistoryItem.callType == 2 && !arrayList2.contains(callHistoryItem)) {
                                arrayList2.add(0, callHistoryItem);
                                if (!arrayList3.contains(callHistoryItem)) {
                                    arrayList3.add(callHistoryItem);
                                }
                            }
                            if (callHistoryItem.callType == 0 && !arrayList3.contains(callHistoryItem)) {
                                arrayList3.add(0, callHistoryItem);
                            }
                            int callType = callHistoryItem.callType;
                            // Call types 3 and 1 both land in the missed list.
                            if ((callType == 3 || callType == 1) && !arrayList4.contains(callHistoryItem)) {
                                arrayList4.add(0, callHistoryItem);
                            }
                        } else {
                            if (!arrayList.contains(callHistoryItem)) {
                                arrayList.add(callHistoryItem);
                            }
                            if (callHistoryItem.callType == 2 && !arrayList2.contains(callHistoryItem)) {
                                arrayList2.add(callHistoryItem);
                                if (!arrayList3.contains(callHistoryItem)) {
                                    arrayList3.add(callHistoryItem);
                                }
                            }
                            if (callHistoryItem.callType == 0 && !arrayList3.contains(callHistoryItem)) {
                                arrayList3.add(callHistoryItem);
                            }
                            int callType = callHistoryItem.callType;
                            if ((callType == 3 || callType == 1) && !arrayList4.contains(callHistoryItem)) {
                                arrayList4.add(callHistoryItem);
                            }
                        }
                    } catch (Exception e) {
                        if (!arrayList.contains(callHistoryItem)) {
                            arrayList.add(callHistoryItem.ascending ? 0 : arrayList.size(), callHistoryItem);
                        }
                        if (callHistoryItem.callType == 2 && !arrayList2.contains(callHistoryItem)) {
                            arrayList2.add(callHistoryItem);
                            if (!arrayList3.contains(callHistoryItem)) {
                                arrayList3.add(callHistoryItem);
                            }
                        }
                        if (callHistoryItem.callType == 0 && !arrayList3.contains(callHistoryItem)) {
                            arrayList3.add(callHistoryItem);
                        }
                        int callType = callHistoryItem.callType;
                        if ((callType == 3 || callType == 1) && !arrayList4.contains(callHistoryItem)) {
                            arrayList4.add(callHistoryItem);
                        }
                    }
                }
                // The lists are handed over whole after the loop, so each adapter gets one
                // submission per update.
                callHistoryFragment.allAdapter.submitList(arrayList);
                callHistoryFragment.incomingAdapter.submitList(arrayList2);
                callHistoryFragment.missedAdapter.submitList(arrayList4);
                callHistoryFragment.outgoingAdapter.submitList(arrayList3);
                // `loadingHidden` is set by `VoicemailCallback` when a swipe refresh starts. While
                // it is true, the loading indicator is not stopped and state 3 is not applied
                // here.
                if (!CallHistoryFragment.loadingHidden) {
                    callHistoryFragment.listView.stopLoading();
                    callHistoryFragment.updateState(3);
                    callHistoryFragment.refreshStateUI();
                }
                callHistoryFragment.needsLoad = true;
                return;
            default:
                // Only the default branch guards against a null list.
                if (list != null) {
                    AppUtils.logDebugDetail("CallHistoryFragment", "All call queues fetched, size is " + list.size());
                    callHistoryFragment.contactList = new ArrayList(list);
                    return;
                }
                return;
        }
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.type) {
            case 0:
                processCallHistory((List) obj);
                return;
            default:
                processCallHistory((List) obj);
                return;
        }
    }
}
