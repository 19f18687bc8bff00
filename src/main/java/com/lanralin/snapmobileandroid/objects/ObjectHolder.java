/*
 * Keeps three untyped slots (primary, secondary, tertiary) that several unrelated roles share, and
 * each role casts them to its own types. The roles are: pending and shared Uri lists, content-info
 * getters, a Glide image reader over a rewindable stream, a Volley error handler, builders for a
 * TransportContext, a BuildIdMapping, a TokenResult and a Tink AES-GCM key, and a
 * last-known-location lookup. The constructor and setters used decide which role an instance can
 * serve, and a method whose casts do not fit the slot contents throws ClassCastException.
 * getInstance and the list methods are synchronized; the others are not.
 */
package com.lanralin.snapmobileandroid.objects;

import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import com.google.crypto.tink.aead.AesGcmKey;
import com.google.crypto.tink.aead.AesGcmParameters;
import com.google.crypto.tink.aead.AesGcmParameters.Variant;
import buildinfo.BuildIdMapping;
import com.google.crypto.tink.util.Bytes;
import defaults.DefaultValue;
import com.bumptech.glide.load.data.InputStreamRewinder;
import imaging.ImageReader;
import app.input.content.ContentInfo;
import installations.TokenResponseCode;
import installations.TokenResult;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.google.android.datatransport.Priority;
import com.google.crypto.tink.util.SecretBytes;
import com.google.android.datatransport.runtime.TransportContext;
import com.android.volley.Response.ErrorListener;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.linphone.LinphoneActivity;

public final class ObjectHolder implements ContentInfo, ImageReader, ErrorListener {

