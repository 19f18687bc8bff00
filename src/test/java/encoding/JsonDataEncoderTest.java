/*
 * Checks JsonDataEncoder, which writes values as JSON through its writer field. It uses per-class
 * object encoders for registered types, value encoders for strings and booleans, and a
 * MultiTypeEncoder fallback for anything else. The encoder helper builds one with Call registered
 * as an object type. The tests cover nested objects, int arrays, lists holding nulls, byte arrays
 * written as one string, dropping null fields when ignoreNulls is set, the fallback failing on an
 * unknown type, and MultiTypeEncoder(1) writing a map entry.
 */
package encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonDataEncoderTest {

    /** A value with its own object encoder, as the app registers them. */
    static final class Call {
        final String number;
        final long seconds;

        Call(String number, long seconds) {
            this.number = number;
            this.seconds = seconds;
        }
    }

    private static JsonDataEncoder encoder(StringWriter out, boolean ignoreNulls) {
        HashMap<Class<?>, Object> objectEncoders = new HashMap<>();
        // The object encoder adds its fields through the context in order, and the output keeps
        // that order: number before seconds.
        objectEncoders.put(Call.class, (ObjectEncoder<Call>) (call, ctx) -> {
            ctx.add(FieldDescriptor.of("number"), call.number);
            ctx.add(FieldDescriptor.of("seconds"), call.seconds);
        });
        HashMap<Class<?>, Object> valueEncoders = new HashMap<>();
        valueEncoders.put(String.class, new ValueEncoder(0));
        valueEncoders.put(Boolean.class, new ValueEncoder(1));
        // MultiTypeEncoder(0) is the fallback for types with no registered encoder, and the last
        // argument switches null fields off or on.
        return new JsonDataEncoder(out, objectEncoders, valueEncoders, new MultiTypeEncoder(0), ignoreNulls);
    }

    @Test
    public void writesRegisteredObjectsMapsArraysAndBytesAsJson() throws Exception {
        StringWriter out = new StringWriter();
        JsonDataEncoder encoder = encoder(out, false);
        // LinkedHashMap keeps insertion order, so the output can be compared to one exact JSON
        // string.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("call", new Call("5551001", 42));
        map.put("missed", Boolean.TRUE);
        map.put("ids", new int[] {1, 2});
        map.put("tags", Arrays.asList("a", null));
        map.put("raw", new byte[] {1, 2, 3});
        map.put("note", null);
        encoder.encodeObject(map);
        // Flushing pushes buffered output into the StringWriter before it is read.
        encoder.writer.flush();
        assertEquals("{\"call\":{\"number\":\"5551001\",\"seconds\":42},\"missed\":true,\"ids\":[1,2],"
                + "\"tags\":[\"a\",null],\"raw\":\"AQID\",\"note\":null}", out.toString());
    }

    @Test
    public void ignoreNullsDropsTheFieldAndUnknownTypesFailThroughTheFallback() throws Exception {
        StringWriter out = new StringWriter();
        JsonDataEncoder encoder = encoder(out, true);
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("note", null);
        map.put("n", 7);
        encoder.encodeObject(map);
        encoder.writer.flush();
        // With ignoreNulls set, the null note is left out entirely instead of being written as
        // null; the int 7 is written as a number even though no encoder is registered for it.
        assertEquals("{\"n\":7}", out.toString());

        JsonDataEncoder strict = encoder(new StringWriter(), false);
        // A plain Object has neither an object nor a value encoder, so it reaches the fallback,
        // which throws EncodingException.
        assertThrows(EncodingException.class, () -> strict.encodeObject(new Object()));
    }

    @Test
    public void mapEntryEncoderWritesKeyAndValueFields() throws Exception {
        StringWriter out = new StringWriter();
        JsonDataEncoder encoder = encoder(out, false);
        // The entry encoder writes only the key and value fields, so the test opens and closes the
        // enclosing object itself.
        encoder.writer.beginObject();
        new MultiTypeEncoder(1).encode(new java.util.AbstractMap.SimpleEntry<>("k", "v"), encoder);
        encoder.writer.endObject();
        encoder.writer.flush();
        assertEquals("{\"key\":\"k\",\"value\":\"v\"}", out.toString());
    }
}
