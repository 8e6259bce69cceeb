/*
 * Converts between JSON and Java object trees with one recursive walker driven by pluggable
 * visitors. traverse inspects a value and asks a JsonVisitor to open containers, add leaf values
 * and close containers. Each visitor call returns the container for the next call, and the walker
 * threads it through. Builder visitors produce plain HashMap and ArrayList trees, while stringer
 * visitors write tokens into a JSONStringer passed as the shared state. Parsing either replays the
 * same visitor calls from an android JsonReader, or, on older platforms, goes through JSONObject
 * and toMap. Choosing elementVisitor or memberVisitor at each level decides whether children are
 * keyed.
 */
package csdk.glucentralservices.eventbus;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

class JsonMapper
{
  /**
   * Writes a top-level value without a key; the static block points it at plainStringer.
   */
  public static final JsonVisitor<JSONStringer> defaultStringer;
  /**
   * Used for object members; it writes the member's key before each value or nested container.
   */
  public static final JsonVisitor<JSONStringer> keyedStringer;
  /**
   * Appends each child to the enclosing ArrayList.
   */
  public static final JsonVisitor<Object> listBuilder;
  /**
   * Puts each child into the enclosing HashMap under its key.
   */
  public static final JsonVisitor<Object> mapBuilder;
  public static final JsonVisitor<JSONStringer> plainStringer;
  /**
   * Returns the built value itself. It is used at the root, where there is no parent container to
   * add to.
   */
  public static final JsonVisitor<Object> identityBuilder = new IdentityVisitor();
  
  static
  {
    // identityBuilder is already set by its declaration. defaultStringer must be assigned after
    // plainStringer, or it would stay null.
    keyedStringer = new KeyedStringerVisitor();
    plainStringer = new PlainStringerVisitor();
    defaultStringer = plainStringer;
    mapBuilder = new MapVisitor();
    listBuilder = new ListVisitor();
  }
  
  private static <K, V> Map<K, V> newHashMap()
  {
    return new HashMap();
  }
  
