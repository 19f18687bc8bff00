/*
 * Runs one of nineteen numbered jobs, or a default job, chosen by an integer kind, with an untyped
 * payload whose type depends on that kind. The jobs cover finishing an Engine.IO transport
 * upgrade, closing and draining a websocket, subscribing to contact, chat, voicemail, agent and
 * queue feeds, applying call-center agent updates, removing the push registration on logout,
 * building the switch-phone dialog, refreshing the incoming-call screen, and pausing calls when
 * the phone goes off hook. run() casts payload straight to the type its branch expects, so whoever
 * creates the task must pair each kind with the matching payload or run() throws
 * ClassCastException. Shared state is read from static fields of UserSession, ApiClient,
 * CallManager and QueueDetailsFragment, and from fields of the activity reached through the
 * payload.
 */
package app.events;

import app.api.ApiClient;
import executor.TaskThread;
import androidx.core.content.ContextCompat;
import io.socket.engineio.parser.Packet;
import app.dispatch.WebSocketEvents;
import app.util.CallIdMapper;
import app.sip.SipAddresses;
import io.socket.thread.EventThread;
import app.ui.ItemClickDispatcher;

import app.activity.listeners.CallManager;
import app.activity.listeners.MainThreadPostTask;
import app.activity.listeners.SocketEventListener;
import app.call.listeners.CallEventDispatcher;
import app.call.listeners.CallStatusUpdater;
import app.call.listeners.CallWaitThread;
import app.call.listeners.DialogButtonListener;
import app.callcenter.model.HuntGroupEntry;
import app.callcenter.model.MediaDescriptor;
import app.callhistory.Contact;
import app.callhistory.UserSession;
import app.chat.tasks.ChatTaskRunner;
import app.chat.tasks.MessagePredicate;
import app.dispatch.DispatchTask;
import app.dispatch.WebSocketTransport;
import app.logging.AppUtils;
import app.presence.QueueAgentsHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Lifecycle;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.fragments.QueueDetailsFragment;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.utilities.AudioRouteHelper;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneLauncherActivity;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;

/**
 * A fixed selector and argument pair: both fields are final, so the branch that run() takes is
 * settled when the task is constructed.
 */
public final class EventDispatchTask implements Runnable
{
    /**
     * Selects the branch in run(): 0 to 18 each have their own case, and any other value runs the
     * off-hook default branch.
     */
    public final int kind;

    /**
     * Its type depends on kind: for example kind 0 expects a CallNotificationManager, kinds 4 and
     * 5 a SocketEventListener, and kinds 7 to 9 a DispatchTask whose own payload is an Object[]
     * holding a JSONObject at index 0.
     */
    public final Object payload;

