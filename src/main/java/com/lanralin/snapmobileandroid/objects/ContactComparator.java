/*
 * Orders Contact objects for sorting in a mode fixed at construction: starred first, the Contact's
 * own comparison, first name, last name, formatted name, extension or display name. compare
 * switches on the mode and, in every mode but the starred one, swaps the arguments when
 * descending, while the name tie-breaks always run in ascending order. Extension sorting goes
 * through compareNumeric and then compareChars, and the second is reached only for strings of
 * equal length. A mode outside 0 to 6 makes every pair compare equal.
 */
package com.lanralin.snapmobileandroid.objects;

import app.callhistory.Contact;
import validation.PhoneNumberValidator;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.linphone.LinphoneActivity;

public final class ContactComparator implements Comparator {

    public final int sortMode;
    public final boolean ascending;
    public final Collator collator;

    public ContactComparator(int mode, boolean ascending) {
        this.sortMode = mode;
        this.ascending = ascending;

        // The collator follows the device locale; canonical decomposition makes composed and
        // decomposed accented letters compare equal, and secondary strength ignores case while
        // still telling accents apart.
        collator = Collator.getInstance(Locale.getDefault());
        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        collator.setStrength(Collator.SECONDARY);
    }

    @Override
    public final int compare(Object o, Object o1) {
        Contact a = (Contact) o;
        Contact b = (Contact) o1;
        int result = 0;
        boolean asc = ascending;

        switch (sortMode) {

            // Starred contacts come first whatever the ascending flag: with a starred and b not,
            // Boolean.compare(false, true) gives -1.
            case 6:
                result = Boolean.compare(b.starred, a.starred);
                break;

            case 0:
                result = asc ? a.compareContacts(b) : b.compareContacts(a);
                break;

            case 1:
                result = asc
                        ? collator.compare(a.getFirstName(), b.getFirstName())
                        : collator.compare(b.getFirstName(), a.getFirstName());
                if (result == 0) {
                    result = collator.compare(a.getLastName(), b.getLastName());
                }
                break;

            case 2:
                result = asc
                        ? collator.compare(a.getLastName(), b.getLastName())
                        : collator.compare(b.getLastName(), a.getLastName());
                if (result == 0) {
                    result = collator.compare(a.getFirstName(), b.getFirstName());
                }
                break;

            case 3:
                LinphoneActivity ctx = LinphoneActivity.instance;
                result = asc
                        ? collator.compare(a.getFormattedName(ctx), b.getFormattedName(ctx))
                        : collator.compare(b.getFormattedName(ctx), a.getFormattedName(ctx));
                break;

            case 4:
                // The regex strips leading zeros but keeps the last character, so "007" becomes
                // "7" and "000" becomes "0", letting "7" and "007" tie.
                String aExt = a.getExtension().replaceAll("^0+(?!$)", "");
                String bExt = b.getExtension().replaceAll("^0+(?!$)", "");

                result = asc
                        ? compareNumeric(aExt, bExt)
                        : compareNumeric(bExt, aExt);

                // compareNumeric returns 0 only for strings of equal length and the same validity,
                // so compareChars here never indexes past the end of the second string; "123"
                // against "129" compares '3' with '9' and gives a negative result.
                if (result == 0) {
                    result = asc
                            ? compareChars(aExt, bExt)
                            : compareChars(bExt, aExt);
                }

                if (result == 0) {
                    result = collator.compare(a.getFirstName(), b.getFirstName());
                }
                break;

            // A ten-character display name gets a leading "1", so it sorts beside eleven-character
            // names that already start with 1; the comparison itself is plain String order.
            case 5:
                String aPhone = a.getDisplayName().length() == 10
                        ? "1" + a.getDisplayName() : a.getDisplayName();

                String bPhone = b.getDisplayName().length() == 10
                        ? "1" + b.getDisplayName() : b.getDisplayName();

                result = asc
                        ? aPhone.compareTo(bPhone)
                        : bPhone.compareTo(aPhone);
                break;
        }

        return result;
    }

    public static int compareChars(String a, String b) {
        for (int i = 0, len = a.length(); i < len; i++) {
            if (a.charAt(i) != b.charAt(i)) {
                return Character.compare(a.charAt(i), b.charAt(i));
            }
        }
        return 0;
    }

    /**
     * Values PhoneNumberValidator rejects sort before accepted ones (a rejected and b accepted
     * gives -1); when both fall on the same side the shorter string comes first, which for
     * zero-stripped digit strings matches numeric order.
     */
    public static int compareNumeric(String a, String b) {
        int result = 0;

        if (!PhoneNumberValidator.isValid(a)) result = PhoneNumberValidator.isValid(b) ? -1 : 0;
        else if (!PhoneNumberValidator.isValid(b)) result = 1;

        if (result == 0) {
            result = Integer.compare(a.length(), b.length());
        }

        return result;
    }
}
