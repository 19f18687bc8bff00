package app.call.listeners;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Selection;
import android.view.inputmethod.InputConnection;

import com.lanralin.snapmobileandroid.objects.ItemCallback;
import com.lanralin.snapmobileandroid.utilities.Callback;
import com.lanralin.snapmobileandroid.utilities.Listener;

import org.linphone.LinphoneService;
import org.linphone.core.Address;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.MediaEncryption;


import app.logging.AppUtils;
import app.network.NetworkUtils;
import app.recording.RecordFileResolver;

public class CallManager implements l.z_2, G6.E_2, Listener, Callback, ItemCallback, z1.d_2 {
    public static CallManager sInstance;

    @Override
    public Bitmap d(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public Bitmap b(int width, int height, Bitmap.Config cfg) {
        return Bitmap.createBitmap(width, height, cfg);
    }

    @Override
    public void a(Bitmap bitmap) {
        bitmap.recycle();
    }

    @Override
    public void e(int level) {
    }

    @Override
    public boolean g(l.o_2 menu) {
        return false;
    }

    @Override
    public void c(l.o_2 menu, boolean allMenusAreClosing) {
    }

    @Override
    public void f() {
    }

    @Override
    public void j(q1.j_2 event, int type) {
    }

    @Override
    public void s(q1.p_2 source, int position, Object data) {
    }

    /**
     * Maps a credential DOM exception type to its exception; unknown types fall back to Z.f_2.
     */
    public Z.g_2 mapCredentialException(String type, String message) {
        try {
        // Matching compares the full prefixed type string, so a bare suffix such as
        // TYPE_ABORT_ERROR alone falls through to the fallback.
        int staticValue = b0.c_2.a;
        b0.d_2 facade = new b0.d_2(new a0.m_2(), null);
        if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ABORT_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2(), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_CONSTRAINT_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.b_2(), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_CLONE_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2("androidx.credentials.TYPE_DATA_CLONE_ERROR"), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.c_2(), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ENCODING_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.e_2(), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_HIERARCHY_REQUEST_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2("androidx.credentials.TYPE_HIERARCHY_REQUEST_ERROR"), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_IN_USE_ATTRIBUTE_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2("androidx.credentials.TYPE_IN_USE_ATTRIBUTE_ERROR"), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_CHARACTER_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2("androidx.credentials.TYPE_INVALID_CHARACTER_ERROR"), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_MODIFICATION_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2("androidx.credentials.TYPE_INVALID_MODIFICATION_ERROR"), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_NODE_TYPE_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2("androidx.credentials.TYPE_INVALID_NODE_TYPE_ERROR"), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_STATE_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.f_2(), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NAMESPACE_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2("androidx.credentials.TYPE_NAMESPACE_ERROR"), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NETWORK_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.g_2(), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NO_MODIFICATION_ALLOWED_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2("androidx.credentials.TYPE_NO_MODIFICATION_ALLOWED_ERROR"), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_ALLOWED_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.h_2(), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_FOUND_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2("androidx.credentials.TYPE_NOT_FOUND_ERROR"), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_READABLE_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.i_2(), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_SUPPORTED_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.j_2(), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPERATION_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2("androidx.credentials.TYPE_OPERATION_ERROR"), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPT_OUT_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2("androidx.credentials.TYPE_OPT_OUT_ERROR"), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2("androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR"), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_READ_ONLY_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2("androidx.credentials.TYPE_READ_ONLY_ERROR"), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SECURITY_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.k_2(), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SYNTAX_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2("androidx.credentials.TYPE_SYNTAX_ERROR"), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TIMEOUT_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.l_2(), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2("androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR"), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_UNKNOWN_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.m_2(), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_VERSION_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2("androidx.credentials.TYPE_VERSION_ERROR"), message, facade);
        } else if (L2.z_2.b(type, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_WRONG_DOCUMENT_ERROR")) {
            return (Z.g_2) p4.e_2.q(new a0.a_2("androidx.credentials.TYPE_WRONG_DOCUMENT_ERROR"), message, facade);
        }
        // An unmatched type throws here and the catch below turns it into Z.f_2 carrying the
        // original message and type; the same catch also takes a c0.a_2 thrown while building a
        // known type.
        throw new c0.a_2();
        } catch (c0.a_2 e) {
            return new Z.f_2(message, type);
        }
    }