  /**
   * Emits value into stringer as one top-level JSON value. A JSONException passes through
   * unchanged, and any other exception is wrapped in RuntimeException.
   */
  public static void writeJson(JSONStringer stringer, Object value)
    throws JSONException
  {
    try
    {
      traverse(value, defaultStringer, stringer, null, null);
      return;
    }
    catch (JSONException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * From Honeycomb on, the streaming reader is used; older platforms parse through JSONObject.
   * Both paths expect an object at the root.
   */
  public static Map<String, Object> parseJson(String jsonStr)
          throws JSONException {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      return JsonStreamReader.parseString(jsonStr);
    return JsonMapParser.parseMap(jsonStr);
  }
  
  /**
   * Example: a map with key "a" and value List [1, 2] opens with object(), writes
   * key("a").array(), then value(1) and value(2), and closes with endArray() and endObject(),
   * giving {"a":[1,2]}.
   */
  public static String toJsonString(Object objList)
          throws JSONException {
    JSONStringer stringer = new JSONStringer();
    writeJson(stringer, objList);
    return stringer.toString();
  }

    /**
     * Converts an object tree into a map. Fails with a RuntimeException when
     * the value does not map to an object, e.g. a string or Character.
     * @param value json source object
     * @return map
     */
  public static Map<String, Object> toMap(Object value)
  {
    try
    {
      // Members are filled through mapBuilder, and identityBuilder returns the finished HashMap
      // unchanged. An arbitrary object, such as an exception, also yields a map, with "cls" and
      // "str" entries. A root Number or List fails the cast, and the failure is wrapped below.
      Map map = (Map)traverse(value, identityBuilder, null, null, null);
      return map;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
  
  private static String messageOf(Object value)
  {
    // When a Throwable has a null message, null is returned here and the caller then omits the
    // "str" member.
    if (value == null) {
      return null;
    }
    if ((value instanceof Throwable)) {
      return ((Throwable)value).getMessage();
    }
    return value.toString();
  }
  
  // Maps with non-string keys become {"cls": "flatmap", "v": [key1, value1, key2, value2, ...]}
  private static <S> Object traverseFlatMap(JsonVisitor<S> visitor, S state, Object container, String key, Map<?, ?> map)
    throws Exception
  {
    // Example: a map {1: "x"} gives {"cls":"flatmap","v":[1,"x"]}. The "cls" and "v" members go
    // through memberVisitor, and the keys and values go through elementVisitor. The return values
    // in this method are dropped. That works because the list and map builders add in place and
    // return the same container, and the stringers ignore the container.
    JsonVisitor<S> memberVisitor = visitor.memberVisitor();
    Object cont1 = visitor.newObjectContainer(state, container, key);
    Object cont2 = traverse("flatmap", memberVisitor, state, cont1, "cls");
    JsonVisitor<S> elementVisitor = visitor.elementVisitor();
    Object cont3 = memberVisitor.newArrayContainer(state, cont2, "v");
    Iterator iterator = map.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry entry = (Map.Entry)iterator.next();
      traverse(entry.getKey(), elementVisitor, state, cont3, null);
      traverse(entry.getValue(), elementVisitor, state, cont3, null);
    }
    memberVisitor.finishArray(state, cont2, "v", cont3);
    return visitor.finishObject(state, container, key, cont2);
  }
  
  /**
   * Dispatches on the runtime type in a fixed order: scalars, text, Map, Iterable, array, Bundle,
   * JSONArray, JSONObject, JSONObject.NULL, and finally any other object. visitor decides how this
   * value attaches to container under key. The value returned by the visitor becomes the container
   * for the caller's next sibling.
   */
  public static <S> Object traverse(Object value, JsonVisitor<S> visitor, S state, Object container, String key)
          throws Exception {

    // null, numbers and booleans reach the visitor unchanged.
    if ((value == null) || (value instanceof Number) || (value instanceof Boolean)) {
      return visitor.putValue(state, container, key, value);
    }
    // Text of any kind is stored as a String, so a StringBuilder or a Character becomes an
    // ordinary string.
    if (((value instanceof CharSequence)) || ((value instanceof Character))) {
      return visitor.putValue(state, container, key, value.toString());
    }
    JsonVisitor<S> childVisitor;
    Object cont1;
    if ((value instanceof Map)) {
      return traverseMap(visitor, state, container, key, (Map<?, ?>) value);
    }
    // Collections and other Iterables become arrays. Each returned container is fed into the next
    // item.
    if ((value instanceof Iterable)) {
      childVisitor = visitor.elementVisitor();
      cont1 = visitor.newArrayContainer(state, container, key);
      for (Object item : (Iterable<?>) value) {
        cont1 = traverse(item, childVisitor, state, cont1, null);
      }
      return visitor.finishArray(state, container, key, cont1);
    }
    // Primitive arrays work too, because Array.get boxes each element; for example, int[]{1, 2}
    // yields Integer 1 and Integer 2.
    if (value.getClass().isArray()) {
      childVisitor = visitor.elementVisitor();
      cont1 = visitor.newArrayContainer(state, container, key);
      int length = Array.getLength(value);
      for (int i = 0; i < length; i++) {
        Object item = Array.get(value, i);
        cont1 = traverse(item, childVisitor, state, cont1, null);
      }
      return visitor.finishArray(state, container, key, cont1);
    }
    // Bundle entries become object members keyed by their names.
    if ((value instanceof Bundle)) {
      childVisitor = visitor.memberVisitor();
      cont1 = visitor.newObjectContainer(state, container, key);
      Bundle bundle = (Bundle)value;
      for (String name : bundle.keySet()) {
        Object item = bundle.get(name);
        cont1 = traverse(item, childVisitor, state, cont1, name);
      }
      return visitor.finishObject(state, container, key, cont1);
    }
    // opt returns JSONObject.NULL for JSON null entries. Traversing that item reaches the NULL
    // check below and writes a plain null.
    if ((value instanceof JSONArray)) {
      childVisitor = visitor.elementVisitor();
      cont1 = visitor.newArrayContainer(state, container, key);
      JSONArray jsonArray = (JSONArray) value;
      for (int j = 0; j < jsonArray.length(); j++) {
        Object item = jsonArray.opt(j);
        cont1 = traverse(item, childVisitor, state, cont1, null);
      }
      return visitor.finishArray(state, container, key, cont1);
    }
    if ((value instanceof JSONObject)) {
      childVisitor = visitor.memberVisitor();
      cont1 = visitor.newObjectContainer(state, container, key);
      JSONObject jsonObject = (JSONObject) value;
      Iterator<String> keys = jsonObject.keys();
      while (keys.hasNext()) {
        String name = keys.next();
        Object item = jsonObject.opt(name);
        cont1 = traverse(item, childVisitor, state, cont1, name);
      }
      return visitor.finishObject(state, container, key, cont1);
    }
    // JSONObject.NULL is not a JSONObject instance, so it falls through the branch above and is
    // written as null here.
    if (value == JSONObject.NULL) {
      return visitor.putValue(state, container, key, null);
    }
    // Any other object becomes {"cls": simple class name, "str": message or toString()}. For
    // example, an IllegalStateException with message "bad" gives
    // {"cls":"IllegalStateException","str":"bad"}.
    childVisitor = visitor.memberVisitor();
    cont1 = visitor.newObjectContainer(state, container, key);
    Object description = value.getClass().getSimpleName();
    cont1 = traverse(description, childVisitor, state, cont1, "cls");
    description = messageOf(value);
    if (description != null) {
      cont1 = traverse(description, childVisitor, state, cont1, "str");
    }
    return visitor.finishObject(state, container, key, cont1);
  }
  
  /**
   * If even one key is not text, the whole map takes the flatmap form; otherwise each key becomes
   * its toString value.
   */
  private static <S> Object traverseMap(JsonVisitor<S> visitor, S state, Object container, String key, Map<?, ?> map)
          throws Exception {
    for (Object mapKey : map.keySet()) {
      // A null key is also non-text, so it takes the flatmap path and is never dereferenced by
      // toString below.
      if (!(mapKey instanceof CharSequence)) {
        return traverseFlatMap(visitor, state, container, key, map);
      }
    }

    JsonVisitor<S> memberVisitor = visitor.memberVisitor();
    Object result = visitor.newObjectContainer(state, container, key);
    for (Map.Entry<?, ?> entry : map.entrySet()) {
      Object k = entry.getKey();
      Object v = entry.getValue();
      result = traverse(v, memberVisitor, state, result, k.toString());
    }
    return visitor.finishObject(state, container, key, result);
  }

  /**
   * Reads JSON text token by token with android.util.JsonReader and makes the same visitor calls
   * as traverse. Any JsonVisitor can therefore consume parsed input without an intermediate tree.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static class JsonStreamReader
  {
    public static Map<String, Object> parseString(String jsonStr)
      throws JSONException
    {
      // A root array or scalar yields a List or a plain value, so this cast then throws
      // ClassCastException.
      return (Map)parseWith(jsonStr, JsonMapper.identityBuilder, null);
    }
    
    public static <S> Object readArray(JsonReader reader, JsonMapper.JsonVisitor<S> visitor, S state, Object container, String key)
      throws Exception
    {
      // Expects the reader to be positioned at BEGIN_ARRAY, which readValue ensures before calling
      // here.
      reader.beginArray();
      JsonMapper.JsonVisitor<S> elementVisitor = visitor.elementVisitor();
      Object result = visitor.newArrayContainer(state, container, key);
      for (;;)
      {
        if (reader.peek() == JsonToken.END_ARRAY)
        {
          reader.endArray();
          return visitor.finishArray(state, container, key, result);
        }
        // Elements go through elementVisitor with no key, and each returned container feeds the
        // next element.
        result = readValue(reader, elementVisitor, state, result, null);
      }
    }
    
    public static <S> Object readObject(JsonReader reader, JsonMapper.JsonVisitor<S> visitor, S state, Object container, String key)
      throws Exception
    {
      reader.beginObject();
      JsonMapper.JsonVisitor<S> memberVisitor = visitor.memberVisitor();
      Object result = visitor.newObjectContainer(state, container, key);
      for (;;)
      {
        JsonToken token = reader.peek();
        if (token == JsonToken.END_OBJECT)
        {
          reader.endObject();
          return visitor.finishObject(state, container, key, result);
        }
        // Anything other than a member name where a member should start is rejected.
        if (token != JsonToken.NAME) {
          throw new JSONException("Expected } or name but found " + token);
        }
        // The argument nextName() is evaluated before readValue runs, so the member's name is
        // consumed before its value is read.
        result = readValue(reader, memberVisitor, state, result, reader.nextName());
      }
    }
    
    public static <S> Object parseWith(String json, JsonMapper.JsonVisitor<S> visitor, S state)
      throws JSONException
    {
      try
      {
        JsonReader reader = new JsonReader(new StringReader(json));
        // Lenient mode accepts text that strict JSON rejects, such as unquoted names. Only the
        // first value is read, and anything after it is not examined.
        reader.setLenient(true);
        // With a null container and null key, the root visitor's putValue receives the top-level
        // value; identityBuilder simply returns it.
        return readValue(reader, visitor, state, null, null);
      }
      catch (JSONException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        // IOExceptions from the reader on malformed text arrive here and leave as
        // RuntimeException, not as JSONException.
        throw new RuntimeException(e);
      }
    }

    public static <S> Object readValue(JsonReader reader, JsonMapper.JsonVisitor<S> visitor, S state,
                                        Object container, String key)
      throws Exception
    {
      JsonToken token = reader.peek();
      if (token == JsonToken.BEGIN_OBJECT)
        return readObject(reader, visitor, state, container, key);
      if (token == JsonToken.BEGIN_ARRAY)
        return readArray(reader, visitor, state, container, key);
      if (token == JsonToken.BOOLEAN)
        return visitor.putValue(state, container, key, Boolean.valueOf(reader.nextBoolean()));
      if (token == JsonToken.NULL)
      {
        reader.nextNull();
        return visitor.putValue(state, container, key, null);
      }
      String str;
      if (token == JsonToken.NUMBER)
      {
        // The number text picks the type. "12" gives Long 12, while "1.5", "1e3" and an integer
        // outside the long range give Double.
        str  = reader.nextString();
        if ((str.contains(".")) || (str.contains("e")) || (str.contains("E")))
          return visitor.putValue(state, container, key, Double.valueOf(Double.parseDouble(str)));
        try
        {
          return visitor.putValue(state, container, key, Long.valueOf(Long.parseLong(str)));
        }
        catch (NumberFormatException e)
        {
          return visitor.putValue(state, container, key, Double.valueOf(Double.parseDouble(str)));
        }
      }
      // Object names and closing tokens are consumed by readObject and readArray, so any other
      // token here is rejected.
      if (token == JsonToken.STRING)
        return visitor.putValue(state, container, key, reader.nextString());
      throw new JSONException("Unexpected token " + token);
    }
  }
  
  /**
   * Fallback parser: it builds a JSONObject and converts it with toMap. A root that is not a JSON
   * object makes the JSONObject constructor throw JSONException.
   */
  public static class JsonMapParser
  {
    public static Map<String, Object> parseMap(String jsonStr)
      throws JSONException
    {
      return JsonMapper.toMap(new JSONObject(jsonStr));
    }
  }
  
  /**
   * Each method returns the container to use for the following siblings: the collection being
   * filled for builders, or the JSONStringer for stringers. The newArrayContainer and
   * newObjectContainer methods open a child, putValue adds a leaf, and the finish methods close a
   * child and attach it to the outer container under key.
   */
  public static abstract interface JsonVisitor<S>
  {
    public abstract JsonVisitor<S> elementVisitor();
    
    public abstract Object finishArray(S state, Object container, String key, Object value)
      throws Exception;
    
    public abstract Object finishObject(S state, Object container, String key, Object value)
      throws Exception;
    
    public abstract JsonVisitor<S> memberVisitor();
    
    public abstract Object newArrayContainer(S state, Object container, String key)
      throws Exception;
    
    public abstract Object newObjectContainer(S state, Object container, String key)
      throws Exception;
    
    public abstract Object putValue(S state, Object container, String key, Object value)
      throws Exception;
  }
  
  /**
   * Builds HashMap and ArrayList trees. Array children use listBuilder and object children use
   * mapBuilder. Finishing a child just adds it to its parent through putValue, so subclasses only
   * decide how putValue attaches a value.
   */
  private static abstract class BaseVisitor
    implements JsonMapper.JsonVisitor<Object>
  {
    public JsonMapper.JsonVisitor<Object> elementVisitor()
    {
      return JsonMapper.listBuilder;
    }
    
    public Object finishArray(Object state, Object container, String key, Object value)
      throws Exception
    {
      return putValue(state, container, key, value);
    }
    
    public Object finishObject(Object state, Object container, String key, Object value)
      throws Exception
    {
      return putValue(state, container, key, value);
    }
    
    public JsonMapper.JsonVisitor<Object> memberVisitor()
    {
      return JsonMapper.mapBuilder;
    }
    
    public Object newArrayContainer(Object state, Object container, String key)
    {
      return new ArrayList();
    }
    
    public Object newObjectContainer(Object state, Object container, String key)
    {
      return JsonMapper.newHashMap();
    }
  }
  
  /**
   * Writes tokens to the JSONStringer passed as state. Closing is the same for keyed and unkeyed
   * children, because any key was already written when the child was opened.
   */
  private static abstract class BaseStringerVisitor
    implements JsonMapper.JsonVisitor<JSONStringer>
  {
    public JsonMapper.JsonVisitor<JSONStringer> elementVisitor()
    {
      return JsonMapper.plainStringer;
    }
    
    public Object finishArray(JSONStringer stringer, Object container, String key, Object value)
      throws JSONException
    {
      // Returns the stringer itself, which callers pass on as the next container.
      return stringer.endArray();
    }
    
    public Object finishObject(JSONStringer stringer, Object container, String key, Object value)
      throws JSONException
    {
      return stringer.endObject();
    }
    
    public JsonMapper.JsonVisitor<JSONStringer> memberVisitor()
    {
      return JsonMapper.keyedStringer;
    }
  }
  
  private static class IdentityVisitor
    extends JsonMapper.BaseVisitor
  {
    /**
     * Ignores container and key and returns the value, so the result of the whole walk is the
     * built tree.
     */
    public Object putValue(Object state, Object container, String key, Object value)
    {
      return value;
    }
  }
  
  /**
   * Every write emits the key first, and JSONStringer rejects a null key. This visitor therefore
   * serves only object members.
   */
  private static class KeyedStringerVisitor
    extends JsonMapper.BaseStringerVisitor
  {
    public Object newArrayContainer(JSONStringer stringer, Object container, String key)
      throws JSONException
    {
      return stringer.key(key).array();
    }
    
    public Object newObjectContainer(JSONStringer stringer, Object container, String key)
      throws JSONException
    {
      return stringer.key(key).object();
    }
    
    public Object putValue(JSONStringer stringer, Object container, String key, Object value)
      throws JSONException
    {
      return stringer.key(key).value(value);
    }
  }
  
  private static class ListVisitor
    extends JsonMapper.BaseVisitor
  {
    /**
     * Returns the same list it added to, so it stays the container for the next element.
     */
    public Object putValue(Object state, Object container, String key, Object value)
    {
      container = (List)container;
      ((List)container).add(value);
      return container;
    }
  }
  
  private static class MapVisitor
    extends JsonMapper.BaseVisitor
  {
    /**
     * A repeated key overwrites the earlier value, so for duplicate JSON names the last one wins.
     */
    public Object putValue(Object state, Object container, String key, Object value)
    {
      container = (Map)container;
      ((Map)container).put(key, value);
      return container;
    }
  }
  
  /**
   * Writes without a key; it serves top-level values and array elements.
   */
  private static class PlainStringerVisitor
    extends JsonMapper.BaseStringerVisitor
  {
    public Object newArrayContainer(JSONStringer stringer, Object container, String key)
      throws JSONException
    {
      return stringer.array();
    }
    
    public Object newObjectContainer(JSONStringer stringer, Object container, String key)
      throws JSONException
    {
      return stringer.object();
    }
    
    public Object putValue(JSONStringer stringer, Object container, String key, Object value)
      throws JSONException
    {
      return stringer.value(value);
    }
  }
}
