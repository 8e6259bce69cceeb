/*
 * Recursively encodes arbitrary Java values into a JSONStringer. writeValue dispatches on the
 * runtime type, and the collection helpers call back into it for each element, so nesting works to
 * any depth. Types with no JSON form are wrapped in small tagged objects instead of failing.
 */
package app.support;

import java.lang.reflect.Array;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class JsonWriter {

    /**
     * A null value omits the key as well, so the object gets no entry for it.
     */
    public static void writeKeyValue(JSONStringer sb, String key, Object value) throws JSONException {
        if (value != null) {
            sb.key(key);
            writeValue(sb, value);
        }
    }


    /**
     * Uses reflection, so primitive arrays such as int[] are handled as well as object arrays.
     */
    private static void writeArray(JSONStringer sb, Object array) throws JSONException {
        int length = Array.getLength(array);

        sb.array();
        for (int i = 0; i < length; i++) {
            writeValue(sb, Array.get(array, i));
        }
        sb.endArray();
    }

    /**
     * Fallback for unknown types, written as {"str": value.toString()}.
     */
    private static void writeStringObject(JSONStringer sb, Object aValue) throws JSONException {
        sb
                .object();

        writeKeyValue(sb, "str", aValue.toString());

        sb
                .endObject();
    }

    private static void writeIterable(JSONStringer sb, Iterable<?> value) throws JSONException {
        sb
                .array();

        for (Object item : value) {
            writeValue(sb, item);
        }

        sb
                .endArray();
    }

    /**
     * Any key that is not a CharSequence, including null, switches the whole map to the flat form;
     * an empty map becomes {}.
     */
    private static void writeMap(JSONStringer sb, Map<?, ?> value) throws JSONException {
        for (Object key : value.keySet()) {
            if (!(key instanceof CharSequence)) {
                writeFlatMap(sb, value);
                return;
            }
        }

        sb
                .object();

        for (Map.Entry<?, ?> entry : value.entrySet()) {
            sb
                    .key(entry.getKey().toString());
            writeValue(sb, entry.getValue());
        }
        sb
                .endObject();
    }


    /**
     * Each entry becomes a two-element array, so {1: "a"} is written as
     * {"cls":"flatmap","v":[[1,"a"]]}.
     */
    private static void writeFlatMap(JSONStringer sb, Map<?, ?> value) throws JSONException {
        sb
                .object();

        writeKeyValue(sb, "cls", "flatmap");

        sb
                .key("v").array();
        for (Map.Entry<?, ?> entry : value.entrySet()) {
            sb
                    .array();
            writeValue(sb, entry.getKey());
            writeValue(sb, entry.getValue());
            sb
                    .endArray();
        }
        sb
                .endArray();

        sb
                .endObject();
    }

    /**
     * Writes the simple class name and the message; "m" is left out when the message is null.
     */
    private static void writeThrowable(JSONStringer sb, Throwable value) throws JSONException {
        sb
                .object();

        writeKeyValue(sb, "cls", value.getClass().getSimpleName());
        writeKeyValue(sb, "m", value.getMessage());

        sb
                .endObject();
    }

    /**
     * A JSONException is rethrown through AndroidUtils.propagate rather than declared.
     */
    public static String toJson(Object value) {
        JSONStringer sb = new JSONStringer();
        try {
            writeValue(sb, value);

        } catch (JSONException e) {
            throw AndroidUtils.propagate(e);
        }
        return sb.toString();
    }

    /**
     * The order of checks matters: JsonWritable wins over Map or Iterable, Map is tested before
     * Iterable, and Throwable is tested before the toString fallback. Null writes a JSON null,
     * which keeps positions in arrays.
     */
    public static void writeValue(JSONStringer sb, Object value) throws JSONException {
        if (value == null)
            sb.value(value);

        else if (value instanceof JsonWritable) {
            sb.object();
            ((JsonWritable) value).writeJson(sb);
            sb.endObject();
        }

        else if ((value instanceof Number) || (value instanceof Boolean) ||
                    (value instanceof CharSequence) || (value instanceof Character))
        {
            sb.value(value);
        }

        else if (value instanceof Map)
            writeMap(sb, (Map<?, ?>) value);

        else if (value instanceof Iterable)
            writeIterable(sb, (Iterable<?>) value);

        else if (value.getClass().isArray())
            writeArray(sb, value);

        else if (value instanceof Throwable)
            writeThrowable(sb, (Throwable) value);

        else
            writeStringObject(sb, value);
    }
}
