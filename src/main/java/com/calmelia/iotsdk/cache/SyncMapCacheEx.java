package com.calmelia.iotsdk.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A SyncMapCache that also remembers when each key was added, to drop repeats within an interval.
 */
public class SyncMapCacheEx<K, V> extends SyncMapCache<K, V> {

    private final Map<K, Long> mAddTimes = new ConcurrentHashMap<>();

    /**
     * Adds the entry unless the same key was added less than intervalMs ago.
     *
     * @return true when added, false for a repeat within the interval
     */
    public synchronized boolean addCheckInterval(K key, V value, long intervalMs) {
        // Every call first drops keys added intervalMs or more ago from both maps, so the value
        // map holds only recent entries.
        long now = System.currentTimeMillis();
        // 先清除已过期的记录
        Iterator<Map.Entry<K, Long>> it = mAddTimes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<K, Long> entry = it.next();
            if (now - entry.getValue() >= intervalMs) {
                it.remove();
                remove(entry.getKey());
            }
        }
        // Example with intervalMs 1000: a key added at t=0 is refused at t=999 and accepted again
        // at t=1000.
        if (key == null || mAddTimes.containsKey(key)) {
            return false;
        }
        mAddTimes.put(key, now);
        add(key, value);
        return true;
    }

    @Override
    public void clear() {
        super.clear();
        mAddTimes.clear();
    }
}
