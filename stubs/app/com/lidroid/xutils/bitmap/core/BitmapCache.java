/*
 * Replacement of outside code: xUtils 2's BitmapCache: pictures in memory, and downloaded files in
 * a disk folder as <md5 of the uri>.0. A uri "assets/..." is a file of the app's assets.
 */
package com.lidroid.xutils.bitmap.core;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

public class BitmapCache {

    private final File diskDir;

    private final AssetManager assets;

    private LruCache<String, Bitmap> memoryCache;

    /**
     * Stays 0 until setDiskCacheSize is called, so by default trimDiskCache deletes nothing;
     * xUtils' cache starts with a size limit.
     */
    private long diskCacheSize;

    public BitmapCache(String diskCachePath, AssetManager assets) {
        diskDir = new File(diskCachePath);
        this.assets = assets;
        setMemoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    public synchronized void setMemoryCacheSize(int bytes) {
        memoryCache = new LruCache<String, Bitmap>(Math.max(bytes, 1)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * 0 keeps every file.
     */
    public void setDiskCacheSize(long bytes) {
        diskCacheSize = bytes;
    }

    public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
        return memoryCache.get(memoryKey(uri, config));
    }

    public File getBitmapFileFromDiskCache(String uri) {
        File file = diskFile(uri);
        return file.exists() ? file : null;
    }

    public Bitmap getBitmapFromDiskCache(String uri, BitmapDisplayConfig config) {
        File file = getBitmapFileFromDiskCache(uri);
        return file == null ? null : decode(uri, file, config);
    }

    /**
     * A local path is read as it is; an http(s) uri is downloaded into the disk cache first.
     */
    public Bitmap downloadBitmap(String uri, BitmapDisplayConfig config, BitmapUtils.BitmapLoadTask<?> task) {
        try {
            // Asset pictures are decoded at full size and not kept in the memory cache here, while
            // xUtils' cache samples and caches them like any download.
            if (uri.startsWith("assets/")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = config.getBitmapConfig();
                InputStream in = assets.open(uri.substring("assets/".length()));
                try {
                    return BitmapFactory.decodeStream(in, null, options);
                } finally {
                    in.close();
                }
            }
            if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                File file = new File(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
                return file.exists() ? decode(uri, file, config) : null;
            }
            File target = diskFile(uri);
            File temp = new File(diskDir, target.getName() + ".tmp");
            diskDir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            if (connection.getResponseCode() >= 300) {
                connection.disconnect();
                return null;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (task != null && task.isCancelled()) {
                        return null;
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            if (!temp.renameTo(target)) {
                return null;
            }
            trimDiskCache();
            return decode(uri, target, config);
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap decode(String uri, File file, BitmapDisplayConfig config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        BitmapSize max = config.getBitmapMaxSize();
        int sample = 1;
        if (max != null && max.getWidth() > 0 && max.getHeight() > 0) {
            while (options.outWidth / (sample * 2) >= max.getWidth() && options.outHeight / (sample * 2) >= max.getHeight()) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = config.getBitmapConfig();
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap != null) {
            memoryCache.put(memoryKey(uri, config), bitmap);
        }
        return bitmap;
    }

    private void trimDiskCache() {
        File[] files = diskDir.listFiles();
        if (diskCacheSize <= 0 || files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Files go oldest modification time first, and reading a file does not update that time,
        // so a picture read often can still be deleted first; xUtils' disk cache evicts least
        // recently used entries.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > diskCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private File diskFile(String uri) {
        return new File(diskDir, md5(uri) + ".0");
    }

    private static String memoryKey(String uri, BitmapDisplayConfig config) {
        BitmapSize max = config.getBitmapMaxSize();
        return max == null ? uri : uri + "#" + max.getWidth() + "x" + max.getHeight();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
