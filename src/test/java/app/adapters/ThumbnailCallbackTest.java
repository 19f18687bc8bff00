/*
 * Checks what ThumbnailCallback does when an avatar image fails to load, for the two kinds of view
 * holder it handles. Each test builds a bare holder that has only the avatar and text views the
 * callback touches. onLoadFailed returns true in both cases.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailCallbackTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void failedConversationAvatarShowsTheInitials() {
        CallViewHolder holder = new CallViewHolder(new FrameLayout(context));
        holder.photoOne = new CircleImageView(context);
        holder.timeText = new TextView(context);
        holder.timeText.setVisibility(View.GONE);
        // With initials "AL" and mode 1, the hidden text view is made visible and shows the
        // initials.
        assertTrue(new ThumbnailCallback("AL", holder, 1).onLoadFailed(null, null, null, false));
        assertEquals(View.VISIBLE, holder.timeText.getVisibility());
        assertEquals("AL", holder.timeText.getText().toString());
    }

    @Test
    public void failedMessageAvatarWithoutInitialsGetsTheDefaultPicture() {
        ContactViewHolder3 holder = new ContactViewHolder3(new FrameLayout(context));
        holder.avatar = new CircleImageView(context);
        holder.numberText = new TextView(context);
        holder.numberText.setVisibility(View.GONE);
        // With empty initials and mode 0, the avatar gets a default drawable and the text view
        // stays hidden.
        assertTrue(new ThumbnailCallback("", holder, 0).onLoadFailed(null, null, null, false));
        assertNotNull(holder.avatar.getDrawable());
        assertEquals(View.GONE, holder.numberText.getVisibility());
    }
}
