/*
 * Converts between Java objects and JSON text on Android. Parsing starts at parseJsonMap, which
 * uses the streaming JsonReader path on API 11 and up and the JSONObject path below that, where
 * readValue, readMap and readList call each other recursively. Writing starts at writeValue, which
 * picks writeMap, writeIterable, writeArray, writeThrowable or writeToString by type, and each of
 * those calls back into writeValue for nested values on one shared JSONStringer. unwrap turns
 * JSONObject, JSONArray, Bundle, arrays and iterables into plain maps and lists.
 */
package app.data;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * JSON 序列化与反序列化工具。
 *
 * <p>负责把对象写成 JSON，并把 JSON 解析为 Map。
 */
public class JsonConverter {

    /**
     * Fallback parser for systems without JsonReader: it builds the whole JSONObject tree first
     * and then flattens it through toMap(JSONObject).
     */
    public static class LegacyJsonParser {

        @SuppressWarnings({"unchecked", "deprecation"})
        public static Map<String, Object> parse(String json) throws JSONException {
            JSONObject jsonObject = new JSONObject(json);
            // The cast holds because unwrap returns a Map for any JSONObject.
            return (Map<String, Object>) toMap(jsonObject);
        }

    }

    /**
     * Streaming parser; each read method expects the reader to sit at the start of its value and
     * leaves it just past that value's end.
     */
    @TargetApi(11)
    public static class StreamJsonParser {

        public static List<Object> readList(JsonReader reader) throws JSONException, IOException {
            List<Object> result = new ArrayList<>();
            // The loop body is empty: the update clause reads each element through readValue until
            // the next token is END_ARRAY, and endArray below consumes the closing bracket.
            for (reader.beginArray(); reader.peek() != JsonToken.END_ARRAY; result.add(readValue(reader))) {
            }

            reader.endArray();
            return result;
        }

        public static Map<String, Object> readMap(JsonReader reader) throws JSONException, IOException {
            Map<String, Object> result = CommonUtils.newHashMap();

            // The update clause runs after each pass of the body and reads one name and its value.
            // The body only inspects the next token, returning on END_OBJECT and rejecting
            // anything but NAME. A repeated name keeps its last value because put overwrites.
            for (reader.beginObject(); ; result.put(reader.nextName(), readValue(reader))) {
                JsonToken type = reader.peek();
                if (type == JsonToken.END_OBJECT) {
                    reader.endObject();
                    return result;
                }

                if (type != JsonToken.NAME) {
                    throw new JSONException("Expected } or name but found " + type);
                }
            }
        }

        /**
         * 解析 JSON Map。
         *
         * <p>用宽松模式的 {@link JsonReader} 流式读取 JSON，读取完成后关闭读取器。
         */
        public static Map<String, Object> parseMap(String json) throws JSONException {
            // Declared before the try so that the finally block can close it if it was created.
            JsonReader reader = null;
            try {
                reader = new JsonReader(new StringReader(json));
                // Lenient mode accepts input that strict JSON rejects, such as unquoted names or
                // single-quoted strings.
                reader.setLenient(true);
                return readMap(reader);
            } catch (IOException e) {
                // The checked IOException goes through CommonUtils.propagate and the result is
                // thrown, so the signature only declares JSONException.
                throw CommonUtils.propagate(e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        throw CommonUtils.propagate(e);
                    }
                }
            }
        }