    public EventDispatchTask(int kind, Object payload)
    {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Completes a transport upgrade after probing: it returns early if the probe recorded a
     * failure or the socket's readyState is 4. Otherwise it runs the probe's cleanup, moves the
     * socket onto the probed transport, queues the upgrade packet, emits "upgrade", clears the
     * probe's transport slot, ends the upgrading state and flushes the socket.
     */
    private void upgradeTransport()
    {
        CallNotificationManager self = (CallNotificationManager) payload;

        // failed and transport are one-element arrays, so the probe's callbacks can change them
        // after the probe is built; a failed probe leaves the socket on its current transport.
        if (((UpgradeProbe) self.probe).failed[0]) {
            return;
        }

        if (4 == ((UpgradeProbe) self.probe).socket.readyState) {
            return;
        }

        // The probe's cleanup runs before setTransport, so the swap happens only after that
        // cleanup has completed.
        SocketTarget.logger.fine("changing transport and sending upgrade packet");
        ((UpgradeProbe) self.probe).cleanup[0].run();

        SocketTarget.setTransport(((UpgradeProbe) self.probe).socket, ((UpgradeProbe) self.probe).transport[0]);

        // The upgrade packet goes in a one-element array and is handed, with the new transport, to
        // a ChatTaskRunner that EventThread.exec runs.
        Packet[] packet = {new Packet("upgrade", null)};
        Transport clickListener = ((UpgradeProbe) self.probe).transport[0];

        EventThread.exec(new ChatTaskRunner(clickListener, 26, packet));
        ((UpgradeProbe) self.probe).socket.emit("upgrade", ((UpgradeProbe) self.probe).transport[0]);
        ((UpgradeProbe) self.probe).transport[0] = null;
        ((UpgradeProbe) self.probe).socket.upgrading = false;
        ((UpgradeProbe) self.probe).socket.flush();
    }

    /**
     * Sends the socket subscriptions once per connection. It does work only while
     * activity.socketSubscribed is false: it builds seven subscribe messages, each carrying the
     * session domain and ApiClient.accessToken, emits them in order, and then sets the flag. Case
     * 5 clears the flag on disconnect, so the next connect subscribes again.
     */
    private void subscribeSocketEvents()
    {
        AppUtils.logDebugDetail("LinphoneActivity", "socket connected");
        SocketEventListener self = (SocketEventListener)payload;
        // The flag stops repeated connect events from sending duplicate subscriptions on the same
        // connection.
        if (!self.activity.socketSubscribed) {
            try {
                JSONObject data = new JSONObject();
                data.put("domain", UserSession.getDomain());
                data.put("type", "contacts");
                data.put("bearer", ApiClient.accessToken);
                // The ucchat and voicemail subscriptions filter on the subscriber user, while the
                // chat subscription passes the same value under the key "user" instead of
                // "filter".
                JSONObject ownData = new JSONObject();
                ownData.put("domain", UserSession.getDomain());
                ownData.put("type", "ucchat");
                ownData.put("bearer", ApiClient.accessToken);
                ownData.put("filter", UserSession.getSubscriberUser());
                JSONObject chatSubscription = new JSONObject();
                chatSubscription.put("domain", UserSession.getDomain());
                chatSubscription.put("type", "chat");
                chatSubscription.put("bearer", ApiClient.accessToken);
                chatSubscription.put("user", UserSession.getSubscriberUser());
                JSONObject voicemailSubscription = new JSONObject();
                voicemailSubscription.put("domain", UserSession.getDomain());
                voicemailSubscription.put("type", "voicemail");
                voicemailSubscription.put("bearer", ApiClient.accessToken);
                voicemailSubscription.put("filter", UserSession.getSubscriberUser());
                JSONObject call_center_status_message_data = new JSONObject();

                call_center_status_message_data.put("domain", UserSession.getDomain());
                call_center_status_message_data.put("type", "agent");
                call_center_status_message_data.put("unit", "seconds");
                call_center_status_message_data.put("filter", UserSession.getSubscriberUser() + "@"+ UserSession.getDomain() );
                call_center_status_message_data.put("bearer", ApiClient.accessToken);

                // QUEUE UPDATE
                JSONObject queue_data = new JSONObject();
                queue_data.put("domain", UserSession.getDomain());
                queue_data.put("type", "queue");
                queue_data.put("bearer", ApiClient.accessToken);
                // AGENT STATUS IN  QUEUE UPDATE
                JSONObject agent_status_queue_update_data = new JSONObject();
                // This second agent subscription has no filter, unlike the one above, so its feed
                // is not limited to one address.
                agent_status_queue_update_data.put("domain", UserSession.getDomain());
                agent_status_queue_update_data.put("type", "agent");
                agent_status_queue_update_data.put("bearer", ApiClient.accessToken);
                // Every put happens before the first emit, so a JSONException while building any
                // message means no subscription is sent at all.
                self.activity.socket.emit("subscribe", data);
                self.activity.socket.emit("subscribe", ownData);
                self.activity.socket.emit("subscribe", chatSubscription);
                self.activity.socket.emit("subscribe", voicemailSubscription);
                self.activity.socket.emit("subscribe", call_center_status_message_data);
                self.activity.socket.emit("subscribe", queue_data);
                self.activity.socket.emit("subscribe", agent_status_queue_update_data);

                AppUtils.logInfoDetail("LinphoneActivity", "socket subscriptions complete");
                AppUtils.logDebugDetail("LinphoneActivity", "socket subscriptions complete");


            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is set even when building failed. No retry happens on this connection until
            // case 5 clears the flag.
            self.activity.socketSubscribed = true;
        }
    }

    /**
     * Applies an agent update through two separate try blocks, so a failure in the first does not
     * stop the second. The first forwards the update to updateAgentStatusInQueue only when
     * device_aor matches this user's address. The second forwards every update to
     * updateAgentStats.
     */
    private void handleAgentStatus() {
        DispatchTask self = (DispatchTask)payload;
        try {
            // If index 0 holds null, the has() call throws NullPointerException, which is caught
            // and logged here, and then the second block hits the same error.
            JSONObject update = (JSONObject) (( ( Object[] )( self.payload ) ))[ 0 ];
            if(update.has("device_aor") && update.getString("device_aor").equalsIgnoreCase(UserSession.getSubscriberUser()+"@"+UserSession.getDomain())) {
                Log.d("CALL_CENTER", "call: onAgentStatusInQueueUpdate: updateAgentStatusInQueue" + update);
                LinphoneActivity.updateAgentStatusInQueue(((SocketEventListener)self.sink).activity, update);
            }
        } catch (Exception e) {
            Log.d("CALL_CENTER" ,"Error: Exception on onAgentStatusUpdate: ");
            e.printStackTrace();
        }

        try {
            // The same element is read again because the variable from the first block is scoped
            // to that try.
            JSONObject update = (JSONObject) (( ( Object[] )( self.payload ) ))[ 0 ];
            Log.d("CALL_CENTER", "call: onAgentStatsUpdate: " + update);
            LinphoneActivity.updateAgentStats(((SocketEventListener)self.sink).activity, update);
        } catch (Exception e) {
            Log.d("CALL_CENTER" ,"Error: Exception on onAgentStatsUpdate: ");
            e.printStackTrace();
        }
    }

    @Override
    public final void run()
    {
        // index is used only by the call loop in the default branch.
        int index = 0;
        switch (kind)
        {
            case 0:
                upgradeTransport();
                break;

            // The DeferredCall's target must be a Runnable; it runs synchronously on this thread.
            case 1:
                ((Runnable)( ( DeferredCall )payload ).target).run();
                break;

            // readyState is set to 3 before "close" is emitted, so close listeners already see the
            // new state.
            case 2:
                ( ( WebSocketTransport )( ( WebSocketEvents )payload ).transport ).readyState = 3;
                ( ( WebSocketTransport )( ( WebSocketEvents )payload ).transport ).emit("close");
                break;

            // writable is set before "drain" is emitted, so drain handlers can write again right
            // away.
            case 3:
                ( ( WebSocketTransport )( ( DispatchTask )payload ).payload ).writable = true;
                ( ( WebSocketTransport )( ( DispatchTask )payload ).payload ).emit("drain");
                break;

            case 4:
                subscribeSocketEvents();
                break;

            // Only the flag changes here. Clearing it is what allows case 4 to send the
            // subscriptions again on the next connect.
            case 5:
                AppUtils.logDebugDetail("LinphoneActivity", "socket disconnected");
                ( ( SocketEventListener )payload ).activity.socketSubscribed = false;
                break;

            // Removes this device's Firebase push registration. It builds a form string from the
            // subscriber user and domain, a device value taken from the session's sipIdentity and
            // sipDomain fields, and the stored firebase_id, which is an empty string when it was
            // never saved.
            case 6:
                LinphoneActivity linphoneActivity = ( LinphoneActivity )payload;
                String user = UserSession.getSubscriberUser();
                String domain = UserSession.getDomain();
                String subscriber = "sip:" + UserSession.instance.sipIdentity + "@" + UserSession.instance.sipDomain;
                String firebaseId = CallIdMapper.getString(PreferenceManager.getDefaultSharedPreferences(linphoneActivity.getApplicationContext()), "firebase_id", "");
                String logoutData = "device=" + subscriber + "&user=" + user + "&domain=" + domain + "&device_token=" + firebaseId + "&network=firebase";
                AppUtils.logDebugDetail("Logout firebase addl", logoutData);
                ApiClient.fetchJsonArray("push", "delete", logoutData, VolleyUtility.getUserAgent(linphoneActivity), true);
                break;

            case 7:
                handleAgentStatus();
                break;

            // Applies a node update for one agent to the queue agent list. Four fields are copied
            // into a MediaDescriptor used as a carrier: uri holds device_aor, mimeType holds
            // huntgroup_name, title holds entry_option and thumbnailUrl holds entry_status. When
            // the queue details fragment shows the same hunt group, the matching entry is changed
            // and the list is published again.
            case 8: {
                DispatchTask self = (DispatchTask)payload;
                JSONObject agtUpdate = (JSONObject) (( ( Object[] )( self.payload ) ))[ 0 ];
                // A null first element ends the case before any parsing.
                if (agtUpdate == null)
                    break;

                MediaDescriptor agent;
                try {
                    AppUtils.logDebugDetail("AgentNodeUpdate", "Raw json: " + agtUpdate);
                    // A missing key becomes an empty string, so the equalsIgnoreCase calls below
                    // never receive null.
                    String deviceAor = agtUpdate.has("device_aor") ? agtUpdate.getString("device_aor") : "";
                    String huntgroupName = agtUpdate.has("huntgroup_name") ? agtUpdate.getString("huntgroup_name") : "";
                    // the remaining fields are read but their values are not used
                    if (agtUpdate.has("huntgroup_domain"))
                        agtUpdate.getString("huntgroup_domain");
                    String entryOption = agtUpdate.has("entry_option") ? agtUpdate.getString("entry_option") : "";
                    if (agtUpdate.has("wrap_up_sec"))
                        agtUpdate.getString("wrap_up_sec");
                    if (agtUpdate.has("auto_ans"))
                        agtUpdate.getString("auto_ans");
                    if (agtUpdate.has("entry_order"))
                        agtUpdate.getString("entry_order");
                    if (agtUpdate.has("entry_priority"))
                        agtUpdate.getString("entry_priority");
                    if (agtUpdate.has("call_limit"))
                        agtUpdate.getString("call_limit");
                    // confirm_required is the only one of these extra fields whose value is
                    // stored, in UserSession.
                    if (agtUpdate.has("confirm_required"))
                        UserSession.setConfirmRequired(agtUpdate.getString("confirm_required"));
                    if (agtUpdate.has("entry_device"))
                        agtUpdate.getString("entry_device");
                    String entryStatus = agtUpdate.has("entry_status") ? agtUpdate.getString("entry_status") : "";
                    if (agtUpdate.has("owner_user"))
                        agtUpdate.getString("owner_user");
                    if (agtUpdate.has("owner_domain"))
                        agtUpdate.getString("owner_domain");
                    if (agtUpdate.has("session_count"))
                        agtUpdate.getString("session_count");
                    if (agtUpdate.has("error_info"))
                        agtUpdate.getString("error_info");
                    if (agtUpdate.has("last_update"))
                        agtUpdate.getString("last_update");
                    // These two are read with getInt, so a value JSONObject cannot read as an int
                    // throws JSONException, which sets agent to null and skips the update.
                    if (agtUpdate.has("max_sms"))
                        agtUpdate.getInt("max_sms");
                    if (agtUpdate.has("last_dispatch_ts"))
                        agtUpdate.getInt("last_dispatch_ts");

                    agent = new MediaDescriptor();
                    agent.uri = deviceAor;
                    agent.mimeType = huntgroupName;
                    agent.title = entryOption;
                    agent.thumbnailUrl = entryStatus;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null agent makes the whole list update below do nothing.
                    agent = null;
                }

                if (agent != null) {
                    Log.d("CALL_CENTER", "updateCallQueueDetailsIfVisible: Got agent from node update successfully");
                    // A missing fragment instance is created here, and the new instance then goes
                    // through the same queue check below.
                    if (QueueDetailsFragment.instance == null)
                        QueueDetailsFragment.instance = new QueueDetailsFragment();

                    QueueDetailsFragment queueDetailsFragment = QueueDetailsFragment.instance;

                    if (queueDetailsFragment != null) {
                        // A null queue is taken to mean the queue details screen is not showing;
                        // break leaves the whole case.
                        if (queueDetailsFragment.queue == null) {
                            Log.d("CALL_CENTER", "updateAgentStatusFromNodeUpdate: Doing nothing because queue object is null, therefore the queue agents fragment is not visible");
                            break;
                        }

                        // The hunt group name is compared without regard to case, so "Sales"
                        // matches an update for "sales".
                        if (agent.mimeType.equalsIgnoreCase(queueDetailsFragment.queue.name)) {
                            Log.d("CALL_CENTER", "updateAgentStatusFromNodeUpdate: We should update the list");
                            QueueAgentsHelper helper = (QueueAgentsHelper) queueDetailsFragment.viewModel.repository.agentsHelper;

                            // The list held by the live data is changed in place and then passed
                            // to publishAgents; a null value ends the case with nothing published.
                            ArrayList<HuntGroupEntry> hgEntries = (ArrayList)((MutableLiveData) helper.agentsLiveData).getValue();
                            if (hgEntries == null) {
                                break;
                            }

                            // Entries matched by MessagePredicate(2) are removed before the scan
                            // starts.
                            hgEntries.removeIf(new MessagePredicate(2));
                            int j = 0;
                            // When an entry with valid 0 is removed, j stays the same because the
                            // next entry moves down into slot j. For example, with [A(valid 0),
                            // B], A is removed and B is checked next at index 0.
                            while (j < hgEntries.size()) {
                                HuntGroupEntry model = hgEntries.get(j);
                                if (model.valid == 0) {
                                    hgEntries.remove(model);
                                    continue;
                                } else if (
                                                model.deviceAor.equalsIgnoreCase(agent.uri) && model.huntgroupName.equalsIgnoreCase(agent.mimeType)
                                ) {
                                    // Only the first entry matching both device_aor and hunt group
                                    // is changed, and break ends the scan there, so later entries
                                    // are not checked for valid 0.
                                    model.entryOption = agent.title;
                                    model.entryStatus = agent.thumbnailUrl;
                                    model.huntgroupName = agent.mimeType;
                                    hgEntries.set(j, model);

                                    break;
                                }

                                j++;
                            }

                            // The list is published even when no entry matched, so removals made
                            // by the predicate and the valid check still reach observers.
                            helper.publishAgents(hgEntries);
                        } else {
                            Log.d("CALL_CENTER", "updateAgentStatusFromNodeUpdate: Agent update is not from this queue: " + queueDetailsFragment.queue.name);
                        }
                    }
                }
                break;
            }

            // Forwards an agent status message only when aor_user and aor_host equal this
            // session's user and domain exactly. Unlike case 7, this comparison is case-sensitive.
            case 9:
                try {
                    JSONObject update = (JSONObject) (( ( Object[] )( ( DispatchTask )payload ).payload ))[ 0 ];
                    //Agent update not for this device? don't change it
                    if (!update.has("aor_user") || !update.getString("aor_user").equals(UserSession.getSubscriberUser())
                            || !update.has("aor_host") || !update.getString("aor_host").equals(UserSession.getDomain())) {
                        // return leaves run() at once; nothing follows the switch, so this acts
                        // the same as break.
                        return;
                    }

                    Log.d("CALL_CENTER", "call: onAgentStatusMessageUpdate: " + update);
                    LinphoneActivity.updateAgentStatusMessage(((SocketEventListener)( ( DispatchTask )payload ).sink).activity, update);
                } catch (Exception e) {
                    Log.d("LinphoneActivity" ,"Error: Exception on onAgentStatusMessageUpdate: ");
                    e.printStackTrace();
                }
                break;

            // Notifies the launcher activity, taken from the TaskThread's task, that the service
            // is ready.
            case 10:
                LinphoneLauncherActivity linphoneLauncherActivity = (( LinphoneLauncherActivity )( ( TaskThread )payload ).task);
                linphoneLauncherActivity.onServiceReady();
                break;

            case 11: {
                // Core.iterate processes the Linphone core's pending work; it is skipped while the
                // manager has no core.
                Core lc = ( ( MainThreadPostTask )payload ).manager.core;
                if (lc != null) {
                    lc.iterate();
                }
                break;
            }

            case 12:
                ( ( LinphoneService )payload ).ready = true;
                break;

            // The call screen subscribes only to the contacts feed. There is no flag here, so each
            // run of this case emits the subscription again.
            case 13:
                AppUtils.logDebugDetail("CallActivity", "socket connected");

                try
                {
                    JSONObject data = new JSONObject();
                    data.put("domain", UserSession.getDomain());
                    data.put("type", "contacts");
                    data.put("bearer", ApiClient.accessToken);
                    ( ( CallEventDispatcher )payload ).activity.socket.emit("subscribe", data);

                    AppUtils.logInfoDetail("CallActivity", "socket subscriptions complete");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;

            // Builds the switch-phone dialog. It dismisses the loading dialog, adds the saved
            // mobile number, then adds each registered device that passes the filters. If any rows
            // exist it shows a list dialog; otherwise it shows a message dialog with only an OK
            // button.
            case 14:
                DispatchTask task = (DispatchTask)payload;
                ( ( CallActivity )task.sink ).loadingDialog.dismiss();
                try
                {
                    // When the "mobile number" preference is absent, getString returns null and no
                    // mobile row is added.
                    String myNumber =  CallIdMapper.getString( ( ( CallActivity )task.sink ).preferences, "mobile number", null );
                    if (myNumber != null) {
                        ( ( CallActivity )task.sink ).phoneAdapter.add(PhoneFormatter.format(myNumber) + " | " +  ( ( CallActivity )task.sink ).getString(R.string.label_mobile));
                    }
                }
                catch (SecurityException e) {
                    e.printStackTrace();
                }

                if (( ( CallActivity )task.sink ).registeredDevices != null
                        && ( ( CallActivity )task.sink ).registeredDevices.length() > 0) {

                    for (int i = 0; i <  ( ( CallActivity )task.sink ).registeredDevices.length(); i++) {

                        String aor = null, user_agent = null;
                        // Errors are caught per device, so a malformed entry skips only itself and
                        // the loop continues.
                        try {
                            JSONObject obj =  ( ( CallActivity )task.sink ).registeredDevices.getJSONObject(i);
                            user_agent = obj.getString("user_agent");
                            aor = obj.getString("aor");
                            aor = aor.replace("sip:","").replace(UserSession.getDomain(),"").replace("@","");

                            // Text longer than 18 characters is cut to its first 17 characters
                            // plus "...", so a 25-character value becomes 20 characters; text of
                            // exactly 18 characters is kept as is.
                            if (aor.length() > 18)
                                aor = aor.substring(0, 17) + "...";
                            if (user_agent.length() > 18)
                                user_agent = user_agent.substring(0, 17) + "...";

                            // These filters run on the shortened text, so they compare against the
                            // value after the 17-character cut.
                            if ((UserSession.getSubscriberUser() + "m").equals(aor))
                                continue;
                            if ((UserSession.getSubscriberUser() + "t").equals(aor))
                                continue;
                            if (aor.contains("data"))
                                continue;
                            if (aor.contains("screen"))
                                continue;
                            if (aor.contains("conference"))
                                continue;

                            ( ( CallActivity )task.sink ).phoneAdapter.add(aor + " | " + user_agent);
                        }
                        catch (JSONException e){
                            AppUtils.logErrorDetail("SwitchPhone", "JSONException in SwitchPhone!");
                            e.printStackTrace();
                        }
                        catch (Exception e){
                            AppUtils.logErrorDetail("SwitchPhone", "Unhandled Exception in SwitchPhone!");
                            e.printStackTrace();
                        }
                    }
                }

                // The list view is inflated, and both dialogs are built, from the activity in
                // task.payload, while the adapter and strings come from the CallActivity in
                // task.sink.
                LayoutInflater inflater = ( ( Activity )task.payload ).getLayoutInflater();
                View convertView = inflater.inflate(R.layout.list_switch_phone_item, null);
                ListView modeList = ( ListView ) convertView.findViewById(R.id.switch_phone_listview);
                modeList.setAdapter( ( ( CallActivity )task.sink ).phoneAdapter );

                String title;
                // With at least one row, a cancellable list dialog with a cancel button is shown.
                // Otherwise a dialog titled switch_phone with only an OK button is shown.
                if ( ( ( CallActivity )task.sink ).phoneAdapter.getCount() != 0)
                {
                    title =  ( ( CallActivity )task.sink ).getString(R.string.switch_to) + " Demo Softphone " + ((CallActivity)task.sink).getString(R.string.app_name);
                    AlertDialog.Builder build = new AlertDialog.Builder( ( Activity )task.payload );
                    build.setTitle(title);
                    build.setCancelable(true);
                    build.setNegativeButton( ( ( CallActivity )task.sink ).getString(R.string.cancel), new DialogButtonListener(0));
                    build.setView(convertView);
                    Dialog dialogTemp = build.create();
                    // Item clicks go to ItemClickDispatcher kind 3, which receives this task and
                    // the created dialog.
                    modeList.setOnItemClickListener(new ItemClickDispatcher(this, 3, dialogTemp));
                    dialogTemp.show();
                }
                else
                {
                    title =  ( ( CallActivity )task.sink ).getString(R.string.switch_phone);

                    AlertDialog.Builder build = new AlertDialog.Builder( ( Activity )task.payload );
                    build.setTitle(title);
                    build.setCancelable(true);
                    build.setNegativeButton( ( ( CallActivity )task.sink ).getString(R.string.ok), new DialogButtonListener(1));
                    build.create().show();
                }
                break;
            case 15:
                // On disconnect the call screen only logs; there is no subscription flag to reset,
                // unlike case 5.
                AppUtils.logDebugDetail("CallActivity", "socket disconnected");
                break;

            case 16:
                // The activity comes from the TaskThread's task field, as in case 10.
                CallActivity callActivity = ( CallActivity )( ( TaskThread )payload ).task;
                callActivity.refreshCallViews();
                break;

            // Refreshes the incoming-call screen: Bluetooth route, layout choice, caller name and
            // avatar, number, any pending answer or reject action, and queue status.
            case 17:
                CallIncomingActivity self_ = ((CallWaitThread)payload).activity;

                AppUtils.logDebugDetail("CallIncomingActivity", "updateUI");
                // A null incomingCall is treated as the call having been answered already, and the
                // screen is left as it is.
                if (self_.incomingCall == null) {
                    AppUtils.logDebugDetail("CallIncomingActivity", "Call is null when entering updateUi() function... Likely caused by this function being called after the user answered the call!");
                    break;
                }

                // With a telephony connection, the connection found by call id and remote user is
                // given the Bluetooth audio route.
                if (self_.hasTelephonyConnection()) {
                    String callId = self_.incomingCall.getCallLog().getCallId();
                    String remoteAddress = Contact.extractUser(self_.incomingCall.getRemoteAddress().asStringUriOnly());
                    AudioRouteHelper.useBluetoothRoute(MyConnectionList.findConnection(callId, remoteAddress));
                }

                // Layout choice: when locked, more than one call shows the right layout and one
                // call shows the top layout; when unlocked, more than one call shows the right
                // layout and one call shows the left layout.
                if (self_.deviceLocked) {
                    self_.leftLayout.setVisibility(View.GONE);
                    if(CallManager.getInstance().core.getCallsNb() > 1 ) {
                        self_.topLayout.setVisibility(View.GONE);
                        self_.rightLayout.setVisibility(View.VISIBLE);
                    } else {
                        self_.rightLayout.setVisibility(View.GONE);
                        self_.topLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    self_.topLayout.setVisibility(View.GONE);
                    if(CallManager.getInstance().core.getCallsNb() > 1 ) {
                        self_.leftLayout.setVisibility(View.GONE);
                        self_.rightLayout.setVisibility(View.VISIBLE);
                    } else {
                        self_.rightLayout.setVisibility(View.GONE);
                        self_.leftLayout.setVisibility(View.VISIBLE);
                    }
                }

                Address address = self_.incomingCall.getRemoteAddress();

                Contact contact = ContactUtility.findContact(Contact.extractUser(address.asStringUriOnly()));

                self_.nameText.setVisibility(View.VISIBLE);

                if (contact != null) {
                    self_.nameText.setText(PhoneFormatter.format(contact.getFormattedName(self_)));
                    // An avatar loads only when the URL is non-empty and gravatar is enabled;
                    // otherwise the initials are shown over the default picture at alpha 0.26.
                    if (contact.getAvatarUrl() != null && !contact.getAvatarUrl().equals("") && AppUtils.isGravitarEnabled(self_)) {
                        self_.detailText.setVisibility(View.GONE);
                        self_.callerAvatar.setAlpha(1.0f);
                        // compareTo >= 0 holds for STARTED and RESUMED, so the image loads only
                        // while the screen is at least started; earlier states get the initials
                        // fallback.
                        if (self_.getLifecycle().getCurrentState().compareTo( Lifecycle.State.STARTED) >= 0) {

                            ImageLoadRequest imageUrl = new ImageLoadRequest( self_ );
                            imageUrl.path = contact.getAvatarUrl();
                            imageUrl.errorImage = new CallStatusUpdater(self_, contact, 1);
                            imageUrl.target = self_.callerAvatar;
                            AppUtils.loadImage(imageUrl);
                        }
                        else {
                            self_.callerAvatar.setAlpha(0.26f);
                            self_.callerAvatar.setImageDrawable(ContextCompat.getDrawable( self_, R.drawable.default_pic ));
                            self_.detailText.setVisibility(View.VISIBLE);
                            self_.detailText.setText(contact.getInitials(self_));
                        }
                    }
                    else {
                        self_.callerAvatar.setAlpha(0.26f);
                        self_.callerAvatar.setImageDrawable( ContextCompat.getDrawable( self_, R.drawable.default_pic ));
                        self_.detailText.setVisibility(View.VISIBLE);
                        self_.detailText.setText(contact.getInitials(self_));
                    }
                } else {
                    // An unknown caller shows the SIP display name and the default gravatar image,
                    // with the detail text hidden.
                    String remoteName = SipAddresses.displayName(address);
                    self_.nameText.setText(PhoneFormatter.format(remoteName));
                    self_.detailText.setVisibility(View.GONE);
                    self_.callerAvatar.setImageResource(R.drawable.default_gravitar);
                }
                self_.numberText.setText(PhoneFormatter.format(Contact.extractUser(address.asStringUriOnly())));

                AppUtils.logDebugDetail("CallIncomingActivity onResume", Contact.extractUser(self_.incomingCall.getRemoteAddress().asStringUriOnly()));

                self_.applyTextColors();

                // Only "answer" and "reject" trigger an action; null, empty or any other value
                // leaves the call ringing.
                String action = self_.action;
                if (action == null || action.equals("")) {
                    // do nothing
                } else {
                    switch (action) {
                        case "answer":
                            self_.answerCall();
                            break;
                        case "reject":
                            self_.declineCall();
                            break;
                    }
                }

                // Prefers the contact's formatted name and falls back to the formatted user part
                // of the remote address.
                String incomingCalllogAddress = "";
                if (contact != null && contact.getFormattedName(self_) != null) {
                    incomingCalllogAddress = contact.getFormattedName(self_);
                } else {
                    incomingCalllogAddress = PhoneFormatter.format(Contact.extractUser(address.asStringUriOnly()));
                }

                self_.updateQueueStatus();
                break;

            case 18:
            {
                // Passes the service-ready notice on to the incoming-call activity.
                CallIncomingActivity self = ( ( CallWaitThread )payload ).activity;

                self.onServiceReady();
                break;
            }

            default:
            {
                // Runs for any kind above 18: the phone went off hook, so callGsmOn is cleared and
                // then each call longer than 5 seconds is paused unless
                // LinphoneService.pauseSuppressed is set.
                AppUtils.logInfoDetail("PhoneStateChangedReceiver", "TelephonyManager.EXTRA_STATE_OFFHOOK ");
                CallManager.getInstance().callGsmOn = false;
                AppUtils.logInfoDetail("PhoneStateChangedReceiver", "LinphoneManager.getInstance().setCallGsmON(false) ");
                Core lc = CallManager.getCore();
                if (lc != null) {
                    AppUtils.logInfoDetail("PhoneStateChangedReceiver", "LinphoneManager lc != null ");
                }
                // The call array is fetched again on every pass; with durations 3 and 12, only the
                // 12-second call is paused.
                if (lc != null && lc.getCalls().length > 0) {
                    for (; index < lc.getCalls().length; index++) {
                        Call call1 = lc.getCalls()[index];
                        int duration = call1.getDuration();
                        AppUtils.logDebugDetail("PhoneStateChangedReceiver", "duration" + call1.getDuration() + "::number::" + call1.getRemoteAddress());
                        if (duration > 5 && !LinphoneService.pauseSuppressed) {
                            AppUtils.logDebugDetail("PhoneStateChangedReceiver", "All calls paused (manager hold r 5 equest?)");
                            call1.pause();
                        }
                        else {
                            AppUtils.logDebugDetail("PhoneStateChangedReceiver", "Only calls <5s, skipping pause here. ");
                        }
                    }
                }
            }
        }
    }
}
