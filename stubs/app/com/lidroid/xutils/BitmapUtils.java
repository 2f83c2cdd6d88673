/*
 * Replacement of outside code: xUtils 2's BitmapUtils, which no registry serves here. It shows a
 * picture from an http(s) uri or a local file in a view, through a memory cache and a disk cache
 * in the app's cache folder "xBitmapCache".
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.AsyncDrawable;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.task.PriorityExecutor;
import com.lidroid.xutils.util.OtherUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class BitmapUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Context context;

    protected final BitmapGlobalConfig globalConfig;

    protected final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();

    /** Loads wait while pauseTask is set; cancelAllTask ends them. */
    protected final Object pauseTaskLock = new Object();

    protected boolean pauseTask = false;

    protected boolean cancelAllTask = false;

    public BitmapUtils(Context context) {
        this(context, null);
    }

    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (TextUtils.isEmpty(diskCachePath)) {
            diskCachePath = OtherUtils.getDiskCacheDir(this.context, "xBitmapCache");
        }
        globalConfig = BitmapGlobalConfig.getInstance(this.context, diskCachePath);
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        defaultDisplayConfig.setBitmapMaxSize(new BitmapSize(metrics.widthPixels, metrics.heightPixels));
    }

    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize) {
        this(context, diskCachePath);
        globalConfig.getBitmapCache().setMemoryCacheSize(memoryCacheSize);
    }

    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
        this(context, diskCachePath, memoryCacheSize);
        globalConfig.getBitmapCache().setDiskCacheSize(diskCacheSize);
    }

    public BitmapUtils(Context context, String diskCachePath, float memoryCachePercent) {
        this(context, diskCachePath, (int) (Runtime.getRuntime().maxMemory() * memoryCachePercent));
    }

    public BitmapUtils(Context context, String diskCachePath, float memoryCachePercent, int diskCacheSize) {
        this(context, diskCachePath, memoryCachePercent);
        globalConfig.getBitmapCache().setDiskCacheSize(diskCacheSize);
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        defaultDisplayConfig.setBitmapConfig(config);
        return this;
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        display(container, uri, null, callBack);
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig, BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        if (callBack == null) {
            callBack = new DefaultBitmapLoadCallBack<T>();
        }
        if (displayConfig == null) {
            displayConfig = defaultDisplayConfig;
        }
        if (TextUtils.isEmpty(uri)) {
            callBack.onLoadFailed(container, uri, displayConfig.getLoadFailedDrawable());
            return;
        }
        Bitmap bitmap = globalConfig.getBitmapCache().getBitmapFromMemCache(uri, displayConfig);
        if (bitmap != null) {
            callBack.onLoadCompleted(container, uri, bitmap, displayConfig, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        BitmapLoadTask<T> task = new BitmapLoadTask<T>(container, uri, displayConfig, callBack);
        callBack.setDrawable(container, new AsyncDrawable<T>(displayConfig.getLoadingDrawable(), task));
        task.setPriority(displayConfig.getPriority());
        task.executeOnExecutor(globalConfig.getBitmapLoadExecutor());
    }

    public File getBitmapFileFromDiskCache(String uri) {
        return globalConfig.getBitmapCache().getBitmapFileFromDiskCache(uri);
    }

    /**
     * Loads one picture off the main thread and hands it to the callback on the main thread, if the
     * view still shows this task's loading drawable.
     */
    public class BitmapLoadTask<T extends View> implements Runnable {

        private final WeakReference<T> containerReference;

        private final String uri;

        private final BitmapDisplayConfig displayConfig;

        private final BitmapLoadCallBack<T> callBack;

        private BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;

        private int priority;

        public BitmapLoadTask(T container, String uri, BitmapDisplayConfig displayConfig, BitmapLoadCallBack<T> callBack) {
            this.containerReference = new WeakReference<T>(container);
            this.uri = uri;
            this.displayConfig = displayConfig;
            this.callBack = callBack;
        }

        protected Bitmap doInBackground(Object... params) {
            Bitmap bitmap = globalConfig.getBitmapCache().getBitmapFromDiskCache(uri, displayConfig);
            if (bitmap == null && !isCancelled() && getTargetContainer() != null) {
                bitmap = globalConfig.getBitmapCache().downloadBitmap(uri, displayConfig, this);
                from = BitmapLoadFrom.URI;
            }
            return bitmap;
        }

        @Override
        public void run() {
            final Bitmap bitmap = isCancelled() ? null : doInBackground();
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    T container = getTargetContainer();
                    if (container == null || isCancelled()) {
                        return;
                    }
                    if (bitmap != null) {
                        callBack.onLoadCompleted(container, uri, bitmap, displayConfig, from);
                    } else {
                        callBack.onLoadFailed(container, uri, displayConfig.getLoadFailedDrawable());
                    }
                }
            });
        }

        public T getTargetContainer() {
            T container = containerReference.get();
            if (container != null) {
                Drawable drawable = callBack.getDrawable(container);
                if (drawable instanceof AsyncDrawable && ((AsyncDrawable<?>) drawable).getBitmapWorkerTask() == this) {
                    return container;
                }
            }
            return null;
        }

        public boolean isCancelled() {
            return cancelAllTask;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void executeOnExecutor(Executor executor) {
            if (executor instanceof PriorityExecutor) {
                ((PriorityExecutor) executor).execute(this, priority);
            } else {
                executor.execute(this);
            }
        }
    }
}