    /**
     * Place a simple outgoing call to the given address (no video, ZRTP, low bandwidth on slow networks).
     */
    public static void placeCall(Address address) {
        // Low bandwidth is requested whenever the network is not high bandwidth; video stays off
        // and ZRTP stays on.
        placeCallWithParams(address, false, !NetworkUtils.isHighBandwidth(LinphoneService.instance().getApplicationContext()), true);
    }

    public static void placeCallWithParams(Address address, boolean enableVideo, boolean enableLowBandwidth, boolean enableEncryption) {
        Core core =
            app.activity.listeners.CallManager.getInstance().core;

        CallParams callParams =
            core.createCallParams(null);

        MediaSessionCallback sessionCallback =
            getMediaSessionCallback();
        sessionCallback.getClass();

        // Video is switched on first so that the isVideoEnabled check below reflects what the core
        // allows; a bandwidth limit of 0 lifts the audio cap.
        if (callParams != null) {
            callParams.setVideoEnabled(true);
            callParams.setAudioBandwidthLimit(0);
        }

        // Both flags must hold for video to stay on; otherwise it is switched off explicitly.
        if (enableVideo && callParams.isVideoEnabled()) {
            AppUtils.logDebugDetail(
                    "CallManager",
                    "Video enabled");
            callParams.setVideoEnabled(true);
        } else {
            AppUtils.logDebugDetail(
                    "CallManager",
                    "Video disabled");
            callParams.setVideoEnabled(false);
        }

        // Low bandwidth is only ever turned on here, never off, so the core default stands when
        // the flag is false.
        if (enableLowBandwidth) {
            callParams.setLowBandwidthEnabled(true);
            AppUtils.logDebugDetail(
                    "CallManager",
                    "Low bandwidth enabled in call params");
        }

        if (enableEncryption) {
            callParams.setMediaEncryption(MediaEncryption.ZRTP);
            AppUtils.logDebugDetail(
                    "CallManager",
                    "ZRTP encryption enabled");
        }

        app.activity.listeners.CallManager.getInstance();

        String recordFilePath =
                RecordFileResolver.resolve(app.activity.listeners.CallManager.getContext(), address);

        // Every call gets a record file path resolved from the app context and the remote address.
        callParams.setRecordFile(recordFilePath);

        AppUtils.logDebugDetail(
                "CallManager",
                "Final call address: "
                        + address.asString());

        // The call goes out with the params built above, so any change to them must come before
        // this line.
        core.inviteAddressWithParams(address, callParams);
    }

    public static MediaSessionCallback getMediaSessionCallback() {
        MediaSessionCallback callback;
        // Locking on the class makes creation and read atomic, so threads share one
        // MediaSessionCallback.
        synchronized (MediaSessionCallback.class) {
            if (MediaSessionCallback.sharedInstance == null) {
                MediaSessionCallback.sharedInstance = new MediaSessionCallback();
            }
            callback = MediaSessionCallback.sharedInstance;
        }
        return callback;
    }

    public static synchronized CallManager getInstance() {
        if (sInstance == null) {
            sInstance = new CallManager();
        }
        return sInstance;
    }

    /** Deletes the text around the cursor when it touches an r0.B_2 span, widening the range to whole spans.
     * @param beforeLength the amount of text before the cursor.
     * @param afterLength the amount of text after the cursor.
     * @param surrogatePairs whether the lengths count code points instead of chars.
     * @return true if text was deleted, false otherwise.
     * @see InputConnection#deleteSurroundingText(int, int)
     */

