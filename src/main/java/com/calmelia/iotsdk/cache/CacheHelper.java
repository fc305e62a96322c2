package com.calmelia.iotsdk.cache;

import com.calmelia.iotsdk.entity.po.IBasePo;
import com.calmelia.iotsdk.entity.po.PoHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的内存缓存，按键保存任意对象
 */
public class CacheHelper {

    private static CacheHelper mInstance = new CacheHelper();

    private final Map<String, Object> mCache = Collections.synchronizedMap(new HashMap<String, Object>());

    public static CacheHelper getInstance() {
        return mInstance;
    }

    private CacheHelper() {
    }

    public Object get(String key) {
        return mCache.get(key);
    }

    public void set(String key, Object value) {
        mCache.put(key, value);
    }

    public void remove(String key) {
        mCache.remove(key);
    }

    /**
     * Merges the non-empty fields of po into the cached object of the same class, or caches po
     * when there is none.
     */
    public void update(String key, IBasePo po) {
        // Locks the monitor that synchronizedMap itself uses, so no put can land between the read
        // and the merge.
        synchronized (mCache) {
            Object cached = mCache.get(key);
            // When nothing of that type is cached or the merge reports false, po replaces the
            // entry.
            if (!(cached instanceof IBasePo) || !PoHelper.update(po, (IBasePo) cached)) {
                mCache.put(key, po);
            }
        }
    }
}
