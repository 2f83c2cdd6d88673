/*
 * Replacement of outside code: xUtils 2's BitmapGlobalConfig: the load executors and the cache
 * shared by the BitmapUtils of one disk cache folder.
 */
package com.lidroid.xutils.bitmap;

import android.content.Context;

import com.lidroid.xutils.bitmap.core.BitmapCache;
import com.lidroid.xutils.task.PriorityExecutor;

import java.util.HashMap;
import java.util.Map;

public class BitmapGlobalConfig {

    private static final Map<String, BitmapGlobalConfig> CONFIGS = new HashMap<String, BitmapGlobalConfig>();

    private final PriorityExecutor bitmapLoadExecutor = new PriorityExecutor(5);

    private final PriorityExecutor diskCacheExecutor = new PriorityExecutor(2);

    private final BitmapCache bitmapCache;

    private BitmapGlobalConfig(Context context, String diskCachePath) {
        bitmapCache = new BitmapCache(diskCachePath, context.getAssets());
    }

    public static synchronized BitmapGlobalConfig getInstance(Context context, String diskCachePath) {
        // This stub uses a null or empty path as its own key, while xUtils 2 first replaces an
        // empty path with its default cache folder.
        BitmapGlobalConfig config = CONFIGS.get(diskCachePath);
        if (config == null) {
            config = new BitmapGlobalConfig(context, diskCachePath);
            CONFIGS.put(diskCachePath, config);
        }
        return config;
    }

    public PriorityExecutor getBitmapLoadExecutor() {
        return bitmapLoadExecutor;
    }

    public PriorityExecutor getDiskCacheExecutor() {
        return diskCacheExecutor;
    }

    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }
}
