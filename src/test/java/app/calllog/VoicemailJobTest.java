package app.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import app.adapters.MessageListAdapter;
import app.callhistory.Voicemail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneActivityTest;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.TreeSet;

import server.Phone;
import server.Store;

/** The voicemail folders list the server's voicemails; one plays; save, forward and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinphoneActivityTest.SpinnerAsOnDevice.class, qualifiers = "w411dp-h1600dp")
public class VoicemailJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void foldersPlaySaveForwardAndDelete() throws Exception {
        // The phone's media player reads what the data source's address serves.
        ShadowMediaPlayer.setMediaInfoProvider(VoicemailJobTest::served);
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity && TabFragment.tabLayout != null, 20000));
        TabFragment.tabLayout.getTabAt(TabFragment.messagesTab).select();
        VoicemailFragment voicemail = VoicemailFragment.instance;
        assertTrue(phone.until(voicemail::isResumed, 5000));
        assertTrue(phone.until(() -> rows(voicemail).equals("Bob Brown|Carol Clark") && badge() == 2, 10000));

        // Bob's voicemail plays: the player prepares the stand-in's recording, then play starts it.
        row(voicemail, "Bob Brown").performClick();
        assertTrue(phone.until(() -> voicemail.playerLayout != null && voicemail.playerLayout.getVisibility() == View.VISIBLE, 10000));
        assertEquals(1000, ((SeekBar) row(voicemail, "Bob Brown").findViewById(R.id.vm_seek_bar)).getMax());
        voicemail.playImage.performClick();
        assertTrue(phone.until(() -> voicemail.mediaPlayer.isPlaying(), 5000));

        // Saved: it moves to the saved folder on the server and leaves the new count.
        row(voicemail, "Bob Brown").findViewById(R.id.vm_save_icon).performClick();
        assertTrue(phone.until(() -> "vmail/save".equals(folderOf("1001", "1")) && rows(voicemail).equals("Carol Clark") && badge() == 1, 10000));

        // Forwarded to Dave, picked from the company contacts.
        row(voicemail, "Carol Clark").findViewById(R.id.vm_delete_icon).performClick();
        AlertDialog forward = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView picker = forward.findViewById(R.id.forward_contact_list);
        phone.until(() -> picker.getChildCount() > 0, 3000);
        child(picker, "Dave Davis").performClick();
        forward.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(phone.until(() -> !phone.server.store.read("audio", Map.of("owner", "1004", "FromName", "Carol Clark")).isEmpty(), 10000));
        JsonObject copy = phone.server.store.read("audio", Map.of("owner", "1004", "FromName", "Carol Clark")).get(0);
        assertEquals("vmail/new", Store.text(copy, "type"));

        // Deleted: it goes to the trash, and no new voicemail is left to count.
        row(voicemail, "Carol Clark").findViewById(R.id.vm_more_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(phone.until(() -> "trash".equals(folderOf("1001", "2")) && rows(voicemail).isEmpty() && badge() == 0, 10000));

        // The other folders hold what the server holds now (their lists, which the folder
        // spinner puts on screen).
        assertTrue(phone.until(() -> names(voicemail.savedAdapter).equals("Bob Brown|Dave Davis"), 10000));
        assertTrue(phone.until(() -> names(voicemail.trashAdapter).equals("Carol Clark|Vera Vendor"), 10000));
    }

    // A folder's names in alphabetical order: the list keeps the order the rows reached the
    // database in, which follows the order the folders' replies came back in.
    private static String names(MessageListAdapter folder) {
        TreeSet<String> names = new TreeSet<>();
        for (Object item : folder.getCurrentList()) {
            if (item instanceof Voicemail) {
                names.add(((Voicemail) item).fromName);
            }
        }
        return String.join("|", names);
    }

    private static int badge() {
        BadgeDrawable badge = TabFragment.tabLayout.getTabAt(TabFragment.messagesTab).getBadge();
        return badge == null ? 0 : badge.getNumber();
    }

    // The folder the server holds a user's voicemail (not greeting) in.
    private String folderOf(String user, String index) {
        for (JsonObject audio : phone.server.store.read("audio", Map.of("owner", user, "index", index))) {
            if (audio.has("RecordTime")) {
                return Store.text(audio, "type");
            }
        }
        return null;
    }

    // The names on the shown folder's rows, top to bottom.
    static String rows(VoicemailFragment fragment) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; fragment.voicemailList.getVisibility() == View.VISIBLE && i < fragment.voicemailList.getChildCount(); i++) {
            TextView name = fragment.voicemailList.getChildAt(i).findViewById(R.id.vm_name);
            if (name != null) {
                names.append(names.length() == 0 ? "" : "|").append(name.getText());
            }
        }
        return names.toString();
    }

    static View row(VoicemailFragment fragment, String name) {
        return child(fragment.voicemailList, name);
    }

    private static View child(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder texts = new StringBuilder();
            collect(list.getChildAt(i), texts);
            if (texts.indexOf(text) >= 0) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    // Fetches the recording from its address and reads its length from the WAV header.
    private static ShadowMediaPlayer.MediaInfo served(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            byte[] wav;
            try (InputStream in = new URL((String) field.get(source)).openStream()) {
                wav = in.readAllBytes();
            }
            ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            int bytesPerSecond = header.getInt(28);
            int dataBytes = header.getInt(40);
            return new ShadowMediaPlayer.MediaInfo(dataBytes * 1000 / bytesPerSecond, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
