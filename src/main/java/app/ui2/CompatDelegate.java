/*
 * One class casts a single wrapped object to whatever type each method needs: CallSession for
 * results, ServiceHolder for requests, Messenger for binder and message calls, AppComponent for
 * filters and CallHistoryDetailsFragment for call updates. With no constructor argument it wraps a
 * NodeProviderImpl instead. Each method works only when wrappedObject has the type that method
 * expects; otherwise the cast throws ClassCastException. The accessibility hooks return null or
 * false, so a NodeProviderImpl backed by this class exposes no virtual nodes and performs no
 * actions.
 */
package app.ui2;

import app.core.AppComponent;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.chat.CallHistoryActionListener;
import app.cert.ResultEvent;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.logging.AppUtils;
import app.logging.CallSession;
import app.logging.Callback;
import app.logging.Listener;
import app.presence.Dispatcher;
import app.provider.ValueProvider;
import app.request.Request;
import com.lanralin.snapmobileandroid.objects.Tagged;

import auth.ServiceHolder;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;
import com.lanralin.snapmobileandroid.objects.CallUpdateListener;
import com.lanralin.snapmobileandroid.objects.ListenerTag;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;

import org.linphone.LinphoneActivity;

public class CompatDelegate implements Tagged, CallUpdateListener, ListenerTag, ValueProvider, Callback, Listener {

    /**
     * Set once in a constructor; its runtime type decides which methods can be called.
     */
    public final Object wrappedObject;

    public CompatDelegate(Object returnedObject) {

        wrappedObject = returnedObject;
    }

    public CompatDelegate() {

        // Passes this as the provider's delegate, so the provider and this object refer to each
        // other.
        wrappedObject = new NodeProviderImpl(this);
    }

    @Override
    public void onResult(ResultEvent result) {

        // Code 0 reopens the session with its own stored parameters; any other code goes to the
        // failure listener.
        if(result.code == 0) {

            CallSession callSession = (CallSession)wrappedObject;

            callSession.open(null, callSession.parameters);
            return;
        }

        // The failure listener is itself a CompatDelegate whose wrapped object must be a
        // Dispatcher; without a listener, the result is dropped.
        CompatDelegate failureListener = ((CallSession) wrappedObject).failureListener;

        if(failureListener != null) {

            ((Dispatcher) failureListener.wrappedObject).dispatch(result);
        }
    }

    @Override
    public Object attachRequest(Request request) {

        ((ServiceHolder) wrappedObject).service = request;

        // Returns the holder itself, which now carries the request.
        return wrappedObject;
    }

    public IBinder getBinder() {

        return ((Messenger)wrappedObject).getBinder();
    }

    /**
     * Always null, so NodeProviderBase.createAccessibilityNodeInfo returns null for every virtual
     * view id.
     */
    public AccessibilityNodeInfoCompat getNode(int virtualViewId) {

        return null;
    }

    @Override
    public Object get() {

        return wrappedObject;
    }

    /**
     * Always null, so NodeProviderBase.findFocus reports no focused node.
     */
    public AccessibilityNodeInfoCompat findFocusNode(int focusType) {

        return null;
    }

    /**
     * Always false, so no action on any virtual node is reported as performed.
     */
    public boolean performNodeAction(int itemId, int action, Bundle arguments) {

        return false;
    }

    /**
     * Builds a pooled Message and sends it through the wrapped Messenger; a RemoteException from
     * send reaches the caller unhandled.
     */
    public void sendMessage(int messageId, Bundle messageData) throws RemoteException {

        Message message = Message.obtain();

        message.what = messageId;
        // arg1 is fixed at 2 for every message; only what and the data bundle vary per call.
        message.arg1 = 2;
        message.setData(messageData);

        ((Messenger) wrappedObject).send(message);
    }

    /**
     * Ignores every status value.
     */
    @Override
    public void onStatus(String status) {
    }

    /**
     * Forwards the filter unchanged to the component's filterHandler.
     */
    @Override
    public void applyFilter(String filter) {

        ((AppComponent) wrappedObject).filterHandler.applyFilter(filter);
    }

