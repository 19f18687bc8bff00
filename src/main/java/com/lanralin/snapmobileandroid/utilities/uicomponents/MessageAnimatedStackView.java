/*
 * Shows incoming chat messages as a stack of at most three rows, newest at the top. showMessage
 * inflates a row, looks up the sender first by uid and then by normalised phone number, and fills
 * in the text, initials and avatar. When the sender has an avatar URL, the row is passed to an
 * AnimationRequestListener on the Glide request instead of being pushed here; otherwise it is
 * pushed at once. pushToStack fades out the oldest row when the stack is full, resizes this view
 * to 44 dp per row, slides the current children down and fades the new row in, then schedules a
 * ChatTaskRunner four seconds later.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import app.adapters.AnimationRequestListener;
import app.dialer.AnimatorEndListener;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;

import app.callhistory.Contact;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import app.chat.tasks.ChatTaskRunner;

/**
 * View that shows 3 items in a stack: The newest item is moved to the list from the top,
 * the oldest item disappears and the middle one moves up
 */
public class MessageAnimatedStackView extends RelativeLayout
{
      public static final int DEFAULT_STATE = 0;

    public final LayoutInflater inflater;

    /**
     * Row height in dp; it is converted to pixels by multiplying with densityDpi / 160.
     */
    private static final int HEIGHT_PER_CONTACT = 44;
    private static final int MAX_CONTACTS = 3;

    public MessageAnimatedStackView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        inflater = LayoutInflater.from(context);
    }

    /**
     * Raw list of row views, newest first: index 0 is the latest message and the last index is the
     * oldest.
     */
    public final ArrayList items = new ArrayList<>();

    public final void showMessage(final ConversationMessage message)
    {
        // Inflated without a parent, so the row is not attached and has no layout params yet.
        final View messageToDisplay = inflater.inflate(2131558746, null);
        TextView messageTextView = messageToDisplay.findViewById(R.id.item_speaker_name);
        messageTextView.setText(message.text);

        Contact sender = null;
        //check for uid, then phonenumber
        if(message.fromUid != null && !message.fromUid.equals(""))
        {
            // Only the part before the first "@" is used for the lookup, for example "abc@host"
            // becomes "abc".
            String uidToUse = message.fromUid;
            if(uidToUse.contains("@"))
                uidToUse = uidToUse.substring(0, uidToUse.indexOf("@"));
            sender = ContactUtility.findContact(uidToUse);
        }
        // The number is tried only when there is no uid or the uid lookup found no contact.
        if(sender == null && message.fromNum != null && !message.fromNum.equals(""))
        {
            String fromNumToUse = message.fromNum;
            if(!fromNumToUse.equals("") && fromNumToUse.length() != 0)
            {
                // Non-digits are stripped, and a 10-digit result gets a leading 1: "(555)
                // 123-4567" becomes "5551234567" and then "15551234567".
                fromNumToUse = fromNumToUse.replaceAll("\\D", "");
                if(fromNumToUse.length() == 10)
                    fromNumToUse = "1" + fromNumToUse;
            }
            else
                fromNumToUse = "";
            sender = ContactUtility.findContact(fromNumToUse);
        }

        // Stays empty when no contact was found.
        String initialsText = "";
        if(sender != null && sender.getInitials(getContext()) != null)
            initialsText = sender.getInitials(getContext());

        TextView initialsTextView = messageToDisplay.findViewById(R.id.item_speaker_initials);
        initialsTextView.setText(initialsText);

        CircleImageView avatarPic = messageToDisplay.findViewById(R.id.item_speaker_avatar);
        // Empty when there is no contact or the contact has no avatar URL.
        String url = sender != null && sender.getAvatarUrl() != null && !sender.getAvatarUrl().equals("") ? sender.getAvatarUrl() : "";


        if (url != null && !url.equals(""))
        {
            // On this path the row is handed to the request listener together with its views and
            // is not pushed here; the initials stay hidden while the image loads.
            Glide.with(this)
                    .load(url)
                    .placeholder(2131099805)
                    .listener(new AnimationRequestListener(
                            MessageAnimatedStackView.this,
                            initialsTextView,
                            avatarPic,
                            messageToDisplay, 1))
                    .into(avatarPic);
            initialsTextView.setVisibility(INVISIBLE);
        }
        else
        {
            initialsTextView.setVisibility(VISIBLE);

            // Without a URL, the placeholder image is shown and the row is pushed at once.
            avatarPic.setImageResource(2131099805);
            pushToStack(messageToDisplay);
        }

    }

    public final void pushToStack(final View messageToDisplay){
        int itemCount = items.size();

        // When three rows are already held, the oldest is dropped from items before the new one
        // goes in, so items never exceeds three.
        if(itemCount >= MAX_CONTACTS)
        {
            //always just get the last item, they're all the same height
            final View itemToRemove = (View) items.get(items.size() - 1);
            items.remove(itemToRemove);

            // The evicted row fades out over 400 ms, and its end listener receives that row.
            itemToRemove.animate().setDuration(400)
                    .alpha(0f)
                    .setListener(new AnimatorEndListener(
                            MessageAnimatedStackView.this, itemToRemove, 1))
                    .start();
        }

        // The new row goes into items here but is not added as a child in this method.
        items.add(0, messageToDisplay);
        // A Handler created with no arguments uses the calling thread's looper, so this must run
        // on a looper thread such as the UI thread; the task fires after 4000 ms with code 19 and
        // the row.
        new Handler().postDelayed(
                new ChatTaskRunner(MessageAnimatedStackView.this, 19, messageToDisplay), 4000);

        RelativeLayout.LayoutParams parentParams = (LayoutParams) getLayoutParams();

        int totalHeight = items.size() * HEIGHT_PER_CONTACT;
        Context c = getContext();
        // For example, three rows at 480 dpi give 480 / 160 × 132 = 396 px. The cast requires the
        // parent to give this view RelativeLayout params.
        parentParams.height =  (int)(c.getResources().getDisplayMetrics().densityDpi/160f * totalHeight);
        setLayoutParams(parentParams);

        // Every current child slides down one row over 300 ms, including a row that is fading out.
        for (int i = 0; i < getChildCount(); i++)
        {
            final View child = getChildAt(i);
            //create a slidedown animation for each child
            int deltaY = (int)(c.getResources().getDisplayMetrics().densityDpi/160f * HEIGHT_PER_CONTACT);
            child.animate().setDuration(300)
                    .yBy(deltaY)
                    // Replaces the child's fade-in listener, which would otherwise add it again.
                    .setListener(null)
                    .start();
        }

        // The new row fades to full opacity over 200 ms, and its end listener gets code 0.
        messageToDisplay.animate().setDuration(200)
                .alpha(1f)
                .setListener(new AnimatorEndListener(
                        MessageAnimatedStackView.this, messageToDisplay, 0))
                .start();

        requestLayout();
    }
}
