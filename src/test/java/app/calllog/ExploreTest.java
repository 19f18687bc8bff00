package app.calllog;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;

import com.lanralin.snapmobileandroid.fragments.TabFragment;

import server.Phone;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = org.linphone.LinphoneActivityTest.SpinnerAsOnDevice.class)
public class ExploreTest {
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        try {
            java.lang.reflect.Method m = Phone.class.getDeclaredMethod("collect", View.class, StringBuilder.class);
            m.setAccessible(true);
            m.invoke(null, v, sb);
        } catch (Exception e) { throw new RuntimeException(e); }
        return sb.toString().replace('\n', '|');
    }

    @Test
    public void explore() throws Exception {
        Phone phone = new Phone().licensed().signedIn("1001@example.test").launch();
        try {
            System.out.println("main: " + phone.until(() -> phone.current instanceof LinphoneActivity, 20000));
            phone.settle(2000);
            TabFragment.tabLayout.getTabAt(TabFragment.smsTab).select();
            phone.settle(3000);
            CallHistoryFragment h = CallHistoryFragment.visibleInstance;
            System.out.println("HIST all=" + h.allAdapter.getItemCount() + " in=" + h.incomingAdapter.getItemCount() + " out=" + h.outgoingAdapter.getItemCount() + " missed=" + h.missedAdapter.getItemCount());
            System.out.println("HISTVIEW " + texts(h.getView()));
            synchronized (phone.server.calls) {
                for (server.NsApiServer.Call c : phone.server.calls) if (c.object.equals("cdr2")) System.out.println("CALL " + c.object + "." + c.action + " " + c.params);
            }
            TabFragment.tabLayout.getTabAt(TabFragment.messagesTab).select();
            phone.settle(3000);
            VoicemailFragment v = VoicemailFragment.instance;
            System.out.println("VM new=" + v.newAdapter.getItemCount() + " saved=" + v.savedAdapter.getItemCount() + " trash=" + v.trashAdapter.getItemCount());
            System.out.println("VMVIEW " + texts(v.getView()));
            TabFragment.tabLayout.getTabAt(TabFragment.callsTab).select();
            phone.settle(3000);
            ContactFragment c = ContactFragment.instance;
            System.out.println("CT all=" + c.allContacts.size() + " server=" + c.serverContacts.size() + " personal=" + c.personalContacts.size() + " shared=" + c.sharedContacts.size() + " phone=" + c.phoneContacts.size() + " adapter=" + c.adapter.getItemCount());
            System.out.println("CTVIEW " + texts(c.getView()));
            System.out.println("TOOLBAR " + texts(phone.current.findViewById(com.lanralin.snapmobileandroid.R.id.left_corner_menu)));
        } finally {
            phone.close();
        }
    }
}
