/*
 * Inflates a ColorStateList from a selector XML resource. createFromXml moves the parser to the
 * first start tag and hands off to createFromXmlInner, which walks the selector's direct item
 * children. For each item it resolves a color, following references to nested selectors by calling
 * back into createFromXml, applies optional alpha and L* adjustments, and builds a state spec. A
 * per-thread TypedValue in typedValueCache is shared by every call on a thread, nested ones
 * included. The parallel color and state-spec arrays, kept in item order, become the returned
 * ColorStateList.
 */
package app.colors;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import styleable.StyleableIds;

public abstract class ColorStateListInflater {

   private static final String TAG_ITEM = "item";
   private static final String TAG_SELECTOR = "selector";
   /**
    * ThreadLocal gives each thread its own instance, so concurrent inflations never share one; a
    * nested inflation on the same thread does overwrite it.
    */
   public static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

   /**
    * Skips declaration and whitespace events up to the first start tag and throws
    * XmlPullParserException if the document ends first. That tag must be a selector, or
    * createFromXmlInner throws. The theme may be null.
    */
   public static ColorStateList createFromXml(Resources r, XmlResourceParser parser, Resources.Theme theme) throws IOException, XmlPullParserException {


      // The attribute set is a view of the parser itself, so it reflects whichever tag the parser
      // is on; createFromXmlInner relies on this to read each item's attributes as it reaches
      // them.
      final AttributeSet attrs = Xml.asAttributeSet(parser);

      int type;
      while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
         // Seek parser to start tag.
      }

      if (type != XmlPullParser.START_TAG) {
         throw new XmlPullParserException("No start tag found");
      }

