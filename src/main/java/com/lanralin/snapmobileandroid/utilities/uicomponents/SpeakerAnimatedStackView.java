/*
 * Shows up to three meeting attendees as a stack of rows, each tagged with its attendeeId.
 * updateAttendee adds a row when the attendee's isSelf flag is set and no child carries that id
 * yet, and otherwise removes the matching row. A row shows the name, or a localised "You" for the
 * subscriber, plus initials and an avatar; when there is a URL, the row is passed to an
 * AnimationRequestListener instead of being pushed here. pushToStack evicts the oldest row,
 * instantly shifts the existing children down one row and adds the new row at the end edge, while
 * removeAndShift removes a row and animates the rows after it up one row.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import app.calls.CallActionListener;

import app.adapters.AnimationRequestListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;

import app.callhistory.Contact;
import app.callhistory.UserSession;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import meeting.Attendee;

/**
 * View that shows 3 items in a stack: The newest item is moved to the list from the top,
 * the oldest item disappears and the middle one moves up
 */
public class SpeakerAnimatedStackView extends RelativeLayout
{
      public static final int DEFAULT_STATE = 0;

    public final LayoutInflater inflater;

    private static final int HEIGHT_PER_CONTACT = 44;
    private static final int MAX_CONTACTS = 3;

    public SpeakerAnimatedStackView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        inflater = LayoutInflater.from(context);
    }

    /**
     * For example, 44 dp at 320 dpi is 44 × 2 = 88 px.
     */
    public static float dpToPx(Context context, int dp)
    {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Row views, newest first; removeAndShift relies on this order to find the rows below a
     * removed one.
     */
    public final ArrayList items = new ArrayList();

    /**
     * Adds the attendee to the stack, or removes it when its flag is not set
     */
    public final void updateAttendee(final Attendee attendee)
    {
        if(attendee.isSelf)
        {
            boolean found = false;
            for(int i = 0; i < getChildCount(); i++)
            {
                View child = getChildAt(i);
                // Each child must carry a String tag, which the rows get below before they are
                // pushed.
                String id = (String)child.getTag();
                if(id.equals(attendee.attendeeId))
                {
                    // already in the stack
                    found = true;
                    break;
                }
            }

            if (found)
            {
                return;
            }

            android.util.Log.d("SpeakerAnimatedStackView", "Adding attendee " + attendee.name + " to animated stack view");

            String tag = attendee.attendeeId;
            // Inflated without a parent; addView in pushToStack later gives it RelativeLayout
            // params.
            final View contactToDisplay = inflater.inflate(2131558744, null);
            contactToDisplay.setTag(tag);

            Contact contact = null;
            //check for uid, then phonenumber
            if (attendee.uid != null && !attendee.uid.equals(""))
            {
                // The same trimming as in the lookup for messages: "abc@host" becomes "abc".
                String uidToUse = attendee.uid;
                if (uidToUse.contains("@"))
                    uidToUse = uidToUse.substring(0, uidToUse.indexOf("@"));
                contact = ContactUtility.findContact(uidToUse);
            }
            if (contact == null && attendee.phoneNumber != null && !attendee.phoneNumber.equals(""))
            {
                String fromNumToUse = attendee.phoneNumber;
                if (!fromNumToUse.equals("") && fromNumToUse.length() != 0)
                {
                    // Non-digits are stripped and a 10-digit number gets a leading 1, for example
                    // "555-123-4567" becomes "15551234567".
                    fromNumToUse = fromNumToUse.replaceAll("\\D", "");
                    if (fromNumToUse.length() == 10)
                        fromNumToUse = "1" + fromNumToUse;
                }
                else
                    fromNumToUse = "";
                contact = ContactUtility.findContact(fromNumToUse);
            }

            TextView messageTextView = contactToDisplay.findViewById(R.id.item_speaker_name);
            // A missing uid is treated as an empty one, as in the lookup above.
            String myUid = attendee.uid == null ? "" : attendee.uid.contains("@") ? attendee.uid.substring(0, attendee.uid.indexOf("@")) : attendee.uid;
            // A uid of "abc@host" matches a subscriber user of "abc", so the row shows the
            // capitalised "you" string instead of the attendee's name.
            messageTextView.setText(myUid.equals(UserSession.getSubscriberUser()) ? getYouString() : attendee.name);

            String initialsText;
            if (contact != null && contact.getInitials(getContext()) != null)
                initialsText = contact.getInitials(getContext());
            else
                initialsText = attendee.initials;

            TextView initialsTextView = contactToDisplay.findViewById(R.id.item_speaker_initials);
            initialsTextView.setText(initialsText);

            CircleImageView avatarPic = contactToDisplay.findViewById(R.id.item_speaker_avatar);
            String url;
            if (contact != null && contact.getAvatarUrl() != null && !contact.getAvatarUrl().equals(""))
                url = contact.getAvatarUrl();
            else
                url = attendee.email;

            if (url != null && !url.equals(""))
            {
                // On this path the row is handed to the request listener and is not pushed here;
                // the initials stay hidden while the image loads.
                Glide.with(this)
                        .load(url)
                        .placeholder(2131099805)
                        .listener(new AnimationRequestListener(
                                SpeakerAnimatedStackView.this,
                                initialsTextView,
                                avatarPic,
                                contactToDisplay, 2))
                        .into(avatarPic);
                initialsTextView.setVisibility(INVISIBLE);
            }
            else
            {
                initialsTextView.setVisibility(VISIBLE);

                // Without a URL, the placeholder image is shown and the row is pushed at once.
                avatarPic.setImageResource(2131099805);
                pushToStack(contactToDisplay);
            }
        }
        else
        {
            android.util.Log.d("SpeakerAnimatedStackView", "Removing attendee " + attendee.name + " from animated stack view");

            View actualToRemove = null;
            // Rows are matched by tag among the children; when none matches, actualToRemove stays
            // null, and both items calls and the shift are then effectively skipped.
            for(int i = 0; i < getChildCount(); i++)
            {
                final View child = getChildAt(i);
                if(attendee.attendeeId.equals((String) child.getTag()))
                {
                    actualToRemove = child;
                    break;
                }
            }

            // The index is taken before the removal, so it is the slot the row held; the later
            // removal inside removeAndShift then finds nothing to remove.
            int indexRemoved = items.indexOf(actualToRemove);
            items.remove(actualToRemove);
            if(actualToRemove != null)
                removeAndShift(actualToRemove, indexRemoved);
        }
    }

    private String getYouString()
    {
        // Used when there is no context; the first letter is upper-cased, so "you" becomes "You".
        // The string must not be empty.
        String youString = "you";
        Context c = getContext();
        if(c != null)
            youString = c.getString(2131952950);
        return youString.substring(0, 1).toUpperCase() + youString.substring(1);
    }

    public final void pushToStack(final View contactToDisplay)
    {
        int itemCount = items.size();

        // With three rows held, the oldest leaves first. Its index is the last one, so
        // removeAndShift's loop starts at the new size and moves nothing.
        if(itemCount >= MAX_CONTACTS)
        {
            //always just get the last item, they're all the same height
            int index = items.size() - 1;
            final View itemToRemove = (View) items.get(index);
            items.remove(itemToRemove);
            removeAndShift(itemToRemove, index);
        }

        items.add(0, contactToDisplay);

        RelativeLayout.LayoutParams parentParams = (LayoutParams) getLayoutParams();

        // For example, three rows give 132 dp, converted to pixels by dpToPx.
        int totalHeight = items.size() * HEIGHT_PER_CONTACT;
        Context c = getContext();
        parentParams.height = (int)dpToPx(c, totalHeight);
        setLayoutParams(parentParams);

        // Existing children jump down one row at once through setY; this runs before addView, so
        // the new row is not shifted.
        for (int i = 0; i < getChildCount(); i++)
        {
            final View child = getChildAt(i);
            // shift each existing child down by one row
            int deltaY = (int)dpToPx(getContext(), HEIGHT_PER_CONTACT);
            child.setY(child.getY() + deltaY);
        }

        // Added as the last child.
        addView(contactToDisplay);

        // The cast holds because addView on a RelativeLayout gives a parentless view
        // RelativeLayout params.
        RelativeLayout.LayoutParams fallingParams = (RelativeLayout.LayoutParams)contactToDisplay.getLayoutParams();
        fallingParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        fallingParams.setMarginEnd((int)dpToPx(getContext(), 8));

        contactToDisplay.setLayoutParams(fallingParams);

        requestLayout();
    }

    public final void removeAndShift(final View itemToRemove, int index)
    {
        // Removing from items is a no-op when the caller has already removed the row.
        items.remove(itemToRemove);

        removeView(itemToRemove);

        // The list has already shrunk, so the loop starts at the removed slot, which now holds
        // the next item.
        for(int i = Math.max(index, 0); i < items.size(); i++)
        {
            // animate the items after the removed one by one row
            final View toMove = (View) items.get(i);

            // The move takes 300 ms, and the end listener receives code 2 and the moved row.
            toMove.animate()
                    .setDuration(300).yBy(-(int)dpToPx(getContext(), HEIGHT_PER_CONTACT))
                    .setListener(new CallActionListener(SpeakerAnimatedStackView.this, 2, toMove))
                    .start();
        }
    }
}
