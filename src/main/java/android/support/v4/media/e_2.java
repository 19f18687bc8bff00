/*
 * Packs a deferred action into a Runnable: a constructor stores up to three objects and a case id,
 * and run() casts those objects to the types that case expects and carries it out. The cases cover
 * media service logging, font and Consumer callbacks, running a Callable and passing its result to
 * a Consumer through a Handler, starting WorkManager work, Volley response delivery, badge
 * positioning, dialog-state map updates, contact row binding, JWT authentication handed back to
 * the main looper, socket emits and message packets, and call transfer. Callers must pair each
 * case id with objects of the matching types, or run() fails on a cast.
 */
package android.support.v4.media;

import kotlin.jvm.internal.Intrinsics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;
import androidx.lifecycle.MutableLiveData;
import androidx.work.WorkerParameters;
import androidx.work.impl.Processor;
import androidx.work.impl.StartStopToken;

import com.google.android.material.badge.BadgeDrawable;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import app.chat.tasks.ChatEventListener;
import app.chat.tasks.ChatTaskRunner;
import app.events.SocketTarget;
import app.dispatch.DispatchTask;
import app.activity.listeners.SocketEventListener;
import app.call.listeners.StackTraceCompressor;
import app.callhistory.Contact;
import app.callhistory.UserSession;
import app.contacts.details.ChatRowBinding;
import app.adapters.ContactViewHolder2;
import app.answering.IFrameFragment;
import app.viewmodel.DialogStateViewModel;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import io.socket.client.Socket;
import io.socket.engineio.parser.Packet;
import io.socket.emitter.Emitter;
import app.api.ApiClient;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import org.linphone.core.Call;

public final class e_2 implements Runnable {
    /**
     * Selects the branch run() takes; any value with no case of its own falls to the call-transfer
     * branch.
     */
    public int caseId;
    /**
     * The roles of target, payload and holder differ per case, so each is read through the cast
     * its branch applies.
     */
    public final Object target;
    public final Object payload;
    public final Object holder;

