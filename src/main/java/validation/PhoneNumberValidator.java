package validation;

// Tells whether a typed or stored number is made of digits only (no letters, signs or spaces).

public final class PhoneNumberValidator {
    private PhoneNumberValidator() {
    }

    /** "5551234567" is valid; "", "+1555", "555-1234" and "alice" are not. */
    public static boolean isValid(String number) {
        if (number == null || number.isEmpty()) {
            return false;
        }
        for (int i = 0; i < number.length(); i++) {
            // Character.isDigit also accepts non-ASCII decimal digits, such as Arabic-Indic or
            // full-width ones.
            if (!Character.isDigit(number.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