    /**
     * Lazily creates the shared instance with kind 0, which reaches the default branch and fills
     * all three slots with empty lists.
     */
    public static synchronized ObjectHolder getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ObjectHolder(0);
        }
        return sharedInstance;
    }
    public static ObjectHolder sharedInstance;
    public static ObjectHolder cached;
    /**
     * The meaning of each slot depends on the role: for example, a RequestData for error handling,
     * a backend name for TransportContext, or a list of MediaAttachment for the shared instance.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;

    /**
     * Error-listener form: onErrorResponse expects the request here, a SuccessListener in
     * secondary and a Context in tertiary.
     */
    public ObjectHolder(RequestData requestData, Object secondary, Object tertiary) {
        this.primary = requestData;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }
    /**
     * Kinds 5, 6, 9 and 10 leave every slot null, as 7 does explicitly. Kind 8 gives an empty list
     * plus DefaultValue.INSTANCE. Any other kind, such as the 0 from getInstance, gives three
     * empty lists.
     */
    public ObjectHolder(int kind) {
        switch (kind) {
            case 5:
                return;
            case 6:
                return;
            case 7:
                this.primary = null;
                this.secondary = null;
                this.tertiary = null;
                return;
            case 8:
                this.primary = new ArrayList<Object>();
                this.secondary = DefaultValue.INSTANCE;
                this.tertiary = null;
                return;
            case 9:
                return;
            case 10:
                return;
            default:
                this.primary = new ArrayList<Object>();
                this.secondary = new ArrayList<Object>();
                this.tertiary = new ArrayList<Object>();
                return;
        }
    }
    /**
     * All slots start null; the build methods report or reject whichever slots are still null.
     */
    public ObjectHolder() {}

    /**
     * ContentInfo view of the slots: content Uri in primary, ClipDescription in secondary and link
     * Uri in tertiary.
     */
    @Override
    public Uri getContentUri() {
        return (Uri) this.primary;
    }

    /**
     * Pending Uris live in secondary and shared Uris in tertiary. Adds skip Uris already present,
     * so each Uri appears at most once per list.
     */
    public synchronized void addToPendingList(Uri contentUri) {
        if (!((ArrayList)this.secondary).contains(contentUri)) {
            ((ArrayList)this.secondary).add(contentUri);
        }
    }

    /**
     * Removing a Uri that is not listed leaves the list unchanged.
     */
    public synchronized void removeFromPendingList(Uri contentUri) {
        ((ArrayList)this.secondary).remove(contentUri);
    }

    public synchronized void addToSharedList(Uri contentUri) {
        if (!((ArrayList)this.tertiary).contains(contentUri)) {
            ((ArrayList)this.tertiary).add(contentUri);
        }
    }

    public synchronized void removeFromSharedList(Uri contentUri) {
        ((ArrayList)this.tertiary).remove(contentUri);
    }

    @Override
    public ClipDescription getDescription() {
        return (ClipDescription) this.secondary;
    }

    @Override
    public Uri getLinkUri() {
        return (Uri) this.tertiary;
    }

    @Override
    public Object getInputContentInfo() {
        return null;
    }

    /**
     * Rewinds the buffered stream in primary and resets it to its mark before the header parsers
     * in tertiary read it with the array pool in secondary, so each read starts at the first byte.
     */
    @Override
    public ImageHeaderParser.ImageType getImageType() throws IOException {
        List list = (List) this.tertiary;
        InputStream bis = ((InputStreamRewinder) this.primary).rewindAndGet();
        bis.reset();
        return ImageHeaderParserUtils.getType(list, bis, (ArrayPool) this.secondary);
    }

    /**
     * Uses the same rewind and reset as getImageType, so type and orientation can be read from one
     * stream in either order.
     */
    @Override
    public int getImageOrientation() throws IOException {
        List list = (List) this.tertiary;
        InputStream bis = ((InputStreamRewinder) this.primary).rewindAndGet();
        bis.reset();
        return ImageHeaderParserUtils.getOrientation(list, bis, (ArrayPool) this.secondary);
    }

    /**
     * Decodes from the rewound start of the stream; the null argument asks for no padding
     * rectangle.
     */
    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
        InputStream bis = ((InputStreamRewinder) this.primary).rewindAndGet();
        bis.reset();
        return BitmapFactory.decodeStream(bis, null, options);
    }

    /**
     * Locks the rewinder itself while fixing its mark limits.
     */
    @Override
    public void rewind() {
        InputStreamRewinder bis = (InputStreamRewinder) this.primary;
        synchronized (bis) {
            bis.fixMarkLimits();
        }
    }

    @Override
    public void requestPermission() {
        // Nothing to flush.
    }

    @Override
    public void releasePermission() {
        // Nothing to close.
    }

    /**
     * Re-queues the request from primary in VolleyUtility.pendingRequests if it is absent, reports
     * the error to the SuccessListener with code -1, and then acts on the status code. Without a
     * network response only those first two steps run, and statuses other than 401, 403 and 404
     * get no further handling.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (!((ArrayList)VolleyUtility.pendingRequests).contains(this.primary)) VolleyUtility.pendingRequests.add((RequestData) this.primary);
        ((SuccessListener) this.secondary).onSuccess(error, -1, null);
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            switch (networkResponse.statusCode) {
                case 401: {
                    Map headerMap = networkResponse.headers;
                    // A 401 whose Warning header is Invalid Scope goes to the activity's
                    // handleInvalidScope and never reaches refreshTokens.
                    if (headerMap != null && !headerMap.isEmpty() && error.networkResponse.headers.get("Warning") != null && ((String) error.networkResponse.headers.get("Warning")).equals("Invalid Scope")) {
                        if (!VolleyUtility.pendingRequests.contains(this.primary)) {
                            VolleyUtility.pendingRequests.add((RequestData) this.primary);
                        }
                        LinphoneActivity instance = LinphoneActivity.instance;
                        if (instance == null) {
                            return;
                        }
                        // Only reached when the activity instance exists.
                        instance.handleInvalidScope();
                        return;
                    }
                    // Any other 401 asks VolleyUtility to refresh tokens with the Context held in
                    // tertiary.
                    VolleyUtility.refreshTokens((Context) this.tertiary, true);
                    return;
                }
                // 403 calls kickToLogin and 404 calls signInSilently, both with the Context in
                // tertiary.
                case 403: {
                    VolleyUtility.kickToLogin((Context) this.tertiary);
                    return;
                }
                case 404: {
                    VolleyUtility.signInSilently((Context) this.tertiary);
                    return;
                }
            }
        }
    }

    /**
     * Compares the uri field of each attachment, so primary must hold MediaAttachment objects with
     * non-null uris.
     */
    public synchronized boolean containsUri(Uri uri) {
        for (MediaAttachment attachment : ((ArrayList<MediaAttachment>)primary)) {
            if (attachment.uri.equals(uri)) {
                return true;
            }
        }
        return false;
    }
    /**
     * MediaAttachment does not override equals, so removal matches only the same object instance.
     */
    public synchronized void removeItem(MediaAttachment obj) {
        ((ArrayList)primary).remove(obj);
    }




    /**
     * The backend name goes to primary and the priority to tertiary. Both setters reject null
     * immediately, and buildTransportContext checks both again.
     */
    public final void setBackendName(String str) {
        if (str != null) {
            this.primary = str;
        } else {
            throw new NullPointerException("Null backendName");
        }
    }

    public final void setPriority(Priority priority) {
        if (priority != null) {
            this.tertiary = priority;
        } else {
            throw new NullPointerException("Null priority");
        }
    }

    /**
     * Collects each missing required name; with both unset, the message is Missing required
     * properties: backendName priority. The extras in secondary are not checked.
     */
    public final TransportContext buildTransportContext() {
        String missing;
        if (((String) this.primary) == null) {
            missing = " backendName";
        } else {
            missing = "";
        }
        if (((Priority) this.tertiary) == null) {
            missing = missing.concat(" priority");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return TransportContext.builder().setBackendName((String) this.primary).setExtras((byte[]) this.secondary).setPriority((Priority) this.tertiary).build();
    }




    /**
     * All three slots must hold strings: arch, library name and build id. Each null slot adds its
     * name with a leading space before the IllegalStateException is thrown; for example, only the
     * build id missing gives " buildId".
     */
    public final BuildIdMapping buildLibrary() {
        String str = (String) this.primary;
        if (str != null) {
            String str2 = (String) this.secondary;
            if (str2 != null) {
                String str3 = (String) this.tertiary;
                if (str3 != null) {
                    return new BuildIdMapping(str, str2, str3);
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        if (((String) this.primary) == null) {
            sb.append(" arch");
        }
        if (((String) this.secondary) == null) {
            sb.append(" libraryName");
        }
        if (((String) this.tertiary) == null) {
            sb.append(" buildId");
        }
        throw new IllegalStateException(com.microsoft.graph.models.a_2.e("Missing required properties:", sb));
    }


    /**
     * Only the expiration timestamp in secondary is required; the first and third constructor
     * values may be null.
     */
    public final TokenResult buildToken() {
        TokenResult result;
        String buildToken;
        if (((Long) this.secondary) == null) {
            buildToken = " tokenExpirationTimestamp";
        } else {
            buildToken = "";
        }
        if (!buildToken.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(buildToken));
        }
        result = new TokenResult((String) this.primary, (Long) this.secondary, (TokenResponseCode) this.tertiary);
        return result;
    }

    /**
     * Requires parameters in primary and SecretBytes in secondary whose sizes agree, so 16-byte
     * parameters need 16 key bytes. An Integer id in tertiary must be present exactly when the
     * variant is not NO_PREFIX.
     */
    public final AesGcmKey buildKey() throws GeneralSecurityException {
        if (this.primary == null || this.secondary == null) {
            throw new GeneralSecurityException("Cannot build without parameters and/or key material");
        }
        if (((AesGcmParameters) this.primary).getKeySizeBytes() != ((SecretBytes) this.secondary).size()) {
            throw new GeneralSecurityException("Key size mismatch");
        }
        if (((AesGcmParameters) this.primary).getVariant() != Variant.NO_PREFIX && ((Integer) this.tertiary) == null) {
            throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
        }
        if (((AesGcmParameters) this.primary).getVariant() == Variant.NO_PREFIX && ((Integer) this.tertiary) != null) {
            throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
        }
        Variant variant = ((AesGcmParameters) this.primary).getVariant();
        Variant variant2 = Variant.NO_PREFIX;
        if (variant == variant2) {
            Bytes.copyFrom(new byte[0]);
        } else if (variant == Variant.CRUNCHY) {
            byte prefix = 0;
            Bytes.copyFrom(
                    ByteBuffer.allocate(5).put(prefix).putInt(((Integer)this.tertiary).intValue()).array());
        } else if (variant == Variant.TINK) {
            byte prefix = 1;
            Bytes.copyFrom(
                    ByteBuffer.allocate(5).put(prefix).putInt(((Integer)this.tertiary).intValue()).array());
        } else {
            // A variant other than NO_PREFIX, CRUNCHY or TINK is rejected here even after the
            // earlier checks pass.
            throw new IllegalStateException("Unknown AesGcmParameters.Variant: " + ((AesGcmParameters) this.primary).getVariant());
        }
        return AesGcmKey.builder().setParameters((AesGcmParameters) this.primary).setKeyBytes((SecretBytes) this.secondary).setIdRequirement((Integer) this.tertiary).build();
    }

    /**
     * Secondary must hold a LocationManager. A disabled provider gives null, and any exception,
     * such as a SecurityException without location permission, is logged and also gives null.
     */
    public final Location getLastKnownLocation(String str) {
        try {
            return ((LocationManager) this.secondary).isProviderEnabled(str) ? ((LocationManager) this.secondary).getLastKnownLocation(str) : null;
        } catch (Exception e) {
            Log.d("TwilightManager", "Failed to get last known location", e);
            return null;
        }
    }


}
