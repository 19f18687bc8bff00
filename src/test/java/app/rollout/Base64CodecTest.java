/*
 * Compares Base64Codec with java.util.Base64 on the same bytes to check each flag combination. It
 * also checks that decoding turns wrapped MIME text and unpadded URL-safe text back into the
 * input, and that malformed input throws IllegalArgumentException.
 */
package app.rollout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

public class Base64CodecTest {

    @Test
    public void encodesLikeTheStandardAlphabetsAndDecodesBack() {
        byte[] data = "rollout?variant=1>".getBytes(StandardCharsets.UTF_8);
        // Flag 2: no line wrapping; 2|1: no padding either; 8|2: web-safe alphabet.
        assertEquals(Base64.getEncoder().encodeToString(data), Base64Codec.encodeToString(data, 2));
        assertEquals(Base64.getEncoder().withoutPadding().encodeToString(data), Base64Codec.encodeToString(data, 3));
        assertEquals(Base64.getUrlEncoder().encodeToString(data), Base64Codec.encodeToString(data, 10));
        // The default flags wrap with a final newline.
        assertEquals(Base64.getEncoder().encodeToString(data) + "\n", Base64Codec.encodeToString(data, 0));

        // Decoding with 0 must accept the MIME encoder's line breaks and a trailing newline.
        assertArrayEquals(data, Base64Codec.decode(0, Base64.getMimeEncoder().encodeToString(data) + "\n"));
        // Decoding with 8 reads the URL-safe alphabet even when the padding is missing.
        assertArrayEquals(data, Base64Codec.decode(8, Base64.getUrlEncoder().withoutPadding().encodeToString(data)));
    }

    @Test
    public void rejectsALoneCharacterAndAHalfPadding() {
        // Five characters leave one character in the last group, and one character cannot encode a
        // whole byte.
        assertThrows(IllegalArgumentException.class, () -> Base64Codec.decode(0, "QUJD" + "Q"));
        // Two data characters need two padding characters to complete the group, so a single one
        // is refused.
        assertThrows(IllegalArgumentException.class, () -> Base64Codec.decode(0, "QQ="));
    }
}
