/*
 * One class whose instances take on unrelated roles, chosen by the constructor that fills the
 * untyped slots d, e and g: a media session holder, an object pool over a factory and resetter, a
 * size source for an extended floating action button, an AES-CMAC parameter builder, a
 * crash-report continuation, a stream encoder, a database helper provider, and text forms of a
 * deep link request or solver row. Each method casts the slots to the types its role expects, so
 * it only works on an instance built for that role. For CMAC parameters, the no-argument
 * constructor comes first, then i and j set the sizes, then d builds the result.
 */
package android.support.v4.media.session;

import aescmac.CmacParameters;
import aescmac.Variant;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat$MediaBrowserImplApi21$$ExternalSyntheticThrowCCEIfNotNull0;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.media.session.MediaButtonReceiver;

import checks.NullChecks;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import controller.SessionController;

import crashlytics.CrashController;
import crashlytics.CrashTask;

import encoders.Encoder;
import encoders.EncodingException;
import encoders.ObjectEncoder;

import encoding.StreamEncoder;

import fab.SizeSpec;

import factory.InstanceFactory;

import factorypool.ObjectFactory;
import factorypool.Poolable;
import factorypool.Resetter;

import inject.InstanceProvider;

import persistence.DatabaseHelper;

import pool.ObjectPool;

import reporting.ReportCoordinator;

import settings.AppSettings;

import solver.SolverRow;
import solver.Variable;

import app.crypto.keys.StringBuilders;

import tasks.BaseTask;
import tasks.ResultContinuation;
import tasks.TaskImpl;

