package au.com.pribetia.obfuscated;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> extends LinkedHashMap<K, V> {

  // Max number of elements
  public final int maxEntries;

  public LruCache(int initialCapacity, int maxEntries) {
    // access-ordered, so the eldest entry is the least recently used one
    super(initialCapacity, 0.8F, true);
    this.maxEntries = maxEntries;
  }

  @Override
  public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
    // Evicts the least recently used entry once a put takes the size past maxEntries.
    return size() > maxEntries;
  }
}