    /**
     * Takes holder first; case 3 relies on this order when it builds its follow-up case 2 task.
     */
    public e_2(Object holder, Object target, Object payload, int caseId) {
        this.caseId = caseId;
        this.holder = holder;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Takes target first; the trailing int is never read and only sets this overload apart from
     * the one above.
     */
    public e_2(Object target, Object payload, Object holder, int caseId, int unused) {
        this.caseId = caseId;
        this.target = target;
        this.payload = payload;
        this.holder = holder;
    }

    /**
     * Always builds a case 4 task and rejects a null processor before anything is stored.
     */
    public e_2(Processor target, StartStopToken payload, WorkerParameters.RuntimeExtras holder) {
        this.caseId = 4;
        Intrinsics.checkNotNull(target, "processor");
        this.target = target;
        this.payload = payload;
        this.holder = holder;
    }

    @Override
    public final void run() {
        Integer productId;
        String messageId;
        switch (this.caseId) {
            case 0:
                ComponentName component = (ComponentName) this.target;
                IBinder binder = (IBinder) this.payload;
                // The connection details are logged only when the MediaBrowserCompat tag is
                // enabled at DEBUG level.
                if (Log.isLoggable("MediaBrowserCompat", Log.DEBUG)) {
                    StringBuilder sb = new StringBuilder("MediaServiceConnection.onServiceConnected name=");
                    sb.append(component);
                    sb.append(" binder=");
                    sb.append(binder);
                    Log.d("MediaBrowserCompat", sb.toString());
                    if (this.holder != null) throw new ClassCastException();
                    throw null;
                }
                if (this.holder != null) throw new ClassCastException();
                throw null;
            case 1:
                Typeface typeface = (Typeface) this.payload;
                ResourcesCompat.FontCallback fontResultCallback = (ResourcesCompat.FontCallback) this.target;
                // A null callback is allowed, and the retrieved typeface is then simply dropped.
                if (fontResultCallback != null) {
                    fontResultCallback.onFontRetrieved(typeface);
                    return;
                }
                return;
            case 2:
                ((Consumer) this.target).accept(this.payload);
                return;
            case 3:
                Callable callable = (Callable) this.target;
                Object obj = null;
                // Any exception from the Callable is swallowed, so the consumer then receives
                // null.
                try {
                    obj = callable.call();
                } catch (Exception unused) {
                }
                Consumer consumer = (Consumer) this.payload;
                ((Handler) this.holder).post(new e_2(this, consumer, obj, 2));
                return;
            case 4:
                ((Processor) this.target).startWork((StartStopToken) this.payload, (WorkerParameters.RuntimeExtras) this.holder);
                return;
            case 5:
                // Volley's response delivery: the served ExecutorDelivery runs these steps (a request
                // cancelled after parsing is finished as "canceled-at-delivery", neither listener is
                // called; else the listener or error listener, then "done" or an intermediate marker,
                // then the optional runnable in holder).
                new ExecutorDelivery(Runnable::run).postResponse((Request) this.target, (Response) this.payload, (Runnable) this.holder);
                return;
            case 10:
                ((BadgeDrawable) this.holder).updateBadgeCoordinates((View) this.target, (FrameLayout) this.payload);
                return;
            case 13:
                // The view model is reached through the runner's listener and its activity; if it
                // has not been set, the update is skipped.
                DialogStateViewModel dialogStateViewModel = ((ChatEventListener) ((ChatTaskRunner) this.holder).target).activity.messageViewModel;
                if (dialogStateViewModel != null) {
                    String str = (String) this.target;
                    String str2 = (String) this.payload;
                    dialogStateViewModel.getClass();
                    // A null key or value leaves the map untouched. Otherwise, the map is created
                    // when absent and republished through postValue so observers see the change.
                    if (!(str == null || str2 == null)) {
                        MutableLiveData i_2 = dialogStateViewModel.dialogVisible;
                        HashMap hashMap = (HashMap) i_2.getValue();
                        if (hashMap == null) {
                            hashMap = new HashMap();
                        }
                        hashMap.put(str, str2);
                        i_2.postValue(hashMap);
                        return;
                    }
                    return;
                }
                return;
            case 14:
                ContactViewHolder2 contactViewHolder2 = (ContactViewHolder2) this.target;
                Contact contact = (Contact) this.payload;
                ChatRowBinding binding = contactViewHolder2.binding;
                binding.bindContact(contact);
                // Forces the pending binding to apply now, so the row shows the new contact right
                // away instead of on the next frame.
                binding.executePendingBindings();
                return;
            case 15:
                try {
                    // Sends the two strings together with a user agent taken from the fragment's
                    // context to the oauth2/acmeJs/ path under the session's API base URL, then
                    // posts the resulting map to the main looper under runner code 9.
                    HashMap request2 = ApiClient.authenticateJwt(UserSession.instance.apiBaseUrl + "oauth2/acmeJs/", (String) this.target, new StackTraceCompressor(-1, 4), (String) this.payload, VolleyUtility.getUserAgent(((IFrameFragment) this.holder).getContext()));
                    new Handler(Looper.getMainLooper()).post(new ChatTaskRunner(this, 9, request2));
                    return;
                } catch (Exception e11) {
                    e11.printStackTrace();
                    return;
                }
            case 16:
                try {
                    // Does the same request as case 15, but takes the user agent from the meeting
                    // activity and uses runner code 22.
                    HashMap request3 = ApiClient.authenticateJwt(UserSession.instance.apiBaseUrl + "oauth2/acmeJs/", (String) this.target, new StackTraceCompressor(-1, 4), (String) this.payload, VolleyUtility.getUserAgent((MeetingActivity) this.holder));
                    new Handler(Looper.getMainLooper()).post(new ChatTaskRunner(this, 22, request3));
                    return;
                } catch (Exception e12) {
                    e12.printStackTrace();
                    // Unlike case 15, a failure still posts a follow-up, carrying an empty map, so
                    // the main-thread step always runs.
                    new Handler(Looper.getMainLooper()).post(new ChatTaskRunner(this, 22, new HashMap()));
                    return;
                }
            case 17:
                // socket.io's emit: the served Socket does the same on its event thread (reserved
                // names dispatched locally, a trailing Ack split off as the completion callback).
                ((Socket) this.holder).emit((String) this.target, (Object[]) this.payload);
                return;
            case 18:
                SocketTarget socketTarget = (SocketTarget) this.holder;
                String message = (String) this.target;
                Runnable callback = (Runnable) this.payload;
                Logger logger = SocketTarget.logger;
                // Wraps the string in a text "message" packet; the callback is handed on with the
                // packet.
                socketTarget.sendPacket(new Packet("message", message), callback);
                return;
            case 19:
                SocketTarget socketTarget2 = (SocketTarget) this.holder;
                byte[] bytes = (byte[]) this.target;
                Runnable callback2 = (Runnable) this.payload;
                Logger logger2 = SocketTarget.logger;
                // Case 19 matches case 18 but carries raw bytes as a binary "message" packet.
                socketTarget2.sendPacket(new Packet("message", bytes), callback2);
                return;
            case 20:
                ((SocketTarget) this.target).once("upgrade", ((Emitter.Listener[]) this.payload)[0]);
                ((SocketTarget) this.target).once("upgradeError", ((Emitter.Listener[]) this.payload)[0]);
                return;
            case 21:
                // Applies the same null-guarded dialog map update as case 13, but reaches the view
                // model through the dispatch task's sink and activity.
                DialogStateViewModel dialogStateViewModel2 = ((SocketEventListener) ((DispatchTask) this.holder).sink).activity.dialogState;
                if (dialogStateViewModel2 != null) {
                    String str4 = (String) this.target;
                    String str5 = (String) this.payload;
                    dialogStateViewModel2.getClass();
                    if (!(str4 == null || str5 == null)) {
                        MutableLiveData i_22 = dialogStateViewModel2.dialogVisible;
                        HashMap hashMap2 = (HashMap) i_22.getValue();
                        if (hashMap2 == null) {
                            hashMap2 = new HashMap();
                        }
                        hashMap2.put(str4, str5);
                        i_22.postValue(hashMap2);
                        return;
                    }
                    return;
                }
                return;
            case 22:
                ContactViewHolder2 contactViewHolder22 = (ContactViewHolder2) this.target;
                Contact contact2 = (Contact) this.payload;
                ChatRowBinding binding2 = contactViewHolder22.binding;
                binding2.bindContact(contact2);
                // Case 22 duplicates case 14: it binds the contact and then flushes the binding
                // immediately.
                binding2.executePendingBindings();
                return;
            default:
                ((Call) this.target).transfer((String) this.payload);
                return;
        }
    }
}
