/*
 * Reads a text appearance style into fields and applies them to a TextPaint: typeface, size,
 * color, shadow and letter spacing. The typeface is settled in stages. A cached font resource is
 * used at once; otherwise a family name or generic family gives an interim face, fetchFont
 * requests the resource, and FontRequestCallback and PaintUpdateCallback apply the result later.
 * fontLoaded marks the typeface as final, so getFont and fetchFont report it without loading
 * again. Both fields are mutable state written by those callbacks.
 */
package text.font;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import app.attrs.StyleableAttributes;

import app.rollout.Base64Codec;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.resources.TypefaceUtils;

import app.logging.AppUtils;

final public class TextAppearance {
    public Typeface typeface;
    public float textSize;
    public final float letterSpacing;
    public final ColorStateList textColor;
    public final int style;
    public final String fontFamilyName;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final int fontId;
    public final int fontFamily;
    public final boolean hasLetterSpacing;
    public boolean fontLoaded;

    public TextAppearance(Context context, int resourceId) {
        this.fontLoaded = false;
        // Values are read by index into StyleableAttributes.searchAttributes. The size defaults to
        // 0 and the family code to 1.
        TypedArray typedArray = context.obtainStyledAttributes(resourceId, StyleableAttributes.searchAttributes);
        this.textSize = typedArray.getDimension(0, 0.0f);
        this.textColor = AppUtils.resolveColorStateListFromArray(context, typedArray, 3);
        AppUtils.resolveColorStateListFromArray(context, typedArray, 4);
        AppUtils.resolveColorStateListFromArray(context, typedArray, 5);
        this.style = typedArray.getInt(2, 0);
        this.fontFamily = typedArray.getInt(1, 1);
        // The resource at index 12 takes precedence over index 10 when present. fontId stays 0
        // when neither holds a resource, which later marks the font loaded without fetching.
        if (typedArray.hasValue(12)) {
            this.fontId = typedArray.getResourceId(12, 0);
            this.fontFamilyName = typedArray.getString(12);
        } else {
            this.fontId = typedArray.getResourceId(10, 0);
            this.fontFamilyName = typedArray.getString(10);
        }
        typedArray.getBoolean(14, false);
        this.shadowColor = AppUtils.resolveColorStateListFromArray(context, typedArray, 6);
        this.shadowDx = typedArray.getFloat(7, 0.0f);
        this.shadowDy = typedArray.getFloat(8, 0.0f);
        this.shadowRadius = typedArray.getFloat(9, 0.0f);
        // The first array is recycled before the second is obtained, as a TypedArray must not be
        // used after recycle.
        typedArray.recycle();
        TypedArray array = context.obtainStyledAttributes(resourceId, StyleableAttributes.checkAttributes);
        // hasLetterSpacing records whether the style set letter spacing at all, so applyToPaint
        // leaves the paint's spacing alone when it did not.
        this.hasLetterSpacing = array.hasValue(0);
        this.letterSpacing = array.getFloat(0, 0.0f);
        array.recycle();
    }

    /**
     * Fills typeface only when none is set yet. It first tries the family name with the style,
     * then the generic family code: 1 gives sans serif, 2 serif, 3 monospace and any other value
     * the default face.
     */
    public final void resolveTypeface() {
        if (this.typeface == null && this.fontFamilyName != null) {
            this.typeface = Typeface.create(this.fontFamilyName, this.style);
        }
        if (this.typeface == null) {
            switch (this.fontFamily) {
                case 1: {
                    this.typeface = Typeface.SANS_SERIF;
                    break;
                }
                case 2: {
                    this.typeface = Typeface.SERIF;
                    break;
                }
                case 3: {
                    this.typeface = Typeface.MONOSPACE;
                    break;
                }
                default: {
                    this.typeface = Typeface.DEFAULT;
                }
            }
            // The style is applied after the switch, so a generic family also carries bold or
            // italic.
            this.typeface = Typeface.create(this.typeface, this.style);
        }
    }

