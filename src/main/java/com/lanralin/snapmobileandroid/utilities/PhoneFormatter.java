package com.lanralin.snapmobileandroid.utilities;

/**
 * Phone number text helpers: North American grouping for display, and a form without the
 * grouping characters for comparing and searching numbers.
 */
public final class PhoneFormatter {

    private PhoneFormatter() {
    }

    /**
     * Ten digits show as "(555) 123-4567" and eleven digits starting with 1 as
     * "+1 (555) 123-4567"; names, extensions and SIP addresses come back as given.
     */
    public static String format(String number) {
        if (number == null) {
            return null;
        }
        String trimmed = number.trim();
        // Only an optional leading plus, digits, spaces, brackets, dots and dashes pass. Any other
        // text, such as a name or "sip:" address, comes back untrimmed.
        if (!trimmed.matches("\\+?[0-9 ().-]+")) {
            return number;
        }
        String digits = trimmed.replaceAll("[^0-9]", "");
        // For example, "1-555-123-4567" strips to "15551234567" and shows as "+1 (555) 123-4567".
        // Other digit counts come back as given.
        if (digits.length() == 11 && digits.charAt(0) == '1') {
            return "+1 " + group(digits.substring(1));
        }
        if (digits.length() == 10) {
            return group(digits);
        }
        return number;
    }

    /**
     * Drops spaces, brackets, dots and dashes; null becomes "" so callers can match on the result.
     */
    public static String normalize(String number) {
        if (number == null) {
            return "";
        }
        return number.replaceAll("[\\s().-]", "");
    }

    /**
     * Shows a caller: the user part of a SIP address, formatted like a number when it is one.
     */
    public static String formatDisplayName(String name) {
        if (name == null) {
            return null;
        }
        String user = name.startsWith("sip:") ? name.substring(4) : name;
        int at = user.indexOf('@');
        // "at > 0" means a string starting with "@" keeps its full text.
        if (at > 0) {
            user = user.substring(0, at);
        }
        return format(user);
    }

    /**
     * Only ever called with exactly ten digits, split 3, 3, 4.
     */
    private static String group(String tenDigits) {
        return "(" + tenDigits.substring(0, 3) + ") " + tenDigits.substring(3, 6) + "-" + tenDigits.substring(6);
    }
}
