/*
 * Thin wrappers over Environment for whether external storage can be used and what its absolute
 * path is.
 */
package com.bravonix.aframe.core.uitls;

import android.os.Environment;

import java.io.File;

/**
 * SD卡相关操作工具类
 */
public class SDCardUtils {

    /**
     * 是否可以使用SD盘
     *
     * @return
     */
    public static boolean sdCardCanUse() {
        // Only the fully mounted state counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * SD卡盘的绝对路径
     *
     * @return
     */
    public static String getSdCardAbsolutePath() {
        File sdCardDir = Environment.getExternalStorageDirectory();
        return sdCardDir.getAbsolutePath();
    }

}
