/*
 * Converts between JSON text, org.json objects, Bundles and plain Maps and Lists, and writes plain
 * structures back out through JSONStringer. Parsing takes the streaming JsonReader path on
 * Honeycomb and later, which yields Long or Double for numbers, or builds a JSONObject before that
 * and flattens it with toPlainObject. Writing has two modes: writeValue writes everything as
 * given, while writeFiltered drops map entries whose value is null, an empty string or an empty
 * container, and writeList and writeFiltered write Booleans as 1 or 0.
 */
package app.support;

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
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class JsonUtils {
  /**
   * Writes each element in iteration order into an array the caller has already opened.
   */
  public static void writeItems(JSONStringer stringer, Collection<?> values)
      throws JSONException {
    for (Object value : values) {
      writeValue(stringer, value);
    }
  }

  /**
   * Maps become objects and Lists become arrays, recursively; map keys must be Strings. Any other
   * value, including a Set, goes to JSONStringer.value as is.
   */
  public static void writeValue(JSONStringer stringer, Object value) throws JSONException {
    if (value instanceof Map) {
      stringer.object();
      writeMap(stringer, (Map<String, ?>) value);
      stringer.endObject();
    } else if (value instanceof List) {
      stringer.array();
      writeItems(stringer, (Collection<?>) value);
      stringer.endArray();
    } else {
      stringer.value(value);
    }
  }

  public static <K, V> Map<K, V> newMap() {
    return new HashMap<>();
  }

  /**
   * Takes alternating keys and values; example: mapOf("a", 1, "b", 2) gives {a=1, b=2}. An odd
   * count throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
   */
  public static <K, V> Map<K, V> mapOf(Object... objects) {
    Map<K, V> map = newMap();

    for (int i = 0, len = objects.length; i < len; i += 2) {
      //noinspection unchecked
      map.put((K) objects[i], (V) objects[i + 1]);
    }

    return map;
  }

  public static boolean isEmptyList(List<?> list) {
    return (list.isEmpty());
  }

  /**
   * A map counts as empty when each value is null, an empty string, an empty list or, recursively,
   * an empty map; example: {a=null, b="", c={d=[]}} is empty, {a=0} is not. Lists are not
   * searched, so [null] is not empty.
   */
  public static boolean isEmptyMap(Map<?, ?> map) {
    if (map.isEmpty()) {
      return true;
    }

    for (Object value : map.values()) {
      if (value == null) {
        // ok
      } else if (value instanceof Map) {
        if (isEmptyMap((Map<?, ?>) value) == false) {
          return false;
        }
      } else if (value instanceof List) {
        if (isEmptyList((List<?>) value) == false) {
          return false;
        }
      } else {
        if ((value instanceof String)
            && (((String) value).length() <= 0)) {
          // ok
        } else {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Both paths return plain maps, but numbers differ: the streaming path yields Long or Double,
   * while the JSONObject path keeps the Number objects org.json produced.
   */
  public static Map<String, Object> parseObject(String jsonText) throws JSONException {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      return StreamingJsonParser.parseObject(jsonText);
    }

    return LegacyJsonParser.parse(jsonText);
  }

  public static void putAllIfNotNull(Map<String, Object> map, Map<String, ?> source) {
    if (source != null) {
      map.putAll(source);
    }
  }

  public static void writeMap(JSONStringer stringer, Map<String, ?> values)
      throws JSONException {
    for (Map.Entry<String, ?> entry : values.entrySet()) {
      stringer.key(entry.getKey());
      writeValue(stringer, entry.getValue());
    }
  }

  public static void putIf(Map<String, Object> map, boolean cond, String key, Object value) {
    if (cond) {
      map.put(key, value);
    }
  }

  public static void putNonEmpty(Map<String, ? super String> map, String key, String value) {
    if (!TextUtils.isEmpty(value)) {
      map.put(key, value);
    }
  }

  public static void writeNonEmptyString(JSONStringer stringer, String key, String value)
      throws JSONException {
    if (!TextUtils.isEmpty(value)) {
      stringer.key(key).value(value);
    }
  }

  public static void putNonNull(Map<String, Object> map, String key, Object value) {
    if (value != null) {
      map.put(key, value);
    }
  }

  public static void writeNonNull(JSONStringer stringer, String key, Object value)
      throws JSONException {
    if (value != null) {
      stringer.key(key);
      writeValue(stringer, value);
    }
  }

  /**
   * Returns a new mutable HashMap, empty for null; the copy is shallow, so nested maps and lists
   * are shared.
   */
  public static <K, V> Map<K, V> copyMap(Map<K, V> value) {
    Map<K, V> copy = newMap();

    if (value != null) {
      copy.putAll(value);
    }

    return copy;
  }

  /**
   * Nested Bundles, arrays, Iterables and CharSequences become maps, lists and strings; a value of
   * any other type throws IllegalArgumentException.
   */
  public static Map<String, Object> fromBundle(Bundle bundle) {
    return (Map<String, Object>) toPlainObject(bundle);
  }

  public static Map<String, Object> fromJsonObject(JSONObject jsonObject) {
    return (Map<String, Object>) toPlainObject(jsonObject);
  }

  /**
   * JSONObject.NULL matches none of the earlier branches and becomes null. Primitive arrays are
   * boxed element by element through Array.get.
   */
  private static Object toPlainObject(Object obj) {
    if (obj == null
        || obj instanceof String
        || obj instanceof Number
        || obj instanceof Boolean) {
      return obj;
    } else if ((obj instanceof CharSequence)
        || (obj instanceof Character)) {
      return obj.toString();
    } else if (obj instanceof Iterable) {
      List list = new ArrayList();

      for (Object item : ((Iterable) obj)) {
        list.add(toPlainObject(item));
      }

      return list;
    } else if (obj.getClass().isArray()) {
      List list = new ArrayList();
      int length = Array.getLength(obj);

      for (int i = 0; i < length; i++) {
        list.add(toPlainObject(Array.get(obj, i)));
      }

      return list;
    } else if (obj instanceof Bundle) {
      Map map = newMap();
      Bundle bundle = (Bundle) obj;

      for (String key : bundle.keySet()) {
        map.put(key, toPlainObject(bundle.get(key)));
      }

      return map;
    } else if (obj instanceof JSONArray) {
      List list = new ArrayList();
      JSONArray jsonArray = (JSONArray) obj;

      for (int i = 0; i < jsonArray.length(); i++) {
        list.add(toPlainObject(jsonArray.opt(i)));
      }

      return list;
    } else if (obj instanceof JSONObject) {
      Map map = newMap();
      JSONObject jsonObject = (JSONObject) obj;

      // The result is a HashMap, so the key order of the JSONObject is not kept.
      for (Iterator<String> i = jsonObject.keys(); i.hasNext(); ) {
        String key = i.next();

        map.put(key, toPlainObject(jsonObject.opt(key)));
      }

      return map;
    } else if (obj == JSONObject.NULL) {
      return null;
    } else {
      throw new IllegalArgumentException(
          String.format("Unsupported type %s", obj.getClass()));
    }
  }

  /**
   * Unlike writeFiltered, list items are written even when null or empty; only maps inside the
   * list are filtered.
   */
  public static void writeList(JSONStringer stringer, List<?> value)
      throws JSONException {
    stringer.array();

    for (Object item : value) {
      if (item instanceof Map) {
        writeFiltered(stringer, (Map<String, ?>) item);
      } else if (item instanceof List) {
        writeList(stringer, (List<?>) item);
      } else {
        writeScalar(stringer, item);
      }
    }

    stringer.endArray();
  }

  /**
   * Writes a complete object, skipping null values, empty strings, empty lists and maps judged
   * empty by isEmptyMap; example: {a="", b=1, c=true} writes {"b":1,"c":1}.
   */
  public static void writeFiltered(JSONStringer stringer, Map<String, ?> value)
      throws JSONException {
    stringer.object();

    for (Map.Entry<String, ?> entry : value.entrySet()) {
      Object item = entry.getValue();

      if (item == null) {
        // skip
      } else if (item instanceof String) {
        String itemString = (String) item;

        if (itemString.length() > 0) {
          stringer.key(entry.getKey()).value(itemString);
        }
      } else if (item instanceof Map) {
        Map<?, ?> itemMap = (Map<?, ?>) item;

        // A map holding only nulls and empty strings is dropped with its key instead of being
        // written as {}.
        if (isEmptyMap(itemMap) == false) {
          stringer.key(entry.getKey());
          writeFiltered(stringer, (Map<String, ?>) itemMap);
        }
      } else if (item instanceof List) {
        List<?> itemList = (List<?>) item;

        if (isEmptyList(itemList) == false) {
          stringer.key(entry.getKey());
          writeList(stringer, itemList);
        }
      } else {
        stringer.key(entry.getKey());
        writeScalar(stringer, item);
      }
    }

    stringer.endObject();
  }

  /**
   * Booleans become 1 or 0 here, so filtered output never holds true or false; other values go to
   * JSONStringer.value unchanged.
   */
  private static void writeScalar(JSONStringer stringer, Object item) throws JSONException {
    if (item instanceof Boolean) {
      stringer.value(((Boolean) item) ? 1L : 0L);
    } else {
      stringer.value(item);
    }
  }

  public static class LegacyJsonParser {
    /**
     * Builds the whole JSONObject first, then copies it into plain maps and lists.
     */
    public static Map<String, Object> parse(String jsonString) throws JSONException {
      JSONObject jsonObject = new JSONObject(jsonString);

      return fromJsonObject(jsonObject);
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static class StreamingJsonParser {
    public static List<Object> readArray(JsonReader reader)
        throws JSONException, IOException {
      List<Object> array = new ArrayList<>();

      reader.beginArray();

      // Reads values until the closing bracket, so an empty array gives an empty list.
      while (reader.peek() != JsonToken.END_ARRAY) {
        array.add(readValue(reader));
      }

      reader.endArray();

      return array;
    }

    public static Map<String, Object> readObject(JsonReader reader)
        throws JSONException, IOException {
      Map<String, Object> map = newMap();

      reader.beginObject();

      // Loops until the closing brace; any token other than a name throws JSONException, and a
      // repeated name keeps its last value.
      for (; ; ) {
        JsonToken token = reader.peek();

        if (token == JsonToken.END_OBJECT) {
          break;
        }

        if (token == JsonToken.NAME) {
          String name = reader.nextName();

          map.put(name, readValue(reader));
        } else {
          throw new JSONException("Expected } or name but found " + token);
        }
      }

      reader.endObject();

      return map;
    }

    /**
     * Lenient mode accepts input that strict JSON rejects, such as unquoted names. The top level
     * must be an object; IOExceptions, including malformed input, are rethrown unchecked.
     */
    public static Map<String, Object> parseObject(String jsonString) throws JSONException {
      try {
        JsonReader reader = new JsonReader(new StringReader(jsonString));
        reader.setLenient(true);
        return readObject(reader);
      } catch (IOException e) {
        throw AndroidUtils.propagate(e);
      }
    }

    /**
     * Peeks without consuming, so each branch consumes exactly one complete value.
     */
    public static Object readValue(JsonReader reader)
        throws JSONException, IOException {
      JsonToken token = reader.peek();

      if (token == JsonToken.BEGIN_OBJECT) {
        return readObject(reader);
      }

      if (token == JsonToken.BEGIN_ARRAY) {
        return readArray(reader);
      }

      if (token == JsonToken.BOOLEAN) {
        return reader.nextBoolean();
      }

      if (token == JsonToken.NULL) {
        reader.nextNull();
        return null;
      }

      if (token == JsonToken.NUMBER) {
        // nextString returns the literal number text, so the Java type is chosen from its form.
        String value = reader.nextString();

        // "42" becomes Long 42, while "4.2" and "1e3" become Double. An integer outside the long
        // range becomes Double as well.
        if (!value.contains(".")
            && !value.contains("e")
            && !value.contains("E")) {
          try {
            return Long.parseLong(value);
          } catch (NumberFormatException e) {
            // Too large for a long; read as a Double below.
          }
        }

        return Double.parseDouble(value);
      }

      if (token == JsonToken.STRING) {
        return reader.nextString();
      }

      throw new JSONException("Unexpected token " + token);
    }
  }
}