    /**
     * wrappedObject must be a CallHistoryDetailsFragment. A ContactCard with a context opens the
     * device contact editor; any other contact opens the number type picker. Without a context
     * nothing is shown.
     */
    @Override
    public void onCallUpdated(Contact callHistory) {

        CallHistoryDetailsFragment callHistoryDetailsFragment = (CallHistoryDetailsFragment) wrappedObject;

        // A fragment with no context cannot show toasts or dialogs or look up contacts, and both
        // branches below need one of these.
        if (callHistoryDetailsFragment.getContext() == null) {
            return;
        }

        if (callHistory instanceof ContactCard && callHistoryDetailsFragment.getContext() != null) {
            String displayName = callHistory.getDisplayName();
            String formattedPhoneNumber = callHistory.getFormattedName(callHistoryDetailsFragment.getContext());
            // Looks the contact up from the display name and the formatted number; a value of -1
            // or below means no contact was found.
            long idContactByPhoneNumber = ContactUtility.getContactIdByName(callHistoryDetailsFragment.getContext(), displayName, formattedPhoneNumber);
            AppUtils.logDebugDetail("CHDetailsFragment", "openNativeEditContactScreen: idContact by PhoneNumber: " + idContactByPhoneNumber);
            if (idContactByPhoneNumber > -1) {
                Intent intent = new Intent("android.intent.action.EDIT");
                intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, idContactByPhoneNumber));
                // The phone extra comes from the fragment's static callHistory, not from the
                // callHistory parameter.
                intent.putExtra("phone", CallHistoryDetailsFragment.callHistory.number);
                // This extra asks the contacts editor to close once the save completes.
                intent.putExtra("finishActivityOnSaveCompleted", true);
                ((LinphoneActivity) callHistoryDetailsFragment.getActivity()).startActivity(intent);
            } else {
                // Reached when the lookup returned -1 or below.
                Toast.makeText(callHistoryDetailsFragment.getContext(), R.string.alert_message_open_native_edit_contact_screen, Toast.LENGTH_SHORT).show();
            }
        } else {
            LinearLayout workNumberSelect;
            LinearLayout cellNumberSelect;
            LinearLayout homeNumberSelect;

            View numberView = callHistoryDetailsFragment.getLayoutInflater().inflate(R.layout.phone_number_select_dialog, null);

            // options for number types the contact already has are hidden
            workNumberSelect = (LinearLayout) numberView.findViewById(R.id.work);
            // The listeners receive type codes 0 for work, 1 for cell and 2 for home.
            workNumberSelect.setOnClickListener(new CallHistoryActionListener(0, callHistoryDetailsFragment, callHistory));
            // A null or empty number counts as missing, so a work number of "" leaves the work
            // option visible.
            boolean workNumberExists = (!(callHistory.getWorkNumber() == null || callHistory.getWorkNumber().equals("")));
            workNumberSelect.setVisibility(workNumberExists ? View.GONE : View.VISIBLE);

            cellNumberSelect = (LinearLayout) numberView.findViewById(R.id.cell);
            cellNumberSelect.setOnClickListener(new CallHistoryActionListener(1, callHistoryDetailsFragment, callHistory));
            boolean cellNumberExists = (!(callHistory.getCellNumber() == null || callHistory.getCellNumber().equals("")));
            cellNumberSelect.setVisibility(cellNumberExists ? View.GONE : View.VISIBLE);

            homeNumberSelect = (LinearLayout) numberView.findViewById(R.id.home);
            homeNumberSelect.setOnClickListener(new CallHistoryActionListener(2, callHistoryDetailsFragment, callHistory));
            boolean homeNumberExists = (!(callHistory.getHomeNumber() == null || callHistory.getHomeNumber().equals("")));
            homeNumberSelect.setVisibility(homeNumberExists ? View.GONE : View.VISIBLE);

            AppUtils.logDebugDetail("CHDetailsFragment", "Inflating number dialog, work number exists is " + workNumberExists + ", cell number exists is " + cellNumberExists +
                    ", and home number exists is " + homeNumberExists);

            // The dialog is stored on the fragment and replaces any earlier one kept there.
            callHistoryDetailsFragment.contactDialog = new BottomSheetDialog(callHistoryDetailsFragment.getContext());
            callHistoryDetailsFragment.contactDialog.setContentView(numberView);
            callHistoryDetailsFragment.contactDialog.show();
            // The window is adjusted after show(), so the transparent background and bottom
            // gravity apply to the sheet that is already showing.
            callHistoryDetailsFragment.contactDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            callHistoryDetailsFragment.contactDialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Builds a non-hierarchical CollectionInfo and wraps it; on the result, get() returns that
     * info.
     */
    public static CompatDelegate obtainCollectionInfo(int rowCount, int columnCount, int selectionMode) {

        return new CompatDelegate(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode));
    }
}
