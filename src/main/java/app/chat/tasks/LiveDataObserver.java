/*
 * Reacts to LiveData changes for the chat screen, with the meaning of each value set by the kind
 * given at construction. Kind 0 receives a media list and submits it to the media adapter; every
 * other kind receives a map and redraws the whole message list only when hasMatchingParticipant
 * accepts its keys.
 */
package app.chat.tasks;

import androidx.lifecycle.Observer;

import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LiveDataObserver implements Observer {
	public final int kind;
	public final ChatAndSmsDetailsBubbleActivity activity;


	public LiveDataObserver(ChatAndSmsDetailsBubbleActivity activity,int kind) {
		this.kind = kind;
		this.activity = activity;
	}


	@Override public final void onChanged(Object object2) {
		switch (kind) {
			case 0: {

				List media = (List) object2;
				AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity", "media observer, size: " + (media != null ? media.size() : 0));
				if (activity.mediaAdapter != null && media != null) {
					// A copy is submitted so the adapter receives a new list instance each time; a
					// null list leaves the adapter's current items in place.
					activity.mediaAdapter.submitList(new ArrayList<>(media));
				}

				break;
			}
			case 1: {
					HashMap map = (HashMap) object2;
					if (activity.messageAdapter != null) {
						if (ChatAndSmsDetailsBubbleActivity.hasMatchingParticipant(activity, map.keySet())) {
							activity.messageAdapter.notifyDataSetChanged();
						}
					}
					break;
				}
			default: {
				Map endedMap= (Map) object2;
				if (activity.messageAdapter != null) {
					if (ChatAndSmsDetailsBubbleActivity.hasMatchingParticipant(activity, endedMap.keySet())) {
						activity.messageAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