    public static boolean deleteSurroundingGraphemes(InputConnection ic, Editable editable, int beforeLength, int afterLength, boolean surrogatePairs) {
        Object instanceRef = r0.j_2.j;
        // Null inputs or negative lengths delete nothing.
        if (editable == null || ic == null || beforeLength < 0 || afterLength < 0) {
            return false;
        }
        int selection = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        // Only a collapsed cursor is handled; an active selection range returns false.
        if (selection == -1 || selectionEnd == -1 || selection != selectionEnd) {
            return false;
        }
        int max;
        int length;
        if (surrogatePairs) {
            // Walk back over beforeLength code points; -1 marks a broken surrogate pair.
            int remaining = Math.max(beforeLength, 0);
            int textLength = editable.length();
            max = selection;
            findStart:
            {
                // Out-of-range start or count counts as broken and yields -1.
                if (max >= 0 && textLength >= max && remaining >= 0) {
                    brokenStart:
                    while (true) {
                        boolean expectHigh = false;
                        while (true) {
                            if (remaining == 0) {
                                break findStart;
                            }
                            // Reaching the text start clamps to 0 unless a low surrogate still
                            // awaits its high half, which is broken.
                            if (--max < 0) {
                                if (expectHigh) {
                                    break brokenStart;
                                }
                                max = 0;
                                break findStart;
                            }
                            char charAt = editable.charAt(max);
                            if (expectHigh) {
                                if (!Character.isHighSurrogate(charAt)) {
                                    break brokenStart;
                                }
                                remaining--;
                                break;
                            }
                            if (!Character.isSurrogate(charAt)) {
                                remaining--;
                                continue;
                            }
                            if (Character.isHighSurrogate(charAt)) {
                                break brokenStart;
                            }
                            // A low surrogate met walking back needs a high surrogate just before
                            // it to count as one code point.
                            expectHigh = true;
                        }
                    }
                }
                max = -1;
            }
            // Walk forward over afterLength code points; -1 marks a broken surrogate pair.
            int remainingAfter = Math.max(afterLength, 0);
            length = editable.length();
            findEnd:
            {
                // Out-of-range end or count counts as broken and yields -1.
                if (selectionEnd >= 0 && length >= selectionEnd && remainingAfter >= 0) {
                    brokenEnd:
                    while (true) {
                        boolean expectLow = false;
                        while (true) {
                            if (remainingAfter == 0) {
                                length = selectionEnd;
                                break findEnd;
                            }
                            if (selectionEnd >= length) {
                                if (expectLow) {
                                    break brokenEnd;
                                }
                                // Reaching the text end leaves length at editable.length(), so the
                                // range is clipped rather than rejected.
                                break findEnd;
                            }
                            char charAt = editable.charAt(selectionEnd);
                            if (expectLow) {
                                if (!Character.isLowSurrogate(charAt)) {
                                    break brokenEnd;
                                }
                                remainingAfter--;
                                selectionEnd++;
                                break;
                            }
                            if (!Character.isSurrogate(charAt)) {
                                remainingAfter--;
                                selectionEnd++;
                                continue;
                            }
                            if (Character.isLowSurrogate(charAt)) {
                                break brokenEnd;
                            }
                            selectionEnd++;
                            // A high surrogate met walking forward needs a low surrogate just
                            // after it to count as one code point.
                            expectLow = true;
                        }
                    }
                }
                length = -1;
            }
            // A broken surrogate pair on either side deletes nothing rather than leaving half a
            // pair.
            if (max == -1) {
                return false;
            }
            if (length == -1) {
                return false;
            }
        } else {
            // In char mode the range is just clamped to the text: cursor 5 with beforeLength 8
            // starts at 0.
            max = Math.max(selection - beforeLength, 0);
            length = Math.min(selectionEnd + afterLength, editable.length());
        }
        // Text is deleted only if an r0.B_2 span lies in the range; otherwise nothing is removed
        // and false is returned.
        r0.B_2[] watchers = editable.getSpans(max, length, r0.B_2.class);

        if (watchers != null && watchers.length > 0) {
            for (r0.B_2 span : watchers) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                // Each span widens the range to cover it whole: span 2..9 against range 4..6 gives
                // 2..9.
                afterLength = Math.min(spanStart, max);
                length = Math.max(spanEnd, length);
                max = afterLength;
            }
            max = Math.max(max, 0);
            length = Math.min(length, editable.length());
            // Batching makes the one delete reach the input connection as a single edit.
            ic.beginBatchEdit();
            editable.delete(max, length);
            ic.endBatchEdit();
            return true;
        }
        return false;
    }
}
