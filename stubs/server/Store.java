// Part of the server stand-in (NsApiServer): the records it holds, a list per ns-api object.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    private final Map<String, List<JsonObject>> objects = new LinkedHashMap<>();

    public synchronized JsonObject create(String object, JsonObject record) {
        objects.computeIfAbsent(object, name -> new ArrayList<>()).add(record);
        return record;
    }

    /** The records of an object that match every given field that its records hold; "*" matches any value. */
    public synchronized List<JsonObject> read(String object, Map<String, String> fields) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : records(object)) {
            if (matches(object, record, fields)) {
                found.add(record);
            }
        }
        return found;
    }

    /** Sets the given fields on the records that match the key fields; with no key, on every record that matches them all. */
    public synchronized List<JsonObject> update(String object, Map<String, String> fields, List<String> key) {
        Map<String, String> match = new LinkedHashMap<>();
        for (String name : key) {
            if (fields.containsKey(name)) {
                match.put(name, fields.get(name));
            }
        }
        List<JsonObject> changed = read(object, match.isEmpty() ? fields : match);
        for (JsonObject record : changed) {
            fields.forEach(record::addProperty);
        }
        return changed;
    }

    public synchronized List<JsonObject> delete(String object, Map<String, String> fields) {
        List<JsonObject> removed = read(object, fields);
        records(object).removeAll(removed);
        return removed;
    }

    public synchronized List<JsonObject> records(String object) {
        return objects.computeIfAbsent(object, name -> new ArrayList<>());
    }

    private boolean matches(String object, JsonObject record, Map<String, String> fields) {
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (!holds(object, field.getKey()) || "*".equals(field.getValue())) {
                continue;
            }
            JsonElement value = record.get(field.getKey());
            if (value == null || !value.isJsonPrimitive() || !value.getAsString().equals(field.getValue())) {
                return false;
            }
        }
        return true;
    }

    // A field filters only when some record of the object holds it.
    private boolean holds(String object, String field) {
        for (JsonObject record : records(object)) {
            if (record.has(field)) {
                return true;
            }
        }
        return false;
    }

    /** The first string field of a record, or "" when it has none. */
    public static String text(JsonObject record, String field) {
        JsonElement value = record.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
