package com.calmelia.iotsdk.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A map shared between the socket, HTTP and UI threads. Its iterators never throw when entries are
 * removed during a pass, and a null key finds nothing.
 */
public class SyncMapCache<K, V> {

    /**
     * ConcurrentHashMap rejects null keys and values, so every method here checks them first.
     */
    protected final Map<K, V> mMap = new ConcurrentHashMap<>();

    public V find(K key) {
        return key == null ? null : mMap.get(key);
    }

    public void add(K key, V value) {
        // A null key or value is ignored, not stored.
        if (key != null && value != null) {
            mMap.put(key, value);
        }
    }

    public V remove(K key) {
        return key == null ? null : mMap.remove(key);
    }

    public void clear() {
        mMap.clear();
    }

    public Iterator<V> getValueIterator() {
        return mMap.values().iterator();
    }

    /**
     * Views of the live map; removing through them removes from the cache.
     */
    public Set<Map.Entry<K, V>> getEntrySet() {
        return mMap.entrySet();
    }

    public Map<K, V> getMap() {
        return mMap;
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
