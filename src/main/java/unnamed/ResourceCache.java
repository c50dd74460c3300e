/*
 * Keeps one shared CachedResource per key plus a holder count: acquire loads the resource on the
 * first request and counts each call, and release drops it from the cache once its count reaches
 * zero.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Shares loaded resources by key and counts how many holders each one has.
 */
public final class ResourceCache {
    private static Hashtable cache = new Hashtable();
    private static Hashtable refCounts = new Hashtable();

    /**
     * path is used only when the key isn't cached yet; later calls with a different path still get
     * the first resource.
     */
    public static CachedResource acquire(String key, String path) {
        CachedResource cached;
        if (cache.containsKey(key)) {
            cached = (CachedResource) cache.get(key);
        } else {
            cached = CachedResource.load(key, path);
            cache.put(key, cached);
        }
        Integer refCount;
        if ((refCount = (Integer) refCounts.get(key)) == null) {
            refCount = new Integer(1);
        } else {
            refCount = new Integer(refCount.intValue() + 1);
        }
        refCounts.put(key, refCount);
        return cached;
    }

    public static void release(String key) {
        // Null or uncounted keys are ignored, so an extra release cannot push a count below zero.
        if (key == null) {
            return;
        }
        Integer refCount;
        if ((refCount = (Integer) refCounts.get(key)) == null) {
            return;
        }
        // Integer is immutable, so each change stores a new one.
        if ((refCount = new Integer(refCount.intValue() - 1)).intValue() == 0) {
            refCounts.remove(key);
            cache.remove(key);
        } else {
            refCounts.put(key, refCount);
        }
    }
}
