package phone;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * Search highlighting of contact rows: the part of a shown name or number that matches the search
 * text is set in bold.
 */
public final class PhoneNumberValidator {

    /**
     * Bolds the first case-insensitive match of query in text. A query of digits also matches a
     * formatted number, skipping the spaces, dashes, dots and brackets between its digits.
     */
    public static CharSequence highlightSearchphone(String text, String query) {
        // Null text or query returns text as given; a blank query returns it with no span.
        if (text == null || query == null || query.trim().isEmpty()) {
            return text;
        }
        SpannableString result = new SpannableString(text);
        String needle = query.trim().toLowerCase();
        // Both sides are lowercased, so the plain match ignores case; its end is start plus the
        // query length.
        int start = text.toLowerCase().indexOf(needle);
        int end = start + needle.length();
        // The digit fallback runs only when there is no plain match and the query is digits with
        // an optional leading plus.
        if (start < 0 && needle.matches("\\+?[0-9]+")) {
            for (int i = 0; i < text.length() && start < 0; i++) {
                int matched = 0;
                int j = i;
                while (j < text.length() && matched < needle.length()) {
                    char c = text.charAt(j);
                    if (c == needle.charAt(matched)) {
                        matched++;
                    } else if (matched == 0 || " -.()".indexOf(c) < 0) {
                        break;
                    }
                    j++;
                }
                // The loop stops at the first start index that matches in full.
                if (matched == needle.length()) {
                    start = i;
                    end = j;
                }
            }
        }
        if (start >= 0) {
            result.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
