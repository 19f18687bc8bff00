/*
 * Checks how the dial field formats numbers under the US locale, which is set before each test and
 * put back after it. appendDigit adds one typed digit at a time, while setNumber formats a whole
 * number at once.
 */
package org.linphone.views;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddressTextTest {
    private Locale previous;

    @Before
    public void usNumbers() {
        // Saved before the change so restoreLocale restores the default that other tests run with,
        // even when an assertion fails.
        previous = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(previous);
    }

    @Test
    public void digitsAreShownRawUpToSixThenFormattedAsTyped() {
        AddressText field = new AddressText(RuntimeEnvironment.getApplication(), null);
        for (char c : "650253".toCharArray()) {
            field.appendDigit(c);
        }
        // Six digits, "650253", are still shown as typed, without formatting.
        assertEquals("650253", field.getText().toString());
        for (char c : "0000".toCharArray()) {
            field.appendDigit(c);
        }
        // With ten digits the US format applies, while getUnformattedNumber still gives the plain
        // digits.
        assertEquals("(650) 253-0000", field.getText().toString());
        assertEquals("6502530000", field.getUnformattedNumber());
    }

    @Test
    public void settingANumberReformatsItFromTheStart() {
        AddressText field = new AddressText(RuntimeEnvironment.getApplication(), null);
        field.setNumber("6502530000");
        assertEquals("(650) 253-0000", field.getText().toString());
        // Clearing first means setNumber starts from an empty field, and a three-digit number
        // stays unformatted.
        field.clearNumber();
        field.setNumber("911");
        assertEquals("911", field.getText().toString());
    }
}
