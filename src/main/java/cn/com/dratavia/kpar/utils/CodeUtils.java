package cn.com.dratavia.kpar.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import cn.com.dratavia.kpar.KIntent;

import com.bravonix.aframe.core.uitls.TextUtils;

import java.nio.charset.Charset;

/**
 * The app's QR codes: userScanPrex followed by code(fields joined by "%"). A user's card holds
 * "user%uid"; a room box holds "box%opencode%erp%erpcode%room%room name".
 */
public class CodeUtils {

    public static final String userScanPrex = "http://img.karaokeapp.example/yunstore/web/qr.html?code=";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    /**
     * The text made safe for a URL (URL-safe Base64 of its UTF-8).
     */
    public static String code(String text) {
        return Base64.encodeToString(text.getBytes(UTF_8), FLAGS);
    }

    public static String recode(String code) {
        return new String(Base64.decode(code, FLAGS), UTF_8);
    }

    /**
     * Opens the profile of the user whose card was scanned.
     */
    public static void scanFriend(Activity activity, Intent data, View loadingView) {
        String qrcode = data == null ? null : data.getStringExtra("qrcode");
        String[] fields = null;
        if (qrcode != null && qrcode.startsWith(userScanPrex)) {
            try {
                fields = recode(qrcode.substring(userScanPrex.length())).split("%");
            } catch (IllegalArgumentException e) {
                fields = null;
            }
        }
        if (fields != null && fields.length == 2 && "user".equals(fields[0]) && TextUtils.isNotBlank(fields[1])) {
            new KIntent(activity).userDetailAct(fields[1], loadingView);
        } else {
            Toast.makeText(activity, "不是开趴的名片", Toast.LENGTH_SHORT).show();
        }
    }
}