import taskutil.TaskUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class v_2 implements ObjectPool, InstanceFactory, SizeSpec, ResultContinuation, com.google.gson.internal.m_2 {
    /**
     * Width in pixels for 320 dp, computed by the first Context constructor and then shared by
     * every instance; zero means not yet computed, e.g. at density 2.0 it becomes (int)(640 + 0.5)
     * = 640.
     */
    public static int k;
    // Selects which of the shared roles this instance plays (used by toString).
    public int b;
    /**
     * d, e and g hold whatever the chosen role needs, and each method casts them back to that
     * role's types.
     */
    public Object d;
    public Object e;
    public Object g;

    /**
     * Stores the slots in d, e, g order; the Intent constructor uses this with selector 2 so
     * toString prints the uri, action and mime type.
     */
    public v_2(Object d, Object e, Object g, int b) {
        this.b = b;
        this.d = d;
        this.e = e;
        this.g = g;
    }

    /**
     * Same as the four-argument form but takes the g slot first.
     */
    public v_2(Object g, Object d, Object e, int b, int fieldOrder) {
        this.b = b;
        this.g = g;
        this.d = d;
        this.e = e;
    }

    /**
     * Selector 1 picks the solver-row text form in toString; the two rows go into g and e.
     */
    public v_2(SolverRow g, SolverRow e) {
        b = 1;
        this.g = g;
        this.e = e;
    }

    public v_2(int i) {
        this();
    }

    public v_2(Intent intent) {
        this(intent.getData(), intent.getAction(), intent.getType(), 2);
    }

    /**
     * Starts a CMAC parameter builder: key and tag sizes stay null, so d() throws until i and j
     * are called, and the variant is preset to DEFAULT; selector 6 falls through to the default
     * toString.
     */
    public v_2() {
        b = 6;
        d = null;
        e = null;
        g = Variant.DEFAULT;
    }

    public v_2(Context context, Object o) {
        this(context, 0);
    }

    public v_2(Context context, int i) {
        this(context);
    }

    /**
     * Finds the app's own media button receiver, wraps it in a broadcast PendingIntent, and
     * creates the session object in d and a controller in e. new Handler() needs a Looper on the
     * calling thread.
     */
    public v_2(Context context) {
        b = 0;
        g = new ArrayList<>();
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (TextUtils.isEmpty("MediaPlayerService")) {
            throw new IllegalArgumentException("tag must not be null or empty");
        }
        int ignored = MediaButtonReceiver.a;
        Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
        // Limiting the query to this package keeps receivers of other apps out of the count.
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        int size = list.size();
        PendingIntent pendingIntent = null;
        ComponentName name;
        // Only a single matching media button receiver is accepted.
        if (size == 1) {
            ResolveInfo info = list.get(0);
            ActivityInfo activityInfo;
            name = new ComponentName((activityInfo = info.activityInfo).packageName, activityInfo.name);
        } else {
            // With zero matches there is no warning here, only the general one below.
            if (list.size() > 1) {
                Log.w("MediaButtonReceiver",
                        "More than one BroadcastReceiver that handles android.intent.action.MEDIA_BUTTON was found, returning null.");
            }
            name = null;
        }
        if (name == null) {
            Log.w("MediaSessionCompat", "Couldn't find a unique registered media button receiver in the given context.");
        }
        if (name != null) {
            Intent buttonIntent = new Intent("android.intent.action.MEDIA_BUTTON");
            buttonIntent.setComponent(name);
            // When no unique receiver was found, pendingIntent stays null and is passed on as
            // null.
            pendingIntent = PendingIntent.getBroadcast(context, 0, buttonIntent, 0);
        }
        d = new u_2(context);
        m_2 callback = new m_2(0);
        ((r_2) d).b(callback, new Handler());
        ((r_2) d).c(pendingIntent);
        e = new SessionController(context, this);
        // k is computed once, on the first construction that sees it at zero.
        if (k == 0) {
            k = (int) (TypedValue.applyDimension(1, 320.0F, context.getResources().getDisplayMetrics()) + 0.5F);
        }
    }

    /**
     * Gives the bundle this class's loader so parcelables inside it can be unmarshalled; a null
     * bundle is ignored.
     */
    public static void g(Bundle bundle) {
        if (bundle != null) {
            bundle.setClassLoader(v_2.class.getClassLoader());
        }
    }

    /**
     * Extrapolates the playback position to now, only for states 3, 4 and 5 (playing, fast
     * forwarding, rewinding) with a known position and a positive update time; otherwise the same
     * object comes back. Example: position 10000 ms, speed 1.0, updated 2000 ms ago gives 12000,
     * clamped to 11000 if the metadata duration is 11000.
     */
    public static PlaybackStateCompat h(PlaybackStateCompat state, MediaMetadataCompat metadata) {
        if (state != null) {
            long position = state.d;
            long duration = -1L;
            if (position != -1L) {
                int playState = state.b;
                if (playState == 3 || playState == 4 || playState == 5) {
                    long updateTime = state.q;
                    if (updateTime > 0L) {
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // Speed times elapsed milliseconds plus the last position, truncated to
                        // long; speed -2.0 from 1000 ms over 1000 ms gives -1000, which the clamp
                        // turns into 0.
                        long advanced = (long) (state.g * (elapsedRealtime - updateTime)) + position;
                        if (metadata != null) {
                            BaseBundle bundle = metadata.b;
                            if (bundle.containsKey("android.media.metadata.DURATION")) {
                                // Without a duration key, duration stays -1 and only the lower
                                // bound of zero applies.
                                duration = bundle.getLong("android.media.metadata.DURATION", 0L);
                            }
                        }
                        // Clamp the advanced position to [0, duration].
                        long newPosition = duration >= 0L && advanced > duration ? duration : advanced < 0L ? 0L : advanced;
                        // Custom actions are copied into a fresh list so the new state does not
                        // share the old state's list.
                        ArrayList list = new ArrayList<>();
                        ArrayList customActions = state.r;
                        if (customActions != null) {
                            list.addAll(customActions);
                        }
                        long activeItemId = state.t;
                        Bundle extras = state.u;
                        int currentState = state.b;
                        long bufferedPosition = state.e;
                        float speed = state.g;
                        long actions = state.k;
                        int errorCode = state.n;
                        CharSequence errorMessage = state.p;
                        return new PlaybackStateCompat(currentState, newPosition, bufferedPosition, speed, actions, errorCode,
                                errorMessage, elapsedRealtime, list, activeItemId, extras);
                    }
                }
            }
        }
        return state;
    }

    @Override
    public final boolean release(Object o) {
        if (o instanceof Poolable) {
            ((Poolable) o).getVerifier().released = true;
        }
        ((Resetter) e).reset(o);
        return ((ObjectPool) g).release(o);
    }

    @Override
    public final Object acquire() {
        Object o = ((ObjectPool) g).acquire();
        if (o == null) {
            o = ((ObjectFactory) d).create();
            if (Log.isLoggable("FactoryPools", 2)) {
                Log.v("FactoryPools", "Created new " + String.valueOf(o.getClass()));
            }
        }
        if (o instanceof Poolable) {
            ((Poolable) o).getVerifier().released = false;
        }
        return o;
    }

    @Override
    public final ViewGroup.LayoutParams createLayoutParams() {
        ExtendedFloatingActionButton button = (ExtendedFloatingActionButton) this.g;
        int width;
        int height;
        if (button.Q == 0) {
            width = -2;
        } else {
            width = button.Q;
        }
        if (button.R_3 == 0) {
            height = -2;
        } else {
            height = button.R_3;
        }
        return new ViewGroup.LayoutParams(width, height);
    }

    /**
     * Needs key size, tag size and variant all set; the first missing one decides the exception
     * message.
     */
    public final CmacParameters d() throws GeneralSecurityException {
        Integer keySize = (Integer) this.d;
        if (keySize == null) {
            throw new GeneralSecurityException("key size not set");
        }
        if ((Integer) e == null) {
            throw new GeneralSecurityException("tag size not set");
        }
        if ((Variant) g == null) {
            throw new GeneralSecurityException("variant not set");
        }
        return new CmacParameters(keySize, (Integer) e, (Variant) g);
    }

    @Override
    public final TaskImpl then(Object o) {
        AppSettings settings = (AppSettings) o;
        String noSession = null;
        TaskImpl task;
        if (settings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null);
            task = TaskUtils.forResult(null);
        } else {
            BaseTask[] tasks = new BaseTask[2];
            tasks[0] = CrashController.logEvents(((CrashTask) this.g).controller);
            CrashTask crashTask = (CrashTask) this.g;
            ReportCoordinator coordinator = crashTask.controller.reportCoordinator;
            Executor executor = (Executor) this.d;
            tasks[1] = coordinator.sendReports(crashTask.onDemand ? (String) e : noSession, executor);
            task = TaskUtils.whenAll(Arrays.asList(tasks));
        }
        return task;
    }

    /**
     * Looks up the encoder by the object's exact runtime class in the map held in d, so a subclass
     * needs its own entry; a null object writes nothing, and an unknown class throws
     * EncodingException.
     */
    public final void f(Object o, ByteArrayOutputStream stream) throws IOException {
        Map encoders;
        StreamEncoder streamEncoder = new StreamEncoder(stream, encoders = (Map) this.d, (Map) e, (ObjectEncoder) g);
        if (o != null) {
            Encoder encoder = (ObjectEncoder) encoders.get(o.getClass());
            if (encoder == null) {
                throw new EncodingException("No encoder for " + String.valueOf(o.getClass()));
            }
            encoder.encode(o, streamEncoder);
        }
    }

    @Override
    public final Object get() {
        Context context = (Context) ((InstanceProvider) d).get();
        String name = (String) ((InstanceProvider) e).get();
        int intValue = (Integer) ((InstanceProvider) g).get();
        return new DatabaseHelper(intValue, context, name);
    }

    @Override
    public final int getHeight() {
        Object g = this.g;
        if (((ExtendedFloatingActionButton) g).R_3 == -1) {
            return ((SizeSpec) d).getHeight();
        }
        if (((ExtendedFloatingActionButton) g).R_3 != 0 && ((ExtendedFloatingActionButton) g).R_3 != -2) {
            return ((ExtendedFloatingActionButton) g).R_3;
        }
        return ((SizeSpec) e).getHeight();
    }

    @Override
    public final int getPaddingEnd() {
        return ((ExtendedFloatingActionButton) g).K;
    }

    @Override
    public final int getPaddingStart() {
        return ((ExtendedFloatingActionButton) g).J;
    }

    @Override
    public final int getWidth() {
        Object g = this.g;
        if (((ExtendedFloatingActionButton) g).Q == -1) {
            return ((SizeSpec) d).getWidth();
        }
        if (((ExtendedFloatingActionButton) g).Q != 0 && ((ExtendedFloatingActionButton) g).Q != -2) {
            return ((ExtendedFloatingActionButton) g).Q;
        }
        return ((SizeSpec) e).getWidth();
    }

    /**
     * Size is in bytes and only 16 or 32 pass; the message reports bits, e.g. 24 gives "Invalid
     * key size 192".
     */
    public final void i(int keySize) throws InvalidAlgorithmParameterException {
        if (keySize != 16 && keySize != 32) {
            throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 128-bit and 256-bit AES keys are supported",
                    Integer.valueOf(keySize * 8)));
        }
        d = keySize;
    }

    /**
     * Tag sizes from 10 to 16 bytes inclusive pass; 8 or 17 throw.
     */
    public final void j(int tagSize) throws GeneralSecurityException {
        if (tagSize < 10 || 16 < tagSize) {
            throw new GeneralSecurityException(StringBuilders.concat("Invalid tag size for AesCmacParameters: ", tagSize));
        }
        e = tagSize;
    }

    @Override
    public final Object r() {
        MediaBrowserCompat$MediaBrowserImplApi21$$ExternalSyntheticThrowCCEIfNotNull0.m(d);
        throw null;
    }

    @Override
    public final String toString() {
        switch (b) {
            case 1:
                {
                    Variable variable = (Variable) this.d;
                    String s = "[ ";
                    if (variable != null) {
                        for (int i = 0; i < 9; i++) {
                            s = StringBuilders.startBuilder(s).append(((Variable) this.d).strengths[i]).append(" ").toString();
                        }
                    }
                    return StringBuilders.concatBuilder(s, "] ").append((Variable) this.d).toString();
                }
            case 2:
                {
                    StringBuilder builder = new StringBuilder("NavDeepLinkRequest{");
                    if ((Uri) this.d != null) {
                        builder.append(" uri=");
                        builder.append(String.valueOf((Uri) this.d));
                    }
                    if ((String) e != null) {
                        builder.append(" action=");
                        builder.append((String) e);
                    }
                    if ((String) g != null) {
                        builder.append(" mimetype=");
                        builder.append((String) g);
                    }
                    String s = builder.append(" }").toString();
                    NullChecks.checkExpressionValue(s, "sb.toString()");
                    return s;
                }
            default:
                return super.toString();
        }
    }
}