        public static Object readValue(JsonReader reader) throws JSONException, IOException {
            JsonToken type = reader.peek();
            if (type == JsonToken.BEGIN_OBJECT) {
                return readMap(reader);
            } else if (type == JsonToken.BEGIN_ARRAY) {
                return readList(reader);
            } else if (type == JsonToken.BOOLEAN) {
                return reader.nextBoolean();
            } else if (type == JsonToken.NULL) {
                reader.nextNull();
                return null;
            } else if (type == JsonToken.NUMBER) {
                // The number is read as text so that integers keep full long precision. "12"
                // becomes Long 12, while "1.5" or "1e3" become Double. An integer literal beyond
                // the long range also becomes Double.
                String buf = reader.nextString();
                // Example: "-7" contains none of '.', 'e' or 'E' and parses as Long -7, while
                // "2E5" goes straight to Double 200000.0.
                if (!buf.contains(".") && !buf.contains("e") && !buf.contains("E")) {
                    try {
                        return Long.parseLong(buf);
                    } catch (NumberFormatException e) {
                        // Too large for a long; read it as a Double below.
                    }
                }
                return Double.parseDouble(buf);
            } else if (type == JsonToken.STRING) {
                return reader.nextString();
            } else {
                // Reached for tokens such as NAME or END_DOCUMENT, which cannot start a value.
                throw new JSONException("Unexpected token " + type);
            }
        }
    }

    /**
     * Reflection lets primitive arrays such as int[] be written as well; Array.get boxes each
     * element before writeValue sees it.
     */
    private static void writeArray(JSONStringer writer, Object array) throws JSONException {
        int length = Array.getLength(array);
        writer.array();

        for (int i = 0; i < length; ++i) {
            writeValue(writer, Array.get(array, i));
        }

        writer.endArray();
    }

    /**
     * Fallback for types with no other handling, written as {"str": toString()}; a null toString
     * result leaves an empty object {}.
     */
    private static void writeToString(JSONStringer writer, Object object) throws JSONException {
        writer.object();
        putOptional(writer, "str", object.toString());
        writer.endObject();
    }

    private static void writeIterable(JSONStringer writer, Iterable<?> iterable) throws JSONException {
        writer.array();
        Iterator<?> iterator = iterable.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            writeValue(writer, element);
        }

        writer.endArray();
    }

    /**
     * All keys are scanned first, and a single key that is not a CharSequence sends the whole map
     * to writeFlatMap; otherwise every key becomes a JSON name through toString.
     */
    private static void writeMap(JSONStringer writer, Map<?, ?> map) throws JSONException {
        boolean allStringKeys = true;
        Iterator<?> iterator = map.keySet().iterator();

        while (iterator.hasNext()) {
            Object key = iterator.next();
            // A null key also fails this check, so a map containing one goes to writeFlatMap.
            if (!(key instanceof CharSequence)) {
                allStringKeys = false;
                break;
            }
        }

        if (!allStringKeys) {
            writeFlatMap(writer, map);
        } else {
            writer.object();
            iterator = map.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
                writer.key(entry.getKey().toString());
                writeValue(writer, entry.getValue());
            }

            writer.endObject();
        }
    }

    /**
     * Writes {"cls":"flatmap","v":[[key,value],...]} so that keys of any type, null included, keep
     * their own JSON form; for example {1:"a"} becomes {"cls":"flatmap","v":[[1,"a"]]}.
     */
    private static void writeFlatMap(JSONStringer writer, Map<?, ?> map) throws JSONException {
        writer.object();
        putOptional(writer, "cls", "flatmap");
        writer.key("v").array();
        Iterator<?> iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
            writer.array();
            writeValue(writer, entry.getKey());
            writeValue(writer, entry.getValue());
            writer.endArray();
        }

        writer.endArray();
        writer.endObject();
    }

    /**
     * Only the simple class name and the message are written; a null message leaves out "m".
     */
    private static void writeThrowable(JSONStringer writer, Throwable throwable) throws JSONException {
        writer.object();
        putOptional(writer, "cls", throwable.getClass().getSimpleName());
        putOptional(writer, "m", throwable.getMessage());
        writer.endObject();
    }

    /**
     * The name is written only together with a non-null value, so null fields are left out of the
     * output rather than written as null.
     */
    public static void putOptional(JSONStringer writer, String name, Object value) throws JSONException {
        if (value != null) {
            writer.key(name);
            writeValue(writer, value);
        }

    }

    public static Map<String, Object> parseJsonMap(String json) throws JSONException {
        // JsonReader 自 API 11 起可用，更早的系统退回 JSONObject 解析
        if (Build.VERSION.SDK_INT >= 11) {
            return StreamJsonParser.parseMap(json);
        }
        return LegacyJsonParser.parse(json);
    }

    /**
     * A null or empty string gives null; malformed JSON is rethrown unchecked.
     */
    public static Map<String, Object> toMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return parseJsonMap(json);
        } catch (JSONException e) {
            throw CommonUtils.propagate(e);
        }
    }

    /**
     * Parses a JSON array into a List; a null or empty string gives null.
     */
    public static List<Object> parseList(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // try-with-resources closes the reader on every path; the top-level value is read as an
        // array by readList.
        try (JsonReader reader = new JsonReader(new StringReader(json))) {
            reader.setLenient(true);
            return StreamJsonParser.readList(reader);
        } catch (JSONException | IOException e) {
            throw CommonUtils.propagate(e);
        }
    }

    /**
     * Builds the whole document in one JSONStringer and returns its text; a JSONException from any
     * nested write goes through propagate.
     */
    public static String toJson(Object value) {
        JSONStringer stringer = new JSONStringer();

        try {
            writeValue(stringer, value);
            return stringer.toString();
        } catch (JSONException e) {
            throw CommonUtils.propagate(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> toMap(JSONObject jsonObject) {
        return (Map<String, Object>) unwrap(jsonObject);
    }

    /**
     * Works recursively. null, String, Number and Boolean pass through unchanged; other
     * CharSequence and Character values become String; Iterable, arrays and JSONArray become
     * ArrayList; Bundle and JSONObject become maps; JSONObject.NULL becomes null; any other type
     * throws IllegalArgumentException.
     */
    private static Object unwrap(Object object) {
        if (object == null) {
            return null;
        } else if (!(object instanceof String) && !(object instanceof Number) && !(object instanceof Boolean)) {
            if (!(object instanceof CharSequence) && !(object instanceof Character)) {
                int i;
                if (object instanceof Iterable) {
                    List<Object> result = new ArrayList<>();
                    Iterator<Object> iterator = ((Iterable<Object>) object).iterator();

                    while (iterator.hasNext()) {
                        Object value = iterator.next();
                        result.add(unwrap(value));
                    }

                    return result;
                } else if (object.getClass().isArray()) {
                    List<Object> result = new ArrayList<>();
                    int length = Array.getLength(object);

                    for (i = 0; i < length; ++i) {
                        result.add(unwrap(Array.get(object, i)));
                    }

                    return result;
                } else if (object instanceof Bundle) {
                    Map<String, Object> result = CommonUtils.newHashMap();
                    Bundle bundle = (Bundle) object;
                    Iterator<String> iterator = bundle.keySet().iterator();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        result.put(key, unwrap(bundle.get(key)));
                    }

                    return result;
                } else if (object instanceof JSONArray) {
                    List<Object> result = new ArrayList<>();
                    JSONArray jArray = (JSONArray) object;

                    for (i = 0; i < jArray.length(); ++i) {
                        // opt returns JSONObject.NULL for a JSON null, and the recursive call maps
                        // that to null.
                        result.add(unwrap(jArray.opt(i)));
                    }

                    return result;
                } else if (object instanceof JSONObject) {
                    Map<String, Object> result = CommonUtils.newHashMap();
                    JSONObject jObject = (JSONObject) object;
                    Iterator<String> keys = jObject.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        result.put(key, unwrap(jObject.opt(key)));
                    }

                    return result;
                } else if (object == JSONObject.NULL) {
                    return null;
                } else {
                    throw new IllegalArgumentException(String.format("Unsupported type %s", object.getClass()));
                }
            } else {
                return object.toString();
            }
        } else {
            return object;
        }
    }

    /**
     * Dispatch order matters: null and scalars (Number, Boolean, CharSequence, Character) go to
     * writer.value, Map is tested before Iterable, then arrays and Throwable, and toString handles
     * everything else.
     */
    public static void writeValue(JSONStringer writer, Object value) throws JSONException {
        if (value == null) {
            writer.value(value);
        } else {
            if (value instanceof JsonWriterCallback) {
                // The callback writes only keys and values; this method opens and closes the
                // enclosing object around them.
                writer.object();
                ((JsonWriterCallback) value).writeJson(writer);
                writer.endObject();
            } else if (!(value instanceof Number) && !(value instanceof Boolean) && !(value instanceof CharSequence) && !(value
                instanceof Character)) {
                if (value instanceof Map) {
                    writeMap(writer, (Map<?, ?>) value);
                } else if (value instanceof Iterable) {
                    writeIterable(writer, (Iterable<?>) value);
                } else if (value.getClass().isArray()) {
                    writeArray(writer, value);
                } else if (value instanceof Throwable) {
                    writeThrowable(writer, (Throwable) value);
                } else {
                    writeToString(writer, value);
                }
            } else {
                writer.value(value);
            }

        }
    }

}
