package com.bravonix.aframe.core.uitls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Picture files.
 */
public class ImageUtils {

    /**
     * Writes the picture as dir + name: PNG for a ".png" name, JPEG otherwise. Gives whether the
     * whole picture was written.
     */
    public static boolean saveBitmapFile(String dir, String name, Bitmap bitmap) {
        File folder = new File(dir);
        folder.mkdirs();
        FileOutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(new File(folder, name));
            saved = bitmap.compress(name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            saved = false;
            LogUtils.w(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                saved = false;
                LogUtils.w(e);
            }
        }
        return saved;
    }

    /**
     * Turns the picture at path upright, as its EXIF orientation says, and writes it into dir
     * under its own name. Gives the path of the written picture, or path itself when the picture
     * can't be read or written.
     */
    public static String getImageDegreeZero(String path, String dir) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        int degree = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.w(e);
        }
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        String name = new File(path).getName();
        if (!saveBitmapFile(dir, name, bitmap)) {
            return path;
        }
        return new File(dir, name).getAbsolutePath();
    }
}
