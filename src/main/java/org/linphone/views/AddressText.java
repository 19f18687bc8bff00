/*
 * Keeps the raw dialed characters in digits and shows them raw, or from seven characters up as
 * formatted by the shared AsYouTypeFormatter. appendDigit, setNumber, clearNumber and EraseButton
 * must keep what the formatter has been fed in step with digits. Every text change clears
 * displayedName, refits the font size and notifies the dialer fragment. On paste, clip text is
 * URL-decoded when needed, letters are mapped to digits, other characters are stripped, and the
 * result goes through setNumber.
 */
package org.linphone.views;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.EditText;

import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import android.text.TextUtils;

/**
 * EditText for entering phone numbers in the dialer.
 * Its font size is adjusted to fit the available space.
 */
@SuppressLint("AppCompatCustomView")
public class AddressText extends EditText {
    /**
     * Raw input without formatting; the shown text may differ, so read the number through
     * getUnformattedNumber rather than getText.
     */
    public          String                            digits                    = "";
    public          boolean                           numberSanitized           = false;
    public DialerBottomSheetFragment dialerFragment;

    public void setDialerBottomSheetFragment(DialerBottomSheetFragment dialerFragment) {
        this.dialerFragment = dialerFragment;
    }

    /**
     * Copy of the text paint used only for trial measurements, so fitting sizes never changes the
     * paint that draws the text.
     */
    public final Paint measurePaint;
    // Formats input using the country of the default locale.
    public final AsYouTypeFormatter formatter = PhoneNumberUtil.getInstance()
            .getAsYouTypeFormatter(Locale.getDefault().getCountry());

    public String displayedName;

    public AddressText(Context context, AttributeSet attrs) {
        super(context, attrs);
        measurePaint = new Paint();
        measurePaint.set(getPaint());
    }

    public final void appendDigit(char c) {
        digits = digits + c;
        // At exactly seven characters the whole string is fed to the formatter, each partial
        // result is shown and the last one stays. Above seven only the new character is fed, since
        // the formatter already holds the earlier ones.
        if (digits.length() == 7) {
            for (int i = 0; i < digits.length(); i++) {
                char c2 = digits.charAt(i);
                String prompt =formatter.inputDigit(c2);
                setText(prompt);
            }
        } else if (digits.length() > 7) {
            setText(formatter.inputDigit(digits.charAt(digits.length() - 1)));
        } else {
            setText(digits);
        }
    }

    public String getUnformattedNumber() {
        return digits.trim();
    }

    public void setNumber(String number) {
        // Throws on null. The formatter is cleared and replayed from the first character, so
        // lengths above six, the same threshold appendDigit uses, end up formatted while shorter
        // numbers stay raw.
        digits = number.trim();
        AsYouTypeFormatter formatter = this.formatter;
        formatter.clear();
        setText("");
        if (digits.length() > 6) {
            for (int i = 0; i < digits.length(); i++) {
                char c = digits.charAt(i);
                String newPrompt =formatter.inputDigit(c);
                setText(newPrompt);
            }
        } else {
            setText(digits);
        }

    }

    public final void clearNumber(){
        digits = "";
        formatter.clear();
        setText("");
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthLimit = MeasureSpec.getSize(widthMeasureSpec);
        // Height comes from the normal measurement, while width takes the full size the parent
        // offered.
        int heightLimit = getMeasuredHeight();

        updateTextSize(widthLimit, heightLimit);

        setMeasuredDimension(widthLimit, heightLimit);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            updateTextSize(getWidth(), getHeight());
        }
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Clear displayed name on text change
        displayedName = null;

        // Runs for every change, including each setText made while replaying the formatter, so one
        // setNumber refits the size several times.
        updateTextSize(getWidth(), getHeight());

        if (dialerFragment != null) {
            dialerFragment.updateSecondaryCallButton();
        }

        Log.d("SMA-1761", "onTextChanged: " + text);
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    public final void updateTextSize(int widthLimit, int heightLimit) {
        // Zero width means the view is not laid out yet, so fitting is skipped rather than run
        // against zero space.
        if (widthLimit <= 0) {
            return;
        }

        float size1 = fitTextSize(getHintText(), widthLimit, heightLimit);
        float size2 = fitTextSize(getText().toString(), widthLimit, heightLimit);
        // The smaller of the two sizes wins, so the typed text is never drawn larger than the size
        // that fits the hint.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size2 < size1 ? size2 : size1);
    }

