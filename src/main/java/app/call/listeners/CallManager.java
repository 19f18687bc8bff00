/*
 * Places outgoing Linphone calls and gives the rest of the app a shared object that answers
 * several callback interfaces, most with empty bodies, plus a static text-deletion helper.
 * placeCall turns the network check into a low-bandwidth flag and hands off to
 * placeCallWithParams. That method takes the Core from the activity-side CallManager singleton,
 * sets the video, low-bandwidth, ZRTP and record-file options on fresh CallParams, and then
 * invites the address. Both singletons here are created lazily under a class lock.
 * deleteSurroundingGraphemes builds a range around the cursor, widens it to cover every emoji span
 * it touches, and deletes it only when such a span is found.
 */
package app.call.listeners;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Selection;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.emoji2.text.EmojiSpan;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.lanralin.snapmobileandroid.objects.ListenerTag;
import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;

import org.linphone.LinphoneService;
import org.linphone.core.Address;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.MediaEncryption;


import app.calllog2.CallUtils;
import app.logging.AppUtils;
import app.recording.RecordFileResolver;

public class CallManager implements MenuPresenter.Callback, SuccessListener, ErrorListener, ListenerTag, BitmapPool {
    /**
     * Lazily filled by getInstance; public, so code elsewhere can read or replace it directly.
     */
    public static CallManager sInstance;

