/*
 * Converts between Java objects and JSON. Writing goes through writeValue, which picks a shape by
 * runtime type and recurses through maps, iterables and arrays into a JSONStringer. Objects with
 * no JSON form are written as small tagged objects, such as {"cls":..,"m":..} for throwables and
 * {"str":..} for the rest. Reading goes through parseMap, which uses android.util.JsonReader on
 * API 11 and later and org.json otherwise, or through toMap, which walks an existing JSONObject;
 * both produce HashMap and ArrayList trees.
 */
package app.util4;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class JsonHelper {

    /**
     * A null value writes nothing, not even the key, so optional fields are left out of the output
     * instead of appearing as null.
     */
    @SuppressWarnings("unchecked")
    public static void putOptional(JSONStringer serializer, String key, Object value) throws JSONException {
        if (value != null) {
            serializer.key(key);
            writeValue(serializer, value);
        }
    }

    /**
     * Parse fully nested JSON object into a {@code Map}.
     */
    public static Map<String, Object> parseMap(String input) throws JSONException {
        // Both branches give map and list trees, but numbers differ: the JsonReader path yields
        // Long or Double, while the org.json path keeps whatever Number type JSONObject parsed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return JsonReaderParser.parse(input);
        } else {
            return LegacyJsonParser.parseMap(input);
        }
    }

    @SuppressWarnings("unchecked")
    private static void writeArray(JSONStringer serializer, Object value) throws JSONException {
        // Reflection covers primitive arrays too; int[]{1, 2} is written as [1,2], with each
        // element boxed by Array.get.
        int n = Array.getLength(value);
        serializer.array();
        for (int i = 0; i < n; i++ ) {
            Object element = Array.get(value, i);
            writeValue(serializer, element);
        }
        serializer.endArray();
    }

    /**
     * Fallback for types with no JSON form: an object whose toString is abc becomes {"str":"abc"}.
     */
    private static void writeStringObject(JSONStringer serializer, Object value) throws JSONException {
        serializer.object();
        putOptional(serializer, "str", value.toString());
        serializer.endObject();
    }

    @SuppressWarnings("unchecked")
    private static void writeIterable(JSONStringer serializer, Iterable<?> value) throws JSONException {
        serializer.array();
        for (Object item : value) {
            writeValue(serializer, item);
        }
        serializer.endArray();
    }

    /**
     * A single key that is not a CharSequence sends the whole map to writeFlatMap. Example:
     * {1="a"} becomes {"cls":"flatmap","v":[[1,"a"]]}, while {"k"=1} becomes {"k":1}.
     */
    private static void writeMap(JSONStringer serializer, Map<?, ?> value) throws JSONException {
        // Check if every key is a string; otherwise fall back to formatting as a flat map
        for (Object key : value.keySet()) {
            if (!(key instanceof CharSequence)) {
                writeFlatMap(serializer, value);
                return;
            }
        }
        serializer.object();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object key = entry.getKey();
            // toString turns any CharSequence key, such as a StringBuilder, into a plain key
            // string.
            serializer.key(key.toString());
            writeValue(serializer, entry.getValue());
        }
        serializer.endObject();
    }

    @SuppressWarnings("unchecked")
    private static void writeFlatMap(JSONStringer serializer, Map<?, ?> value) throws JSONException {
        serializer.object();
        putOptional(serializer, "cls", "flatmap");
        serializer.key("v").array();
        for (Map.Entry<?, ?> entry : value.entrySet()) {
            serializer.array();
            writeValue(serializer, entry.getKey());
            writeValue(serializer, entry.getValue());
            serializer.endArray();
        }
        serializer.endArray();
        serializer.endObject();
    }

    /**
     * Only the simple class name and the message are kept, and a null message is omitted. Example:
     * new IllegalStateException("x") gives {"cls":"IllegalStateException","m":"x"}.
     */
    private static void writeThrowable(JSONStringer serializer, Throwable value) throws JSONException {
        serializer.object();
        putOptional(serializer, "cls", value.getClass().getSimpleName());
        putOptional(serializer, "m", value.getMessage());
        serializer.endObject();
    }

    public static String toJson(Object object) {
        JSONStringer serializer = new JSONStringer();
        try {
            writeValue(serializer, object);
        } catch (JSONException exception) {
            // The checked JSONException is rethrown unchecked, so callers need no try block.
            throw CommonUtils.propagate(exception);
        }
        return serializer.toString();
    }

    /**
     * Convert an instance of {@code JSONObject} into a {@code Map} object, with all the underlying
     * structure recursively traversed and converted. Unlike {@link #parseMap} method, this one
     * assumes that it is called with an instance of {@code JSONObject}.
     */
    public static Map<String, Object> toMap(JSONObject object) {
        // A JSONObject always takes the JSONObject branch of convertValue, so the cast holds; a
        // null argument returns null.
        return (Map<String, Object>) convertValue(object);
    }

    /**
     * Recursively turns values into plain Java: lists for iterables, arrays and JSONArray; maps
     * for Bundle and JSONObject; strings for other CharSequence and Character; null for
     * JSONObject.NULL. Strings, numbers, booleans and null pass through unchanged, and any other
     * type throws IllegalArgumentException naming its class.
     */
    private static Object convertValue(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            // Supported type
        } else if (value instanceof CharSequence || value instanceof Character) {
            value = value.toString();
        } else if (value instanceof Iterable) {
            List<Object> values = new ArrayList<Object>();
            for (Object element : (Iterable<?>) value) {
                values.add(convertValue(element));
            }
            value = values;
        } else if (value.getClass().isArray()) {
            List<Object> values = new ArrayList<Object>();
            int n = Array.getLength(value);
            for (int i = 0; i < n; i++) {
                values.add(convertValue(Array.get(value, i)));
            }
            value = values;
        } else if (value instanceof Bundle) {
            Map<String, Object> values = CommonUtils.newHashMap();
            Bundle bundle = (Bundle) value;
            for (String key : bundle.keySet()) {
                values.put(key, convertValue(bundle.get(key)));
            }
            value = values;
        } else if (value instanceof JSONArray) {
            List<Object> values = new ArrayList<Object>();
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                values.add(convertValue(array.opt(i)));
            }
            value = values;
        } else if (value instanceof JSONObject) {
            Map<String, Object> values = CommonUtils.newHashMap();
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, convertValue(object.opt(key)));
            }
            value = values;
        } else if (value == JSONObject.NULL) {
            value = null;
        } else {
            throw new IllegalArgumentException(String.format("Unsupported type %s", value.getClass()));
        }
        return value;
    }

    /**
     * The order of checks decides the shape: JsonWritable comes first, so a type that is also a
     * Map or Iterable is written by its own writeJson.
     */
    public static void writeValue(JSONStringer serializer, Object value) throws JSONException {
        if (value == null) {
            serializer.value(value);
        } else if (value instanceof JsonWritable) {
            // writeJson only adds keys and values; the enclosing braces are written here.
            serializer.object();
            ((JsonWritable) value).writeJson(serializer);
            serializer.endObject();
        } else if (value instanceof Number || value instanceof Boolean) {
            serializer.value(value);
        } else if (value instanceof CharSequence || value instanceof Character) {
            serializer.value(value);
        } else if (value instanceof Map) {
            writeMap(serializer, (Map<?, ?>) value);
        } else if (value instanceof Iterable) {
            writeIterable(serializer, (Iterable<?>) value);
        } else if (value.getClass().isArray()) {
            writeArray(serializer, value);
        } else if (value instanceof Throwable) {
            writeThrowable(serializer, (Throwable) value);
        }  else {
            writeStringObject(serializer, value);
        }
    }

    @SuppressWarnings("unused")
    public static class LegacyJsonParser {

        /**
         * Used below API 11; parsing is left to JSONObject and conversion to toMap.
         */
        public static Map<String, Object> parseMap(String input) throws JSONException {
            final JSONObject json = new JSONObject(input);
            return JsonHelper.toMap(json);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("unused")
    public static class JsonReaderParser {

        /**
         * Reads values until the closing bracket, so an empty array [] gives an empty list.
         */
        public static List<Object> readArray(JsonReader reader) throws JSONException, IOException {
            List<Object> value = new ArrayList<Object>();
            reader.beginArray();
            while (reader.peek() != JsonToken.END_ARRAY) {
                value.add(readValue(reader));
            }
            reader.endArray();
            return value;
        }

        /**
         * Accepts only names until the closing brace; a repeated name keeps its last value,
         * because HashMap.put replaces the earlier one.
         */
        public static Map<String, Object> readObject(JsonReader reader) throws JSONException, IOException {
            Map<String, Object> value = CommonUtils.newHashMap();
            reader.beginObject();
            while (true) {
                JsonToken token = reader.peek();
                if (token == JsonToken.END_OBJECT) {
                    break;
                } else if (token == JsonToken.NAME) {
                    value.put(reader.nextName(), readValue(reader));
                } else {
                    throw new JSONException("Expected } or name but found " + token);
                }
            }
            reader.endObject();
            return value;
        }

        /**
         * Lenient mode lets JsonReader accept looser syntax such as unquoted names. The top level
         * must be an object, since readObject is called directly, and an IOException is rethrown
         * unchecked.
         */
        public static Map<String, Object> parse(String input) throws JSONException {
            try { // android.util.JsonReader is available on API level 11
                JsonReader reader = new JsonReader(new StringReader(input));
                reader.setLenient(true);
                return readObject(reader);
            } catch (IOException exception) {
                throw CommonUtils.propagate(exception);
            }
        }

        public static Object readValue(JsonReader reader) throws JSONException, IOException {
            JsonToken token = reader.peek();
            if (token == JsonToken.BEGIN_OBJECT) {
                return readObject(reader);
            } else if (token == JsonToken.BEGIN_ARRAY) {
                return readArray(reader);
            } else if (token == JsonToken.BOOLEAN) {
                return reader.nextBoolean();
            } else if (token == JsonToken.NULL) {
                reader.nextNull();
                return null;
            } else if (token == JsonToken.NUMBER) {
                // Numbers are read as text to choose the type: "7" gives Long 7, while "7.0" or
                // "7e0" gives Double 7.0. An integer beyond the long range, e.g.
                // 9223372036854775808, gives a Double too.
                String value = reader.nextString();
                if (value.contains(".") || value.contains("e") || value.contains("E")) {
                    return Double.parseDouble(value);
                } else {
                    try {
                        return Long.parseLong(value);
                    } catch (NumberFormatException e) {
                        return Double.parseDouble(value);
                    }
                }
            } else if (token == JsonToken.STRING) {
                return reader.nextString();
            } else {
                // Any other token here, such as NAME or END_ARRAY, cannot start a value and fails
                // with JSONException.
                throw new JSONException("Unexpected token " + token);
            }
        }
    }
}
