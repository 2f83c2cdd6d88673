package com.bravonix.aframe.core.uitls;

import android.widget.TextView;

/**
 * Text helpers.
 */
public class TextUtils {

    /**
     * Null or "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Not null and not only whitespace.
     */
    public static boolean isNotBlank(String text) {
        return text != null && text.trim().length() > 0;
    }

    /**
     * Shows the object's text, or nothing for null.
     */
    public static void setText(TextView tv, Object obj) {
        tv.setText(obj == null ? "" : obj.toString());
    }

    public static void setText(TextView tv, String text) {
        tv.setText(text == null ? "" : text);
    }
}
