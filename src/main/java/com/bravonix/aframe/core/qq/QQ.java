/*
 * Wraps the Tencent QQ SDK for login, profile lookup and sharing. The constructor creates the
 * Tencent instance from the app id. login opens QQ authorization; on completion it caches the
 * returned JSON through CacheQQ, then requests the user's profile, whose result goes to the given
 * QQInfoApiHandler. The host activity must forward its onActivityResult data to loginCallBack so
 * the SDK can deliver that login result. login and shareToZone cast the stored context to
 * Activity, so it must be one for those calls.
 */
package com.bravonix.aframe.core.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.Toast;

import com.bravonix.aframe.core.uitls.DirUtils;
import com.bravonix.aframe.core.uitls.ImageUtils;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class QQ {

    /**
     * The constructor's context; the Tencent instance is built from its application context, while
     * login and shareToZone use it directly as an Activity.
     */
    private Context context;

    public QQ(Context context, QQAuthInfo authInfo) {
        this.context = context;
        LogUtils.i("================authInfo:" + authInfo.getQQAppId());
        mTencent = Tencent.createInstance(authInfo.getQQAppId(), context.getApplicationContext());
    }


    /**
     * Forwards only a completed result to doComplete. Errors and cancels are dropped, so listeners
     * built on it never report failure.
     */
    private abstract class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete(response);
        }

        public abstract void doComplete(Object response);

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }


    /**
     * Assigned once in the constructor and used by every SDK call in this class.
     */
    private Tencent mTencent;

    public void login(QQInfoApiHandler handler) {
        boolean sessionValid = mTencent.isSessionValid();
        // The session state is only logged; login shows the authorization screen whether or not a
        // session is already valid.
        LogUtils.i("==================sessionValid:" + sessionValid);
        if (mTencent != null) {
            IUiListener mIUiListener = new BaseUiListener() {

                @Override
                public void doComplete(Object response) {
                    // The response is cached before the profile request is made, so
                    // CacheQQ.getQQToken can read it even if that request later fails.
                    JSONObject joo = (JSONObject) response;
                    CacheQQ.cacheQQToken(joo.toString());
                    getMeInfo(handler);
                }
            };
            mTencent.login((Activity) context, "all", mIUiListener);
        }
    }

    public void getMeInfo(QQInfoApiHandler handler) {
        // Uses the token that mTencent holds, so this is meant to be called after a login has
        // completed.
        UserInfo mInfo = new UserInfo(context, mTencent.getQQToken());
        mInfo.getUserInfo(handler);
    }

    public static final int REQUEST_CODE_QQ_AUTHORIZE = 10100;

    public void loginCallBack(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult, or the login listener may
        // never receive the result.
        mTencent.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The drawable is saved once in the getDateCacheDir folder under its resource name (logo.png
     * for R.drawable.logo) and then reused. Any exception cancels the share without notice.
     */
    public void shareToZone(String title, String desc, String target_url, int imageUrlFilename, IUiListener mIUiListener) {
        try {
            String cacheDir = DirUtils.getDateCacheDir();
            String logoName = context.getResources().getResourceEntryName(imageUrlFilename) + ".png";
            // The path is built by plain concatenation, so cacheDir is expected to end with a
            // separator. The save below writes to the same directory, which lets later calls find
            // the file and skip the save.
            String imageUrl = cacheDir + logoName;
            File logoFile = new File(imageUrl);
            if (!logoFile.exists()) {
                // The resource must be a BitmapDrawable; any other drawable type throws here, and
                // the catch then drops the share.
                Bitmap b = ((BitmapDrawable) context.getResources().getDrawable(imageUrlFilename)).getBitmap();
                ImageUtils.saveBitmapFile(DirUtils.getDateCacheDir(), logoName, b);
            }
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);// 标题
            params.putString("summary", desc);// 摘要
            params.putString("targetUrl", target_url);// 地址
            ArrayList<String> imageUrls = new ArrayList<String>();
            // The image goes to Qzone as a list holding one absolute local file path under the
            // "imageUrl" key.
            imageUrls.add(logoFile.getAbsolutePath());
            params.putStringArrayList("imageUrl", imageUrls);
            mTencent.shareToQzone((Activity) context, params, mIUiListener);
        } catch (Exception e) {

        }
    }

    /**
     * The listener ignores completion, errors and cancels, so callers of this overload get no
     * outcome.
     */
    public void share(Activity activity, String title, String desc, String target_url, String imageUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", target_url);
        params.putString("imageUrl", imageUrl);
        // Uses the activity argument rather than the stored context, so this overload works even
        // when the constructor was given a non-Activity context.
        mTencent.shareToQQ(activity, params, new BaseUiListener() {

            @Override
            public void doComplete(Object response) {

            }
        });
    }

    /**
     * Uses the same per-resource file caching as shareToZone. On any exception a toast is shown
     * and nothing is shared.
     */
    public void share(Activity activity, String title, String desc, String target_url, int imageUrlFilename) {
        try {
            String cacheDir = DirUtils.getDateCacheDir();
            String logoName = activity.getResources().getResourceEntryName(imageUrlFilename) + ".png";
            String imageUrl = cacheDir + logoName;
            File logoFile = new File(imageUrl);
            if (!logoFile.exists()) {
                Bitmap b = ((BitmapDrawable) activity.getResources().getDrawable(imageUrlFilename)).getBitmap();
                ImageUtils.saveBitmapFile(DirUtils.getDateCacheDir(), logoName, b);
            }
            // Hands the cached file's absolute path to the string overload above.
            share(activity, title, desc, target_url, logoFile.getAbsolutePath());
        } catch (Exception e) {
            Toast.makeText(activity, "分享失败", 1000).show();
        }
    }

}