      return createFromXmlInner(r, parser, attrs, theme);
   }

   /**
    * Create from inside an XML document. Called on a parser positioned at a tag in an XML
    * document, tries to create a ColorStateList from that tag.
    *
    * @return A new color state list for the current tag.
    * @throws XmlPullParserException if the current tag is not &lt;selector>
    */
   public static ColorStateList createFromXmlInner(Resources r, XmlResourceParser parser, AttributeSet attrs, Resources.Theme theme) throws XmlPullParserException, IOException {
      final String name = parser.getName();

      if (!name.equals(TAG_SELECTOR)) {
         throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
      }

      // Used when an item has no color attribute, or when its referenced color can't be read as a
      // plain color, so such items come out magenta.
      int defaultColor = Color.MAGENTA;

      // Direct children of the selector sit one level deeper; tags nested further are walked past
      // but never become entries.
      int innerDepth = parser.getDepth() + 1;
      int depth;

      // Both arrays start with room for 20 items and grow in step below; only the first listSize
      // slots are meaningful.
      int[][] stateSpecList = new int[20][];
      int[] colorList = new int[stateSpecList.length];
      int listSize = 0;

      TypedArray a;

      // Stops at END_DOCUMENT or at the END_TAG back at the selector's own depth; END_TAGs of
      // children, at depth innerDepth or more, keep the loop going. depth is refreshed on every
      // event, so the item test below sees the current tag's depth.
      while (((parser.next() != XmlPullParser.END_DOCUMENT)
              && (((depth = parser.getDepth()) >= innerDepth) || (parser.getEventType() != XmlPullParser.END_TAG))
      )
      ) {
         // Only item tags at the child level count; other tags, and items nested deeper, are
         // ignored.
         if ((parser.getEventType() == XmlPullParser.START_TAG) &&
              (depth <= innerDepth) && parser.getName().equals(TAG_ITEM)
         ) {
            int[] atrStateSet = StyleableIds.colorItem;
            int baseColor;

            // Load attributes from an XML tag
            if (theme == null) {
               // With no theme, attributes are read from the resources alone, so theme attribute
               // references in the item can't be resolved.
               a = r.obtainAttributes(attrs, atrStateSet);
            } else {
               a = theme.obtainStyledAttributes(attrs, atrStateSet, 0, 0);
            }

            // The -1 default marks an item whose color attribute is not a resource reference, i.e.
            // a literal value or nothing at all.
            final int colorRes = a.getResourceId(0, -1);
            if (colorRes != -1) {
               // A referenced resource that is not an integer color is inflated as a nested color state list
               TypedValue value = typedValueCache.get();
               if (value == null) {
                  value = new TypedValue();
                  typedValueCache.set(value);
               }
               // References are followed to the final value, so its type tells a plain integer
               // color apart from something else, such as a color XML file.
               r.getValue(colorRes, value, true);
               // Read before recursing, because the nested createFromXml call reuses this same
               // per-thread TypedValue.
               final int firstType = value.type;
               if (firstType < TypedValue.TYPE_FIRST_INT || firstType > TypedValue.TYPE_LAST_INT) {
                  try {
                     // A referenced selector contributes only its default color; any exception
                     // while parsing it falls back to the typed array's own color lookup.
                     ColorStateList inner = createFromXml(r, r.getXml(colorRes), theme);
                     baseColor = inner.getDefaultColor();
                  } catch (Exception e) {
                     baseColor = a.getColor(0, defaultColor);
                  }
               } else {
                  // This is a color integer literal
                  baseColor = a.getColor(0, defaultColor);
               }
            } else {
               baseColor = a.getColor(0, defaultColor);
            }

            // Index 1 takes precedence over index 3; 1.0 means the alpha is left unchanged.
            float alphaMod = 1.0f;
            if (a.hasValue(1)) {
               alphaMod = a.getFloat(1, 1.0f);
            } else if (a.hasValue(3)) {
               alphaMod = a.getFloat(3, 1.0f);
            }
            // -1 means no L* request. Index 2 is consulted only on API level S and above when it
            // has a value; otherwise index 4 is read.
            float lStarMod;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && a.hasValue(2)) {
               lStarMod = a.getFloat(2, -1f);
            } else {
               lStarMod = a.getFloat(4, -1f);
            }
            // Recycled before the state loop; nothing below reads the typed array.
            a.recycle();

            // Parse state specs from XML attributes
            int numAttrs = attrs.getAttributeCount();
            // Sized for the worst case, where every attribute is a state; i counts the states
            // actually written.
            int[] stateSpec = new int[numAttrs];
            int i = 0;

            for (int j = 0; j < numAttrs; j++) {
               final int stateResId = attrs.getAttributeNameResource(j);
               // The color, the alpha and the two other listed attribute ids carry the item's
               // color parameters, so they are skipped. Every other attribute is taken as a state.
               switch (stateResId) {
                  case android.R.attr.color:
                  case android.R.attr.alpha:
                  case 2130968631:
                  case 2130969277:
                     // Recognized non-state-spec parameter.
                     continue;
               }
               final int stateSpecIdx = i++;
               final boolean stateValue = attrs.getAttributeBooleanValue(j, false);
               // A true state is stored as its positive id and a false one as its negative id. For
               // example, a state attribute with id 100 set to false becomes -100, which matches
               // only when that state is absent.
               stateSpec[stateSpecIdx] = stateValue ? stateResId : -stateResId;
            }

            // Drops the unused tail, so an item with no state attributes gets an empty spec, which
            // matches any state.
            stateSpec = StateSet.trimStateSet(stateSpec, i);

            // Account for alpha modulation.
            final boolean hasLStarMod = lStarMod >= 0.0f && lStarMod <= 100.0f;
            // Skips all color work when the alpha is unchanged and no L* is requested, keeping
            // baseColor exactly as read.
            if (!(alphaMod == 1.0f && !hasLStarMod)) {
               // Captured before any L* search, so the item's original alpha survives when the RGB
               // value is replaced.
               int baseAlpha = Color.alpha(baseColor);
               lStarSearch:
               if (hasLStarMod) {
                  // The search keeps the base color's hue and tries to keep its chroma, moving J
                  // until the converted color reaches the requested L*.
                  MediaSessionCallback cam = MediaSessionCallback.fromInt(baseColor);
                  ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
                  float highChroma = cam.chroma;
                  // Colors with chroma below 1, and targets that round to 0 or 100, skip the
                  // search and go straight to argbFromLStar.
                  if (!(highChroma < 1.0) && !(Math.round(lStarMod) <= 0.0) && !(Math.round(lStarMod) >= 100.0)) {
                     float hue = cam.hue;
                     float clampedHue;
                     // Hue is held within 0..360 for the fromJch calls below.
                     if (hue < 0.0f) {
                        clampedHue = 0.0f;
                     } else {
                        clampedHue = Math.min(360.0f, hue);
                     }
                     // Binary search over chroma and, for each chroma, over J for a color with the requested L*.
                     float lowChroma = 0.0f;
                     // The first pass tries the base color's full chroma; midChroma becomes a
                     // bisection midpoint only after that pass finds no match.
                     float midChroma = highChroma;
                     MediaSessionCallback bestCam = null;
                     boolean isFirstLoop = true;
                     // Chroma bisection ends once the interval is narrower than 0.4. For example,
                     // starting from chroma 40, the interval 0..40 needs seven more halvings,
                     // since 40/128 ≈ 0.31.
                     while (Math.abs(lowChroma - highChroma) >= 0.4f) {
                        // Reset for each chroma, so a candidate from an earlier chroma never
                        // counts here.
                        float bestLStarDelta = 1000.0f;
                        float lowJ = 0.0f;
                        float highJ = 100.0f;
                        float bestDeltaE = 1000.0f;
                        MediaSessionCallback bestCamForChroma = null;
                        // Bisects J over 0..100 toward the target L*, stopping once the interval
                        // is within 0.01. The update assumes L* grows with J, so a result that is
                        // too dark raises lowJ.
                        while (Math.abs(lowJ - highJ) > 0.01f) {
                           float midJ = (highJ - lowJ) / 2.0f + lowJ;
                           int argb = MediaSessionCallback.fromJch(midJ, midChroma, clampedHue).toArgb(ViewingConditions.DEFAULT);
                           float red = ColorConversions.linearized(Color.red(argb));
                           float green = ColorConversions.linearized(Color.green(argb));
                           float blue = ColorConversions.linearized(Color.blue(argb));
                           // Y is the dot product of the linearized channels with the second row
                           // of srgbToXyz; dividing by 100 puts it on the 0..1 scale the L*
                           // threshold below expects.
                           float[] yRow = ColorConversions.srgbToXyz[1];
                           float redPart = red * yRow[0];
                           float redGreenPart = green * yRow[1] + redPart;
                           float y = (blue * yRow[2] + redGreenPart) / 100.0f;
                           float lStar;
                           // CIE L* from relative luminance: linear below the threshold, cube root
                           // above it. For example, Y = 0.18 gives 116 × 0.5646 − 16 ≈ 49.5.
                           if (y <= 0.008856452f) {
                              lStar = y * 903.2963f;
                           } else {
                              lStar = (float) Math.cbrt(y) * 116.0f - 16.0f;
                           }
                           float lStarDelta = Math.abs(lStarMod - lStar);
                           // Only colors within 0.2 of the target L* are checked further.
                           if (lStarDelta < 0.2f) {
                              MediaSessionCallback candidate = MediaSessionCallback.fromInt(argb);
                              // Rebuilds a color from the candidate's own J and chroma at the
                              // requested hue; the distance between the two measures how far the
                              // ARGB round trip moved the candidate.
                              MediaSessionCallback target = MediaSessionCallback.fromJch(candidate.j, candidate.chroma, clampedHue);
                              float deltaJ = candidate.jstar - target.jstar;
                              float deltaA = candidate.astar - target.astar;
                              float deltaB = candidate.bstar - target.bstar;
                              // The jstar/astar/bstar distance is raised to the power 0.63 and
                              // scaled by 1.41; a candidate is kept only if the result is at most
                              // 1.
                              float deltaE = (float) (Math.pow(Math.sqrt(deltaB * deltaB + (deltaA * deltaA + deltaJ * deltaJ)),
                                      0.63) * 1.41);
                              if (deltaE <= 1.0f) {
                                 bestDeltaE = deltaE;
                                 bestCamForChroma = candidate;
                                 bestLStarDelta = lStarDelta;
                              }
                           }
                           // Exact hits on both L* and distance end the J search early.
                           if (bestLStarDelta == 0.0f && bestDeltaE == 0.0f) {
                              break;
                           }
                           if (lStar < lStarMod) {
                              lowJ = midJ;
                           } else {
                              highJ = midJ;
                           }
                        }
                        // A match at the full chroma is used at once, and the labeled break leaves
                        // the whole L* block, going straight to the alpha step.
                        if (isFirstLoop) {
                           if (bestCamForChroma != null) {
                              baseColor = bestCamForChroma.toArgb(viewingConditions);
                              break lStarSearch;
                           }
                           midChroma = (highChroma - lowChroma) / 2.0f + lowChroma;
                           isFirstLoop = false;
                        } else {
                           // No match at this chroma moves the upper bound down; a match is
                           // remembered in bestCam and moves the lower bound up, so the search
                           // ends on the highest chroma that matched.
                           if (bestCamForChroma == null) {
                              highChroma = midChroma;
                           } else {
                              bestCam = bestCamForChroma;
                              lowChroma = midChroma;
                           }
                           midChroma = (highChroma - lowChroma) / 2.0f + lowChroma;
                        }
                     }
                     // No chroma produced an acceptable match, so the color falls back to
                     // argbFromLStar for the target L*.
                     if (bestCam == null) {
                        baseColor = ColorConversions.argbFromLStar(lStarMod);
                     } else {
                        baseColor = bestCam.toArgb(viewingConditions);
                     }
                  } else {
                     baseColor = ColorConversions.argbFromLStar(lStarMod);
                  }
               }
               // Scales the original alpha and rounds to nearest by adding 0.5 before truncating,
               // passing 0 and 255 along to e_2.f. For example, 255 × 0.5 + 0.5 = 128.
               baseAlpha = com.bumptech.glide.e_2.f((int) ((baseAlpha * alphaMod) + 0.5f), 0, 255);
               // The new alpha replaces the top byte, so whatever alpha the L* step produced is
               // discarded.
               baseColor &= 0x00FFFFFF;
               baseColor |= baseAlpha << 24;
            }

            // Grows to 8 when at most 4 entries exist and doubles otherwise; since the arrays
            // start at 20, the first growth comes at the 21st item and gives 40 slots.
            if (listSize + 1 > colorList.length) {
               int[] newColor = new int[listSize <= 4 ? 8 : listSize * 2];
               System.arraycopy(colorList, 0, newColor, 0, listSize);
               colorList = newColor;
            }
            colorList[listSize] = baseColor;

            // Grown by the same rule as colorList, so index listSize stays valid in both arrays.
            if (listSize + 1 > stateSpecList.length) {
               int[][] newState = (int[][]) Array.newInstance(
                    stateSpecList.getClass().getComponentType(),
                    listSize > 4 ? listSize * 2 : 8);
               System.arraycopy(stateSpecList, 0, newState, 0, listSize);
               stateSpecList = newState;
            }
            stateSpecList[listSize] = stateSpec;
            listSize++;
         }
      }

      // Copying trims the spare capacity; a selector with no items yields a ColorStateList with no
      // states and no colors.
      int[][] finalStateSpec = new int[listSize][];
      int[] finalColorList = new int[listSize];

      System.arraycopy(colorList, 0, finalColorList, 0, listSize);
      System.arraycopy(stateSpecList, 0, finalStateSpec, 0, listSize);
      ColorStateList colorStateList = new ColorStateList(finalStateSpec, finalColorList);

      return colorStateList;
   }
}