    /**
     * Loads the font resource synchronously on the first call and falls back to resolveTypeface
     * when the face is missing or loading fails. Once fontLoaded is set, it just returns the
     * stored face.
     */
    public final Typeface getFont(Context context) {
        if (this.fontLoaded) {
            return this.typeface;
        }
        // A restricted context skips the resource lookup and goes straight to the fallback.
        if (!context.isRestricted()) {
            try {
                this.typeface = ResourcesCompat.getFont(context, this.fontId);
                if (this.typeface != null) {
                    this.typeface = Typeface.create(this.typeface, this.style);
                }
            }
            catch (UnsupportedOperationException | Resources.NotFoundException ignored) {
            }
            catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + this.fontFamilyName, e);
            }
        }
        this.resolveTypeface();
        this.fontLoaded = true;
        return this.typeface;
    }

    /**
     * Settles an interim face first, then reports the final one. When nothing needs loading it
     * calls back synchronously with true; otherwise it reports through FontRequestCallback once
     * ResourcesCompat delivers the font.
     */
    public final void fetchFont(Context context, Base64Codec callback) {
        if (this.hasFontResource(context)) {
            this.getFont(context);
        } else {
            this.resolveTypeface();
        }
        // With no font resource there is nothing to fetch, so the interim face becomes final.
        if (this.fontId == 0) {
            this.fontLoaded = true;
        }
        if (this.fontLoaded) {
            callback.onTypefaceLoaded(this.typeface, true);
            return;
        }
        try {
            FontRequestCallback fontRequestCallback = new FontRequestCallback(this, callback);
            if (context.isRestricted()) {
                // A restricted context reports failure code -4 through the same callback rather
                // than requesting the font.
                fontRequestCallback.callbackFailAsync(-4, null);
            } else {
                ResourcesCompat.getFont(context, this.fontId, fontRequestCallback, null);
            }
        }
        catch (Resources.NotFoundException e) {
            // Lookup errors also set fontLoaded, so later calls keep the current face. The
            // callback gets 1 for a missing resource and -3 for any other error.
            this.fontLoaded = true;
            callback.onLevel(1);
        }
        catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + this.fontFamilyName, e);
            this.fontLoaded = true;
            callback.onLevel(-3);
        }
    }

    /**
     * Looks the font up in the cache only. Returns true only if a
     * typeface comes back immediately. Always false when fontId is 0 or the context is restricted.
     */
    public final boolean hasFontResource(Context context) {
        Typeface typeface = null;
        if (this.fontId != 0) {
            if (!context.isRestricted()) {
                typeface = ResourcesCompat.getCachedFont(context, this.fontId);
            }
        }
        return typeface != null;
    }

    /**
     * Colors are picked for the paint's drawable state, falling back to the list's default color.
     * With no text color the paint gets black, and with no shadow color it gets 0, a fully
     * transparent shadow.
     */
    public final void updateDrawState(Context context, TextPaint textPaint, Base64Codec base64Codec) {
        this.applyFont(context, textPaint, base64Codec);
        int textColor = this.textColor != null ?
                this.textColor.getColorForState(textPaint.drawableState, this.textColor.getDefaultColor()) : Color.BLACK;
        textPaint.setColor(textColor);
        int shadowColor = this.shadowColor != null ?
                this.shadowColor.getColorForState(textPaint.drawableState, this.shadowColor.getDefaultColor()) : 0;
        textPaint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, shadowColor);
    }

    /**
     * A cached font is applied at once. Otherwise the paint gets the interim face now and
     * PaintUpdateCallback reapplies the fetched one, which can happen synchronously inside
     * fetchFont when the face is already final.
     */
    public final void applyFont(Context context, TextPaint textPaint, Base64Codec callback) {
        if (this.hasFontResource(context)) {
            Typeface font = this.getFont(context);
            this.applyToPaint(context, textPaint, font);
        } else {
            this.resolveTypeface();
            this.applyToPaint(context, textPaint, this.typeface);
            this.fetchFont(context, new PaintUpdateCallback(this, context, textPaint, callback));
        }
    }

    public final void applyToPaint(Context context, TextPaint textPaint, Typeface typeface) {
        final Configuration configuration = context.getResources().getConfiguration();
        // The weight-adjusted copy replaces the face only when the library returns one; otherwise
        // the given face is used.
        Typeface adjusted = TypefaceUtils.maybeCopyWithFontWeightAdjustment(configuration, typeface);
        if (adjusted != null) {
            typeface = adjusted;
        }
        textPaint.setTypeface(typeface);
        // Style bits that are requested but missing from the face are faked on the paint. For
        // example, with style 3 (bold italic) on a bold face, ~1 & 3 gives 2, so only the -0.25
        // skew is added and fake bold stays off.
        int style = ~typeface.getStyle() & this.style;
        textPaint.setFakeBoldText((style & 1) != 0);
        textPaint.setTextSkewX(((style & 2) != 0) ? -0.25f : 0.0f);
        textPaint.setTextSize(this.textSize);
        if (this.hasLetterSpacing) {
            textPaint.setLetterSpacing(this.letterSpacing);
        }
    }
}
