/*
 * Checks the protobuf wire form of KeyBundle, KeySizeParams and VersionHeader on the Tink shaded
 * protobuf runtime. A random 16-byte key is written, parsed back and copied through a builder, and
 * both copies must work with AES-GCM. The second test pins the exact bytes of single-field
 * messages.
 */
package app.crypto.keys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.subtle.AesGcmJce;
import com.google.crypto.tink.subtle.Random;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class KeyBundleTest {

    @Test
    public void keyBuiltAndParsedBackEncryptsAndDecrypts() throws Exception {
        KeyBundle bundle = new KeyBundle();
        KeyBundle.setKeyValue(bundle, ByteString.copyFrom(Random.randBytes(16)));
        // Field 1 (version) stays 0 and is not written; field 3 holds the 16 key bytes.
        ByteString wire = bundle.toByteString();
        // The 2 extra bytes are field 3's tag and its length prefix. The length prefix fits in one
        // byte for 16.
        assertEquals(2 + 16, wire.size());

        KeyBundle parsed = KeyBundle.parseFrom(wire, ExtensionRegistryLite.getEmptyRegistry());
        // Merging the parsed message into a fresh builder copies its fields, so the copy must
        // carry the same key.
        KeyBundle copy = (KeyBundle) KeyBundle.newBuilder().mergeFrom(parsed).build();
        assertEquals(bundle.getKeyValue(), copy.getKeyValue());

        byte[] plain = "call note".getBytes(StandardCharsets.UTF_8);
        // Encrypting under the original key and decrypting under the copy's key shows the key
        // bytes survived intact. The empty associated data must match on both sides.
        byte[] sealed = new AesGcmJce(bundle.getKeyValue().toByteArray()).encrypt(plain, new byte[0]);
        assertArrayEquals(plain, new AesGcmJce(copy.getKeyValue().toByteArray()).decrypt(sealed, new byte[0]));
    }

    @Test
    public void keySizeAndVersionRoundTripOnTheirOwnFieldNumbers() throws Exception {
        KeySizeParams params = new KeySizeParams();
        // 32 fits in a single varint byte, so the value is one byte after the tag.
        KeySizeParams.setKeySize(params, 32);
        // Tag of field 2 as a varint is 0x10, then the value.
        assertArrayEquals(new byte[] {0x10, 32}, params.toByteArray());
        assertEquals(32, KeySizeParams.parseFrom(params.toByteString(), ExtensionRegistryLite.getEmptyRegistry()).getKeySize());

        // Field 1 (version) of a VersionHeader: tag 0x08, value 3.
        VersionHeader header = VersionHeader.parseFrom(ByteString.copyFrom(new byte[] {0x08, 3}), ExtensionRegistryLite.getEmptyRegistry());
        // Writing the parsed header back must reproduce the two input bytes exactly.
        assertArrayEquals(new byte[] {0x08, 3}, header.toByteArray());
    }
}
