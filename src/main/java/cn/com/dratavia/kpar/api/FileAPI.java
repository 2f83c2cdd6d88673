/*
 * Uploads one file path by POST to the file upload endpoint. The image is first reduced to a
 * thumbnail and re-encoded as PNG in memory. If any step of that throws, the original file is
 * attached unchanged instead.
 */
package cn.com.dratavia.kpar.api;

import android.graphics.Bitmap;

import cn.com.dratavia.kpar.api.base.BaseAPI;

import com.bravonix.aframe.core.wechat.Util;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class FileAPI extends BaseAPI {

    /**
     * 文件上传
     *
     * @param path
     * @param requestCallBack
     */
    public void fileUpload(String path, RequestCallBack<String> requestCallBack) {

        // Sets the timeout to 0 before anything else so that the upload request uses it.
        setTimeOut(0);
        setUrl("/api/file/file_upload.json");

        try {

            // 缩放图片
            Bitmap bt = Util.extractThumbNail(path, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bt.compress(Bitmap.CompressFormat.PNG, 100, baos);
            InputStream isBm = new ByteArrayInputStream(baos.toByteArray());

            // Passes the in-memory PNG stream under "name", with baos.size() as its length.
            addBodyParameter("name", isBm, baos.size());
        } catch (Exception e) {
            LogUtils.w(e);
            // Any exception leads here, including a null bitmap failing at compress, so the raw
            // file is sent instead.
            addBodyParameter("name", new File(path));
        }

        doPost(requestCallBack);
    }
}
