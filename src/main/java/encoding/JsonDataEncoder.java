/*
 * Streams objects as JSON through an android JsonWriter and serves as both the object and the
 * value context for Firebase encoders. encodeObject picks the output by type in a fixed order:
 * null, Number, arrays (byte arrays as Base64 strings), collections, String-keyed maps, a
 * registered object encoder wrapped in braces, a registered value encoder, enums, and last the
 * fallback encoder wrapped in braces. Encoders call back into the add methods, which write a name
 * and then a value, so nested values recurse through encodeObject on the same writer. ignoreNulls
 * decides whether null fields are dropped or written as null.
 */
package encoding;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.json.NumberedEnum;

public final class JsonDataEncoder implements ObjectEncoderContext, ValueEncoderContext {
    /**
     * Set true in the constructor and final, so ensureOpen never throws for this context.
     */
    public final boolean active;
    public final JsonWriter writer;
    /**
     * Looked up by the value's exact class, so a subclass of a registered type does not match.
     */
    public final Map objectEncoders;
    public final Map valueEncoders;
    /**
     * Runs for any non-enum object that has no registered encoder, between beginObject and
     * endObject.
     */
    public final ObjectEncoder fallbackEncoder;
    /**
     * When true, a null field writes nothing, not even its name.
     */
    public final boolean ignoreNulls;

    public JsonDataEncoder(Writer writer, HashMap objectEncoders, HashMap valueEncoders, MultiTypeEncoder multiTypeEncoder, boolean ignoreNulls) {
        this.active = true;
        this.writer = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = multiTypeEncoder;
        this.ignoreNulls = ignoreNulls;
    }

