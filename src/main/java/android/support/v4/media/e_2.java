package android.support.v4.media;

import kotlin.jvm.internal.Intrinsics;

import layout.ClickListener2;
import layout.LayoutListener;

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

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.MutableLiveData;

import rows.RowClickListener;
import rows.SpinnerSelectListener;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import presence.CallbackFragment;
import presence.SupportCallbackFragment;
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

import mediasession.MediaSessionHelper;

import com.android.volley.Request;
import fonts.Resource;
import typefaces.FontResultCallback;
import consumers.ResultConsumer;
import tasks.Task;
import tasks.ReportResult;
import com.google.android.gms.tasks.Tasks;
import reports.ReportScheduler;
import crashes.CrashReport;
import messaging.PopupMenuItemListener;
import messaging.PushIntent;
import messaging.PopupRequest;
import messaging.TaskExecutors;
import messaging.CountDownListener;
import behaviors.HeaderScrollBehavior;
import attachers.ViewAttacher;
import executors.AsyncExecutor;
import runnables.LayoutRunnable;
import io.socket.engineio.parser.Packet;
import io.socket.emitter.Emitter;
import app.api.ApiClient;

import com.android.volley.Response.ErrorListener;
import responses.ConnectionUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.linphone.core.Call;

/**
 * One Runnable that multiplexes unrelated deferred actions; caseId selects the branch, and target,
 * payload and holder are cast to whatever types that branch expects, so a mismatched constructor
 * argument fails only with a ClassCastException when run() executes.
 */
public final class e_2 implements Runnable {
    public int caseId;
    public final Object target;
    public final Object payload;
    public final Object holder;

    /**
     * Fixes caseId at 11, so holder is the ReportScheduler, target the CrashReport and payload the
     * ReportResult, matching the casts in that branch.
     */
    public e_2(ReportScheduler scheduler, CrashReport report, ReportResult result) {
        this(scheduler, report, result, 11);
    }

    /**
     * Argument order here is holder first; the five-argument constructor takes target first.
     * Swapping the two constructors silently reassigns roles.
     */
    public e_2(Object holder, Object target, Object payload, int caseId) {
        this.caseId = caseId;
        this.holder = holder;
        this.target = target;
        this.payload = payload;
    }

    /**
     * The last int is ignored; only the parameter order distinguishes this constructor from the
     * four-argument one.
     */
    public e_2(Object target, Object payload, Object holder, int caseId, int unused) {
        this.caseId = caseId;
        this.target = target;
        this.payload = payload;
        this.holder = holder;
    }