    /**
     * The bitmap pool keeps nothing: each request allocates a new bitmap of the given size and
     * config.
     */
    @Override
    public Bitmap getDirty(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public Bitmap get(int width, int height, Bitmap.Config cfg) {
        return Bitmap.createBitmap(width, height, cfg);
    }

    /**
     * Recycles the bitmap at once rather than storing it, so the caller must not draw or read it
     * after returning it.
     */
    @Override
    public void put(Bitmap bitmap) {
        bitmap.recycle();
    }

    /**
     * Nothing is pooled, so there is nothing to release at any trim level.
     */
    @Override
    public void trimMemory(int level) {
    }

    /**
     * Returning false leaves presenting the submenu to the menu presenter.
     */
    @Override
    public boolean onOpenSubMenu(MenuBuilder menu) {
        return false;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    @Override
    public void clearMemory() {
    }

    /**
     * Reports zero capacity, consistent with the pool holding no bitmaps.
     */
    @Override
    public long getMaxSize() {
        return 0;
    }

    @Override
    public void setSizeMultiplier(float sizeMultiplier) {
    }

    /**
     * Both network result callbacks ignore their arguments.
     */
    @Override
    public void onError(NetworkResponse event, int type) {
    }

    @Override
    public void onSuccess(VolleyError source, int position, Object data) {
    }

    /**
     * Place a simple outgoing call to the given address (no video, ZRTP, low bandwidth on slow networks).
     */
    public static void placeCall(Address address) {
        // Video is off and encryption on; low bandwidth is the negation of isNotSlowNetwork, so it
        // is enabled only when the network counts as slow.
        placeCallWithParams(address, false, !CallUtils.isNotSlowNetwork(LinphoneService.instance().getApplicationContext()), true);
    }

    public static void placeCallWithParams(Address address, boolean enableVideo, boolean enableLowBandwidth, boolean enableEncryption) {
        Core core =
            app.activity.listeners.CallManager.getInstance().core;

        // Passing null asks the Core for default parameters not tied to an existing call.
        CallParams callParams =
            core.createCallParams(null);

        MediaSessionCallback sessionCallback =
            getMediaSessionCallback();
        sessionCallback.getClass();

        // Video is switched on here, so the check below comes down to enableVideo alone:
        // enableVideo false always logs and sets video disabled.
        if (callParams != null) {
            callParams.setVideoEnabled(true);
            callParams.setAudioBandwidthLimit(0);
        }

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

        // The path from RecordFileResolver goes on the params before the invite, so the call
        // carries its recording target from the start.
        callParams.setRecordFile(recordFilePath);

        AppUtils.logDebugDetail(
                "CallManager",
                "Final call address: "
                        + address.asString());

        // The invite uses the fully configured params; changes to them after this point do not
        // affect this call.
        core.inviteAddressWithParams(address, callParams);
    }

    /**
     * Creation and reading happen under the MediaSessionCallback class lock, so threads that race
     * here all get the same instance.
     */
    public static MediaSessionCallback getMediaSessionCallback() {
        MediaSessionCallback callback;
        synchronized (MediaSessionCallback.class) {
            if (MediaSessionCallback.sharedInstance == null) {
                MediaSessionCallback.sharedInstance = new MediaSessionCallback();
            }
            callback = MediaSessionCallback.sharedInstance;
        }
        return callback;
    }

    /**
     * Static synchronized locks on CallManager.class, so two threads racing here cannot create two
     * instances.
     */
    public static synchronized CallManager getInstance() {
        if (sInstance == null) {
            sInstance = new CallManager();
        }
        return sInstance;
    }

    /** Deletes the text around the cursor when it touches an emoji span, widening the range to whole spans.
     * @param beforeLength the amount of text before the cursor.
     * @param afterLength the amount of text after the cursor.
     * @param surrogatePairs whether the lengths count code points instead of chars.
     * @return true if text was deleted, false otherwise.
     * @see InputConnection#deleteSurroundingText(int, int)
     */

    public static boolean deleteSurroundingGraphemes(InputConnection ic, Editable editable, int beforeLength, int afterLength, boolean surrogatePairs) {
        // Negative lengths, or a missing editable or connection, end the call with nothing
        // deleted.
        if (editable == null || ic == null || beforeLength < 0 || afterLength < 0) {
            return false;
        }
        int selection = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        // Only a collapsed cursor is handled; a real selection, or no selection (-1), returns
        // false.
        if (selection == -1 || selectionEnd == -1 || selection != selectionEnd) {
            return false;
        }
        int max;
        int length;
        // In this mode the lengths count code points: a surrogate pair counts as one, and -1 in
        // max or length means the walk split a pair.
        if (surrogatePairs) {
            // Walk back over beforeLength code points; -1 marks a broken surrogate pair.
            int remaining = Math.max(beforeLength, 0);
            int textLength = editable.length();
            max = selection;
            findStart:
            {
                // Walking back from the cursor, a low surrogate sets expectHigh and the next char
                // must be its high surrogate. Example: "a", high, low, "b" with the cursor at 3
                // and beforeLength 1 reads the low at 2, then the high at 1, and stops with max 1,
                // so the whole pair is covered.
                if (max >= 0 && textLength >= max && remaining >= 0) {
                    brokenStart:
                    while (true) {
                        boolean expectHigh = false;
                        while (true) {
                            if (remaining == 0) {
                                break findStart;
                            }
                            if (--max < 0) {
                                if (expectHigh) {
                                    break brokenStart;
                                }
                                // Running past the start with no half-read pair clamps to 0, so
                                // asking for more code points than exist is allowed.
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
                // Same walk forward. selectionEnd is advanced in place and becomes the end bound,
                // a high surrogate must be followed by a low one, and reaching the text end
                // without a pending pair keeps length at editable.length().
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
                            expectLow = true;
                        }
                    }
                }
                length = -1;
            }
            if (max == -1) {
                return false;
            }
            if (length == -1) {
                return false;
            }
        } else {
            // Plain char arithmetic clamped to the text. Example: cursor 2, beforeLength 5 gives
            // max 0; cursor 8, afterLength 4 in a 10-char text gives length 10.
            max = Math.max(selection - beforeLength, 0);
            length = Math.min(selectionEnd + afterLength, editable.length());
        }
        // Text is deleted only if an emoji span lies in the range; otherwise nothing is removed
        // and false is returned.
        EmojiSpan[] watchers = editable.getSpans(max, length, EmojiSpan.class);

        if (watchers != null && watchers.length > 0) {
            for (EmojiSpan span : watchers) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                // Each span grows the range to its own bounds; afterLength is reused as a
                // temporary start. Example: range [2,3) with an emoji span at [1,3) becomes [1,3),
                // so the whole emoji is removed.
                afterLength = Math.min(spanStart, max);
                length = Math.max(spanEnd, length);
                max = afterLength;
            }
            max = Math.max(max, 0);
            length = Math.min(length, editable.length());
            // The batch edit lets the input connection treat the deletion as one change.
            ic.beginBatchEdit();
            editable.delete(max, length);
            ic.endBatchEdit();
            return true;
        }
        return false;
    }
}
