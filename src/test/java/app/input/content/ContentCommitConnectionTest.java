/*
 * Checks how ContentCommitConnection routes committed content. It first offers the content to its
 * callback, and the commit reaches the wrapped input connection only when the callback returns
 * false. RecordingConnection stands in for the wrapped connection and keeps every InputContentInfo
 * it gets, so each test can tell which side saw the commit.
 */
package app.input.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputContentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentCommitConnectionTest {

    /** Records what reaches the wrapped connection. */
    private static final class RecordingConnection extends BaseInputConnection {
        final List<InputContentInfo> received = new ArrayList<>();

        RecordingConnection() {
            // BaseInputConnection needs a view. The false marks it as not a full editor.
            super(new View(RuntimeEnvironment.getApplication()), false);
        }

        @Override
        public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
            received.add(info);
            // It returns false so that, in the declined test, a false result can only have come
            // from this forwarded call.
            return false;
        }
    }

    /**
     * A single content item with a PNG type, shared by both tests. Its URI is checked later to
     * show the callback got this same item.
     */
    private final InputContentInfo info = new InputContentInfo(Uri.parse("content://media/image/7"),
            new ClipDescription("image", new String[] {"image/png"}));

    @Test
    public void callbackThatConsumesKeepsTheCommitFromTheWrappedConnection() {
        RecordingConnection target = new RecordingConnection();
        List<Uri> seen = new ArrayList<>();
        ContentCommitConnection connection = new ContentCommitConnection(target, (resource, flags, opts) -> {
            seen.add(resource.getContentUri());
            return true;
        });
        // The callback's true becomes the result of commitContent.
        assertTrue(connection.commitContent(info, 0, null));
        assertEquals(Uri.parse("content://media/image/7"), seen.get(0));
        // The empty list shows the wrapped connection was never called once the callback consumed
        // the content.
        assertTrue(target.received.isEmpty());
    }

    @Test
    public void declinedCommitGoesToTheWrappedConnection() {
        RecordingConnection target = new RecordingConnection();
        ContentCommitConnection connection = new ContentCommitConnection(target, (resource, flags, opts) -> false);
        // This false comes from RecordingConnection, which the commit reached after the callback
        // declined it.
        assertFalse(connection.commitContent(info, 0, null));
        assertEquals(1, target.received.size());
    }
}