    /**
     * Only this constructor rejects a null target, checked before any field is assigned; the other
     * constructors accept null and defer failure to run().
     */
    public e_2(RowClickListener target, SpinnerSelectListener payload, MediaSessionHelper holder) {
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
                if (j_2.b) {
                    StringBuilder sb = new StringBuilder("MediaServiceConnection.onServiceConnected name=");
                    sb.append(component);
                    sb.append(" binder=");
                    sb.append(binder);
                    Log.d("MediaBrowserCompat", sb.toString());
                    MediaBrowserCompat$MediaBrowserImplApi21$$ExternalSyntheticThrowCCEIfNotNull0.m(this.holder);
                    throw null;
                }
                // This path always throws, whether or not the debug flag is set; the flag only
                // decides whether the connection is logged first.
                MediaBrowserCompat$MediaBrowserImplApi21$$ExternalSyntheticThrowCCEIfNotNull0.m(this.holder);
                throw null;
            case 1:
                Resource resource = (Resource) this.target;
                Typeface typeface = (Typeface) this.payload;
                FontResultCallback fontResultCallback = (FontResultCallback) resource.callback;
                if (fontResultCallback != null) {
                    fontResultCallback.onFontRetrieved(typeface);
                    return;
                }
                return;
            case 2:
                ((ResultConsumer) this.target).accept(this.payload);
                return;
            case 3:
                Callable callable = (Callable) this.target;
                Object obj = null;
                try {
                    obj = callable.call();
                } catch (Exception unused) {
                }
                ResultConsumer consumer = (ResultConsumer) this.payload;
                ((Handler) this.holder).post(new e_2(this, consumer, obj, 2));
                return;
            case 4:
                ((RowClickListener) this.target).handle((SpinnerSelectListener) this.payload, (MediaSessionHelper) this.holder);
                return;
            case 5:
                // A request cancelled after its response was parsed is finished with a distinct
                // marker, and neither listener is called.
                if (((Request) this.target).isCanceled()) {
                    ((Request) this.target).finish("canceled-at-delivery");
                } else {
                    Response response = (Response) this.payload;
                    if ((VolleyError) response.error == null) {
                        Request request = (Request) this.target;
                        String result = (String) response.result;
                        ConnectionUtils listener;
                        // The listener is read under its lock and invoked outside it, so the
                        // callback never runs while holding the request's lock.
                        synchronized (request.responseLock) {
                            listener = request.responseListener;
                        }
                        if (listener != null) {
                            listener.onResponse(result);
                        }
                    } else {
                        Request request = (Request) this.target;
                        VolleyError error = (VolleyError) response.error;
                        ErrorListener errorListener;
                        synchronized (request.errorLock) {
                            errorListener = request.errorListener;
                        }
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                    }
                    // An intermediate response leaves the request open for a later delivery; only
                    // a final one finishes it. The optional runnable in holder runs after either.
                    if (((Response) this.payload).intermediate) {
                        ((Request) this.target).addMarker("intermediate-response");
                    } else {
                        ((Request) this.target).finish("done");
                    }
                    Runnable runnable = (Runnable) this.holder;
                    if (runnable != null) {
                        runnable.run();
                        return;
                    }
                    return;
                }
                return;
            case 6:
                PushIntent pushIntent = (PushIntent) this.payload;
                Intent intent = pushIntent.intent;
                String stringExtra = intent.getStringExtra("google.message_id");
                Task task;
                // The message id is taken from "google.message_id", falling back to "message_id".
                // When both are empty or absent, an already completed task is used, so the latch
                // is still counted down without sending anything.
                if (TextUtils.isEmpty(stringExtra == null ? intent.getStringExtra("message_id") : stringExtra)) {
                    task = Tasks.forResult(null);
                } else {
                    Bundle data = new Bundle();
                    messageId = pushIntent.intent.getStringExtra("google.message_id");
                    data.putString("google.message_id",
                            messageId == null ? pushIntent.intent.getStringExtra("message_id") : messageId);
                    productId = null;
                    // The product id is copied only when the extra is present, so a missing extra
                    // is not sent as 0.
                    if (pushIntent.intent.hasExtra("google.product_id")) {
                        productId = pushIntent.intent.getIntExtra("google.product_id", 0);
                    }
                    if (productId != null) {
                        data.putInt("google.product_id", productId);
                    }
                    Context context = (Context) this.target;
                    data.putBoolean("supports_message_handled", true);
                    PopupMenuItemListener client = PopupMenuItemListener.getInstance(context);
                    int requestId;
                    // Request ids are taken under the client's monitor so concurrent callers never
                    // share one.
                    synchronized (client) {
                        requestId = client.nextRequestId++;
                    }
                    task = client.sendRequest(new PopupRequest(requestId, 2, data, 0));
                }
                CountDownLatch countDownLatch = (CountDownLatch) this.holder;
                // The latch is released on completion of either task, letting a waiting caller
                // block until the message is acknowledged or skipped.
                task.addListener(TaskExecutors.DIRECT_EXECUTOR, new CountDownListener(0, countDownLatch));
                return;
            case 7:
                // Replays lifecycle callbacks up to the level the fragment already reached, in
                // ascending order. Level 1 passes only the saved sub-bundle for payload's key, or
                // null when there is no saved state.
                if (((CallbackFragment) this.holder).level > 0) {
                    LifecycleCallback lifecycleCallback = (LifecycleCallback) this.target;
                    Bundle bundle = ((CallbackFragment) this.holder).savedState;
                    lifecycleCallback.onCreate(bundle != null ? bundle.getBundle((String) this.payload) : null);
                }
                if (((CallbackFragment) this.holder).level >= 2) {
                    ((LifecycleCallback) this.target).onStart();
                }
                if (((CallbackFragment) this.holder).level >= 3) {
                    ((LifecycleCallback) this.target).onResume();
                }
                if (((CallbackFragment) this.holder).level >= 4) {
                    ((LifecycleCallback) this.target).onStop();
                }
                if (((CallbackFragment) this.holder).level >= 5) {
                    ((LifecycleCallback) this.target).onDestroy();
                    return;
                }
                return;
            case 8:
                // Same replay as the previous branch, for the support fragment type.
                if (((SupportCallbackFragment) this.holder).level > 0) {
                    LifecycleCallback lifecycleCallback2 = (LifecycleCallback) this.target;
                    Bundle bundle2 = ((SupportCallbackFragment) this.holder).savedState;
                    lifecycleCallback2.onCreate(bundle2 != null ? bundle2.getBundle((String) this.payload) : null);
                }
                if (((SupportCallbackFragment) this.holder).level >= 2) {
                    ((LifecycleCallback) this.target).onStart();
                }
                if (((SupportCallbackFragment) this.holder).level >= 3) {
                    ((LifecycleCallback) this.target).onResume();
                }
                if (((SupportCallbackFragment) this.holder).level >= 4) {
                    ((LifecycleCallback) this.target).onStop();
                }
                if (((SupportCallbackFragment) this.holder).level >= 5) {
                    ((LifecycleCallback) this.target).onDestroy();
                    return;
                }
                return;
            case 9:
                if (((View) this.payload) != null && ((HeaderScrollBehavior) this.holder).scroller != null) {
                    // While the scroller is still animating, the app bar is moved to the current
                    // offset and this same task is reposted for the next frame; once it stops, the
                    // bar is settled in a final pass.
                    if (((HeaderScrollBehavior) this.holder).scroller.computeScrollOffset()) {
                        ((HeaderScrollBehavior) this.holder).scrollAppBar((CoordinatorLayout) this.target, (View) this.payload, ((HeaderScrollBehavior) this.holder).scroller.getCurrY());
                        ((View) this.payload).postOnAnimation(this);
                        return;
                    }
                    HeaderScrollBehavior behavior = (HeaderScrollBehavior) this.holder;
                    CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
                    View view = (View) this.payload;
                    AppBarLayout.BaseBehavior behavior2 = (AppBarLayout.BaseBehavior) behavior;
                    behavior2.getClass();
                    AppBarLayout appBarLayout = (AppBarLayout) view;
                    behavior2.G(coordinatorLayout, appBarLayout);
                    if (appBarLayout.v) {
                        appBarLayout.f(appBarLayout.g(AppBarLayout.BaseBehavior.D(coordinatorLayout)));
                        return;
                    }
                    return;
                }
                return;
            case 10:
                ((ViewAttacher) this.holder).attach((View) this.target, (FrameLayout) this.payload);
                return;
            case 11:
                ((ReportScheduler) this.holder).sendReport((CrashReport) this.target, (ReportResult) this.payload);
                ((AtomicInteger) ((ReportScheduler) this.holder).counter.value).set(0);
                // The delay grows with the backoff exponent and is capped at one hour. With 1
                // report per minute, base 2 and exponent 3, the delay is 2^3 * 60000 = 480000 ms,
                // printed as "480.00".
                double pow = Math.min(3600000.0d, Math.pow(((ReportScheduler) this.holder).backoffBase, ((ReportScheduler) this.holder).nextExponent()) * (60000.0d / ((ReportScheduler) this.holder).reportsPerMinute));
                Locale locale = Locale.US;
                Object[] objArr = {Double.valueOf(pow / 1000.0d)};
                String format = String.format(locale, "%.2f", objArr);
                StringBuilder sb2 = new StringBuilder("Delay for: ");
                sb2.append(format);
                sb2.append(" s for report: ");
                sb2.append(((CrashReport) this.target).reportName);
                String sb3 = sb2.toString();
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", sb3, (Throwable) null);
                }
                try {
                    // Sleeping blocks the executing thread so reports are spaced out; an interrupt
                    // ends the wait early with no further handling.
                    Thread.sleep((long) pow);
                    return;
                } catch (InterruptedException unused2) {
                    return;
                }
            case 12:
                try {
                    // Network call on the current thread; the result is posted to the main looper.
                    // Any failure is only printed, and nothing is posted.
                    HashMap request = ApiClient.authenticateJwt(UserSession.instance.apiBaseUrl + "oauth2/acmeJs/", (String) this.target, new StackTraceCompressor(-1, 4), (String) this.payload, VolleyUtility.getUserAgent((Context) this.holder));
                    new Handler(Looper.getMainLooper()).post(new f_2(this, 29, request));
                    return;
                } catch (Exception e10) {
                    e10.printStackTrace();
                    return;
                }
            case 13:
                DialogStateViewModel dialogStateViewModel = ((ChatEventListener) ((ChatTaskRunner) this.holder).target).activity.chatDialogViewModel;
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
                binding.executePendingBindings();
                return;
            case 15:
                try {
                    HashMap request2 = ApiClient.authenticateJwt(UserSession.instance.apiBaseUrl + "oauth2/acmeJs/", (String) this.target, new StackTraceCompressor(-1, 4), (String) this.payload, VolleyUtility.getUserAgent(((IFrameFragment) this.holder).getContext()));
                    new Handler(Looper.getMainLooper()).post(new ChatTaskRunner(this, 9, request2));
                    return;
                } catch (Exception e11) {
                    e11.printStackTrace();
                    return;
                }
            case 16:
                try {
                    HashMap request3 = ApiClient.authenticateJwt(UserSession.instance.apiBaseUrl + "oauth2/acmeJs/", (String) this.target, new StackTraceCompressor(-1, 4), (String) this.payload, VolleyUtility.getUserAgent((MeetingActivity) this.holder));
                    new Handler(Looper.getMainLooper()).post(new ChatTaskRunner(this, 22, request3));
                    return;
                } catch (Exception e12) {
                    e12.printStackTrace();
                    return;
                }
            case 17:
                // Names present in the registry are dispatched directly; all others run
                // asynchronously.
                if (LayoutListener.registry.containsKey((String) this.target)) {
                    LayoutListener.dispatch((LayoutListener) this.holder, (String) this.target, (Object[]) this.payload);
                    return;
                }
                // A trailing ClickListener2 argument is split off as the completion callback, and
                // the remaining arguments are passed on. An empty array passes through unchanged
                // with no callback.
                Object[] objArr2 = (Object[]) this.payload;
                ClickListener2 clickListener2 = null;
                int length = objArr2.length - 1;
                if (objArr2.length > 0 && (objArr2[length] instanceof ClickListener2)) {
                    Object[] objArr3 = new Object[length];
                    for (int i10 = 0; i10 < length; i10++) {
                        objArr3[i10] = ((Object[]) this.payload)[i10];
                    }
                    Object obj2 = ((Object[]) this.payload)[length];
                    objArr2 = objArr3;
                    clickListener2 = (ClickListener2) obj2;
                }
                LayoutListener layoutListener = (LayoutListener) this.holder;
                String str3 = (String) this.target;
                layoutListener.getClass();
                AsyncExecutor.execute(new LayoutRunnable(layoutListener, str3, objArr2, (Object) clickListener2, 5));
                return;
            case 18:
                SocketTarget socketTarget = (SocketTarget) this.holder;
                String message = (String) this.target;
                Runnable callback = (Runnable) this.payload;
                Logger logger = SocketTarget.logger;
                socketTarget.sendPacket(new Packet("message", message), callback);
                return;
            case 19:
                SocketTarget socketTarget2 = (SocketTarget) this.holder;
                byte[] bytes = (byte[]) this.target;
                Runnable callback2 = (Runnable) this.payload;
                Logger logger2 = SocketTarget.logger;
                socketTarget2.sendPacket(new Packet("message", bytes), callback2);
                return;
            case 20:
                ((SocketTarget) this.target).once("upgrade", ((Emitter.Listener[]) this.payload)[0]);
                ((SocketTarget) this.target).once("upgradeError", ((Emitter.Listener[]) this.payload)[0]);
                return;
            case 21:
                // Same map update as the chat branch, on the socket view model.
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
                binding2.executePendingBindings();
                return;
            // Any caseId not listed, including values above 22, treats target as a call and
            // transfers it to the payload string.
            default:
                ((Call) this.target).transfer((String) this.payload);
                return;
        }
    }
}
