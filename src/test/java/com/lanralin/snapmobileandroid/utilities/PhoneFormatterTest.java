/*
 * Pins PhoneFormatter's output. Ten-digit numbers, with or without a leading +1 and any
 * separators, come out grouped as (555) 123-4567, while short extensions and plain names pass
 * through unchanged. normalize must map differently punctuated forms of one number to the same
 * value, and null to an empty string. formatDisplayName takes the user part of a SIP or mail-style
 * address and formats it.
 */
package com.lanralin.snapmobileandroid.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneFormatterTest {

    @Test
    public void groupsNorthAmericanNumbersAndLeavesOtherTextAlone() {
        assertEquals("(555) 123-4567", PhoneFormatter.format("5551234567"));
        // The dots are dropped, and the +1 country prefix is kept ahead of the grouped ten digits.
        assertEquals("+1 (555) 123-4567", PhoneFormatter.format("+1 555.123.4567"));
        assertEquals("1002", PhoneFormatter.format("1002"));
        assertEquals("Ada Lovelace", PhoneFormatter.format("Ada Lovelace"));
    }

    @Test
    public void normalizedNumbersCompareEqual() {
        assertEquals(PhoneFormatter.normalize("5551234567"), PhoneFormatter.normalize("(555) 123-4567"));
        assertEquals("", PhoneFormatter.normalize(null));
    }

    @Test
    public void displayNameIsTheUserPartOfAnAddress() {
        assertEquals("(555) 123-4567", PhoneFormatter.formatDisplayName("sip:5551234567@pbx.example.com"));
        assertEquals("reception", PhoneFormatter.formatDisplayName("reception@pbx.example.com"));
    }
}