    public final float fitTextSize(String text, int widthLimit, int heightLimit) {
        float textSizeMax = 90.0f;
        float textSizeMin = 1.0f + 1.0f;
        float textSizeStep = 0.5f;

        final int activeWidthLimit = widthLimit - getPaddingLeft() - getPaddingRight();
        final int activeHeightLimit = heightLimit - getPaddingTop() - getPaddingBottom();

        Paint measurePaint = this.measurePaint;
        measurePaint.set(getPaint());
        // Binary search between 2 and 90 px that stops once the bounds are within 0.5 px: the
        // first try is 46, and the gap halves from 88 to about 0.34 in eight rounds. A size is too
        // big when the measured width reaches the padded width or the size itself reaches the
        // padded height.
        while (textSizeMax - textSizeMin > textSizeStep) {
            float textSize = (textSizeMax + textSizeMin) / 2;
            measurePaint.setTextSize(textSize);
            boolean tooBig = (measurePaint.measureText(text) >= activeWidthLimit) || (textSize >= activeHeightLimit);
            if (tooBig) {
                textSizeMax = textSize;
            } else {
                textSizeMin = textSize;
            }
        }

        // The lower bound is the largest size tried that fit, or 2 px when none fit.
        return textSizeMin;
    }

    private String getHintText() {
        String defaultText = getContext().getString(2131951686);
        return getHint() != null ? getHint().toString() : defaultText;
    }

    public final String convertToPhoneNumber(String input) {
        Log.d("SMA-1761", "convertToPhoneNumber: " + input);
        String digits = "2223334445556667777888999922233344455566677778889999";
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

        if (!TextUtils.isEmpty(input) && !TextUtils.isEmpty(characters)) {
            boolean modified = false;

            int lookupsize = digits.length();
            StringBuilder result = new StringBuilder(input.length());

            // Each letter is replaced by the character at the same index in the digit string, for
            // example 'A' at index 0 becomes '2'; other characters pass through unchanged.
            for (int idx = 0; idx < input.length(); idx++) {
                char cin = input.charAt(idx);
                int p = (int) characters.indexOf(cin);

                if (p >= 0) {
                    if (p < lookupsize) {
                        result.append(digits.charAt(p));
                    }

                    modified = true;
                } else {
                    result.append(cin);
                }
            }

            if (modified) {
                input = result.toString();
            }
        }

        Log.d("SMA-1761", "convertToPhoneNumber: Replacing chars for " + input);
        String replace = input;
        try {
            // Keeps only digits and * + # , ; so "1-800-ABC" maps to "1-800-222" and then becomes
            // "1800222". Because characters were removed, numberSanitized becomes true.
            replace = input.replaceAll("[^0-9*+#,;]", "");
        } catch (Exception e) { e.printStackTrace();}
        Log.d("SMA-1761", "convertToPhoneNumber: Replaced chars for " + input);
        numberSanitized = !replace.equals(input);
        Log.d("SMA-1761", "decodeString: Removed letters and special characters (\"@\", \".\", \",\", \"(\", \")\", \"-\"): " + replace);
        return replace;
    }

    @Override
    public final boolean onTextContextMenuItem(int id) {
        // Only paste is intercepted; other menu actions such as copy go to the default handler.
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            String pasteData = "";
            if (clipboard.hasPrimaryClip()) {
                ClipData clip = clipboard.getPrimaryClip();
                Log.d("SMA-1761", "onTextPasted: Mime type " + clip.getDescription());
                if (clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                        || clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                    // Only clips whose first item has text are read; any other clip leaves
                    // pasteData empty, and the paste is refused below.
                    if(clip.getItemAt(0).getText() != null) {
                        pasteData = clip.getItemAt(0).coerceToText(getContext()).toString();
                    } else {
                        Log.d("SMA-1761", "onTextPasted: Get text returned null");
                    }
                } else {
                    Log.d("SMA-1761", "onTextPasted: pasted text is not plain text nor html text: "+ clip.getDescription().toString());
                }
            }
            Log.d("SMA-1761", "onTextPasted: Pasted data: " + pasteData);
            if(!pasteData.equals("")) {
                try {
                    // Percent escapes are decoded as UTF-8. A malformed escape throws and also
                    // skips the conversion, so the raw clip text becomes the number.
                    if(pasteData.contains("%")) pasteData = URLDecoder.decode(pasteData, StandardCharsets.UTF_8.name());
                    pasteData = convertToPhoneNumber(pasteData);
                } catch (Exception e) {
                    Log.d("AddressText", "decodeString: " + e);
                }
                Log.d("AddressText", "after converting uri to number decodeString: " + pasteData);
                digits = pasteData;
                Log.d("SMA-1761", "onTextPasted: Formatted pasted data: " + digits);
                setNumber(digits);
                setNumber(digits);
                numberSanitized = false;
                // Returning true stops the default paste, so the raw clip text is never inserted
                // next to the converted number.
                return true;
            }
            numberSanitized = false;
            return false;
        }
        return super.onTextContextMenuItem(id);
    }


    public void setDisplayedName(String n) {
        // Any text change clears this again, so set it after the number, not before.
        displayedName = n;
    }

    public String getDisplayedName() {
        return displayedName;
    }
}
