/*
 * Presents a received event as a read-only Map with exactly four keys: channel, action, sender and
 * data. The values live in final fields and are read back through get, entrySet and values. Every
 * mutating Map method throws UnsupportedOperationException. The key set is one shared static set,
 * so the size is always 4, even when fields are null.
 */
package csdk.glucentralservices.eventbus;

import androidx.annotation.NonNull;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class EventMessage
  implements Map<String, Object>
{
  public final String action;
  public final String channel;
  public final Map<String, Object> data;
  public final String sender;
  
  private static final Set<String> reservedKeys;
  
  static
  {
    reservedKeys = buildReservedKeys();
  }
  
  public EventMessage(String chan, String act, String sndr, Map<String, Object> dat)
  {
    this.channel = chan;
    this.action = act;
    this.sender = sndr;
    this.data = dat;
    return;
  }
  
  private static Set<String> buildReservedKeys()
  {
    HashSet keys = new HashSet();
    keys.add("channel");
    keys.add("action");
    keys.add("sender");
    keys.add("data");
    return keys;
  }
  
  public Object put(String key, Object value)
  {
    throw new UnsupportedOperationException();
  }
  
  public void clear()
  {
    throw new UnsupportedOperationException();
  }
  
  public boolean containsKey(Object key)
  {
    // Returns true for all four names even when the field behind that name is null.
    return reservedKeys.contains(key);
  }
  
  public boolean containsValue(Object value)
  {
    // Scans a fresh four-element list, so a null argument matches whenever any field is null.
    return values().contains(value);
  }
  
  @NonNull
  public Set<Entry<String, Object>> entrySet()
  {
    // Builds a new set on every call; its entries are immutable, so setValue on one of them
    // throws.
    HashSet entries = new HashSet();
    entries.add(new AbstractMap.SimpleImmutableEntry("channel", this.channel));
    entries.add(new AbstractMap.SimpleImmutableEntry("action", this.action));
    entries.add(new AbstractMap.SimpleImmutableEntry("sender", this.sender));
    entries.add(new AbstractMap.SimpleImmutableEntry("data", this.data));
    return entries;
  }
  
  public Object get(Object key)
  {
    if (key == null) {
      return null;
    }
    if (key.equals("channel")) {
      return this.channel;
    }
    if (key.equals("action")) {
      return this.action;
    }
    if (key.equals("sender")) {
      return this.sender;
    }
    if (key.equals("data")) {
      return this.data;
    }
    return null;
  }
  
  public boolean isEmpty()
  {
    // Never true, because size counts the four fixed keys rather than the non-null values.
    return size() == 0;
  }
  
  @NonNull
  public Set<String> keySet()
  {
    // Returns the shared static set itself. Modifying it would change the keys and size of every
    // message.
    return reservedKeys;
  }
  
  public void putAll(@NonNull Map<? extends String, ?> map)
  {
    throw new UnsupportedOperationException();
  }
  
  public Object remove(Object key)
  {
    throw new UnsupportedOperationException();
  }
  
  public int size()
  {
    return keySet().size();
  }
  
  @NonNull
  public Collection<Object> values()
  {
    return Arrays.asList(new Object[] { this.channel, this.action, this.sender, this.data });
  }
}