    /**
     * With ignoreNulls false, a null value gives "name": null; with true, the whole field is
     * skipped. A non-null value goes through encodeObject.
     */
    public final JsonDataEncoder encodeField(Object obj, String str) throws IOException {
        if (this.ignoreNulls) {
            if (obj != null) {
                ensureOpen();
                writer.name(str);
                encodeObject(obj);
            }
        } else {
            ensureOpen();
            writer.name(str);
            if (obj == null) {
                writer.nullValue();
            } else {
                encodeObject(obj);
            }
        }
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException {
        String str = field.getName();
        ensureOpen();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(str);
        ensureOpen();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, double value) throws IOException {
        String str = field.getName();
        ensureOpen();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(str);
        ensureOpen();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException {
        String str = field.getName();
        ensureOpen();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(str);
        ensureOpen();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, boolean value) throws IOException {
        String str = field.getName();
        ensureOpen();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(str);
        ensureOpen();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final ValueEncoderContext add(String str) throws IOException {
        ensureOpen();
        writer.value(str);
        return this;
    }

    @Override
    public final ValueEncoderContext add(boolean value) throws IOException {
        ensureOpen();
        writer.value(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, Object obj) throws IOException {
        encodeField(obj, field.getName());
        return this;
    }

    @Override
    public final ObjectEncoderContext add(String name, Object obj) throws IOException {
        return encodeField(obj, name);
    }

    @Override
    public final ObjectEncoderContext add(String name, double value) throws IOException {
        // Writes the name, then reuses the value-context add for the number.
        ensureOpen();
        writer.name(name);
        add(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(String name, int value) throws IOException {
        ensureOpen();
        writer.name(name);
        add(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(String name, long value) throws IOException {
        ensureOpen();
        writer.name(name);
        add(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(String name, boolean value) throws IOException {
        ensureOpen();
        writer.name(name);
        add(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, float value) throws IOException {
        // The float is widened to double, so 0.1f is written as 0.10000000149011612.
        return add(field.getName(), (double) value);
    }

    /**
     * Writes an object's fields into the object already open: its encoder runs without braces of
     * its own. A value with no object encoder is written as encodeObject writes it.
     */
    @Override
    public final ObjectEncoderContext inline(Object obj) throws IOException {
        ObjectEncoder objectEncoder = obj == null ? null : (ObjectEncoder) this.objectEncoders.get(obj.getClass());
        if (objectEncoder == null) {
            return encodeObject(obj);
        }
        objectEncoder.encode(obj, this);
        return this;
    }

    /**
     * This context has no child contexts (active never turns false), so nested objects go through
     * add(name, value) with an object encoder.
     */
    @Override
    public final ObjectEncoderContext nested(String name) {
        throw new UnsupportedOperationException("nested contexts are not supported, add the value instead: " + name);
    }

    @Override
    public final ObjectEncoderContext nested(FieldDescriptor field) {
        return nested(field.getName());
    }

    @Override
    public final ValueEncoderContext add(float value) throws IOException {
        return add((double) value);
    }

    @Override
    public final ValueEncoderContext add(double value) throws IOException {
        ensureOpen();
        writer.value(value);
        return this;
    }

    @Override
    public final ValueEncoderContext add(int value) throws IOException {
        ensureOpen();
        // Ints are widened to long for the writer, which keeps the value unchanged.
        writer.value((long) value);
        return this;
    }

    @Override
    public final ValueEncoderContext add(long value) throws IOException {
        ensureOpen();
        writer.value(value);
        return this;
    }

    @Override
    public final ValueEncoderContext add(byte[] bytes) throws IOException {
        ensureOpen();
        // A null array gives JSON null; otherwise the bytes become a single Base64 string, not a
        // JSON array.
        if (bytes == null) {
            writer.nullValue();
        } else {
            writer.value(Base64.encodeToString(bytes, 2));
        }
        return this;
    }

    /**
     * The checks run in order and the first match wins. A Number is written directly even if an
     * encoder is registered for its class, and an object encoder is preferred over a value encoder
     * for the same class.
     */
    public final JsonDataEncoder encodeObject(Object obj) throws IOException {
        JsonWriter jsonWriter = this.writer;
        if (obj == null) {
            jsonWriter.nullValue();
            return this;
        } else if (obj instanceof Number) {
            jsonWriter.value((Number) obj);
            return this;
        } else {
            // Arrays are tested before Collection and Map. Primitive arrays are written element by
            // element, while Number[] and other object arrays recurse, so a null element becomes
            // null.
            if (obj.getClass().isArray()) {
                if (obj instanceof byte[]) {
                    byte[] bytes = (byte[]) obj;
                    ensureOpen();
                    jsonWriter.value(Base64.encodeToString(bytes, 2));
                    return this;
                }
                jsonWriter.beginArray();
                if (obj instanceof int[]) {
                    for (int encode : (int[]) obj) {
                        jsonWriter.value((long) encode);
                    }
                } else if (obj instanceof long[]) {
                    for (long longValue : (long[]) obj) {
                        ensureOpen();
                        jsonWriter.value(longValue);
                    }
                } else if (obj instanceof double[]) {
                    for (double doubleValue : (double[]) obj) {
                        jsonWriter.value(doubleValue);
                    }
                } else if (obj instanceof boolean[]) {
                    for (boolean flag : (boolean[]) obj) {
                        jsonWriter.value(flag);
                    }
                } else if (obj instanceof Number[]) {
                    for (Number encodeObject : (Number[]) obj) {
                        encodeObject(encodeObject);
                    }
                } else {
                    for (Object encodeObject2 : (Object[]) obj) {
                        encodeObject(encodeObject2);
                    }
                }
                jsonWriter.endArray();
                return this;
            }
            // Elements go through encodeObject rather than encodeField, so null elements stay in
            // the array as null even when ignoreNulls is set.
            if (obj instanceof Collection) {
                Collection collection = (Collection) obj;
                jsonWriter.beginArray();
                Iterator it = collection.iterator();
                while (it.hasNext()) {
                    encodeObject(it.next());
                }
                jsonWriter.endArray();
                return this;
            } else if (obj instanceof Map) {
                // Entries go through encodeField, so with ignoreNulls the map {"a": null, "b": 1}
                // is written as {"b":1}.
                Map map = (Map) obj;
                jsonWriter.beginObject();
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    Object key = entry.getKey();
                    try {
                        encodeField(entry.getValue(), (String) key);
                    } catch (ClassCastException e) {
                        // A key that is not a String fails the cast and is reported with its value
                        // and class.
                        throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", new Object[]{key, key.getClass()}), e);
                    }
                }
                jsonWriter.endObject();
                return this;
            } else {
                Class<?> cls = obj.getClass();
                ObjectEncoder objectEncoder = (ObjectEncoder) this.objectEncoders.get(cls);
                if (objectEncoder != null) {
                    // The registered encoder writes its fields inside braces opened here; inline
                    // is the way to write them without braces.
                    jsonWriter.beginObject();
                    objectEncoder.encode(obj, this);
                    jsonWriter.endObject();
                    return this;
                }
                Class<?> cls2 = obj.getClass();
                ValueEncoder valueEncoder = (ValueEncoder) this.valueEncoders.get(cls2);
                if (valueEncoder != null) {
                    valueEncoder.encode(obj, this);
                    return this;
                }
                if (obj instanceof Enum) {
                    // A NumberedEnum is written as its number, any other enum as its constant
                    // name.
                    if (obj instanceof NumberedEnum) {
                        int number = ((NumberedEnum) obj).getNumber();
                        ensureOpen();
                        jsonWriter.value((long) number);
                    } else {
                        String name = ((Enum) obj).name();
                        ensureOpen();
                        jsonWriter.value(name);
                    }
                    return this;
                }
                jsonWriter.beginObject();
                ObjectEncoder encoder = this.fallbackEncoder;
                encoder.encode(obj, this);
                jsonWriter.endObject();
                return this;
            }
        }
    }

    /**
     * Called before writes so that a context which is no longer active rejects them.
     */
    public final void ensureOpen() {
        if (!this.active) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
