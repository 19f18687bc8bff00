package app.messaging;

// A chat room screen: its message list, the message field, the send and attach buttons, the row
// of attachment previews, and the chat room (told when the user is typing).

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.linphone.core.ChatRoom;

/**
 * The fields start null and nothing here assigns them, so users check before use.
 */
public class ComposeInputHolder extends Fragment {
    public EditText messageInput;
    public View sendButton;
    public View attachButton;
    public ViewGroup attachmentPreview;
    public ChatRoom chatRoom;
    public RecyclerView messagesList;
}
