/*
 * Wraps the messaging endpoints under /api/im: guild info, unread messages, polling for group
 * messages by last ID, and sending messages. revMsg and revMsgSync build the same request and
 * differ only in how the result is returned. sendMsg assembles an optional text, an optional file
 * and an optional icon, plus box codes when showOnScr is set, and posts them all. Image files are
 * shrunk to PNG first, with the raw file used if that fails.
 */
package cn.com.dratavia.kpar.api;

import android.graphics.Bitmap;

import cn.com.dratavia.kpar.api.base.BaseAPI;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Box;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.wechat.Util;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class ImAPI extends BaseAPI {

    /**
     * 得到公会信息
     *
     * @param groupid
     * @param requestCallBack
     */
    public void getGroupInfo(String groupid, RequestCallBack<String> requestCallBack) {
        // Sets timeout 0 for this request; getUnreadMsg does not set one.
        setTimeOut(0);
        setUrl("/api/im/get_groupInfo.json");
        addQueryStringParameter("groupid", groupid);
        doGet(requestCallBack);
    }

    /**
     * 获取未读消息
     *
     * @param requestCallBack
     */
    public void getUnreadMsg(RequestCallBack<String> requestCallBack) {
        setUrl("/api/im/get_unread_msg.json");
        doGet(requestCallBack);
    }

    /**
     * 接收群消息
     *
     * @param groupid
     * @param lastid
     * @param requestCallBack
     */
    public void revMsg(String groupid, String lastid, RequestCallBack<String> requestCallBack) {
        setTimeOut(0);
        setUrl("/api/im/rev_msg.json");
        addQueryStringParameter("groupid", groupid);
        // lastid is forwarded as given, so the caller controls which messages come back.
        addQueryStringParameter("lastid", lastid);
        doGet(requestCallBack);
    }

    /**
     * 接收群消息
     *
     * @param groupid
     * @param lastid
     * @return
     */
    public String revMsgSync(String groupid, String lastid) {
        setTimeOut(0);
        setUrl("/api/im/rev_msg.json");
        addQueryStringParameter("groupid", groupid);
        addQueryStringParameter("lastid", lastid);
        // Returns doGetSync's string directly rather than using a callback.
        return doGetSync();
    }

    /**
     * 发送文本消息、上传图片音频视频
     *
     * @param gID             公会id或者个人id
     * @param type            utype(0 个人;1 公会)
     * @param fileBytes       文件bytes
     * @param content         内容
     * @param msgType         内容类型
     * @param fileIcon        文件图标
     * @param showOnScr       是否同时发到包厢屏幕
     * @param requestCallBack 请求回调
     */
    public void sendMsg(String gID, int type, File fileBytes, String content, int msgType, File fileIcon, boolean showOnScr, RequestCallBack<String> requestCallBack) {
        setUrl("/api/im/send_msg.json");
        addQueryStringParameter("id", gID);
        addQueryStringParameter("utype", type);
        // A null or blank content is left out rather than sent empty.
        if (TextUtils.isNotBlank(content)) {
            addQueryStringParameter("content", content);
        }
        if (fileBytes != null) {
            // The timeout is changed only when a file is attached; a text-only message keeps the
            // default.
            setTimeOut(0);
            addBodyParameter(fileBytes, msgType);
        }
        if (fileIcon != null) {
            setTimeOut(0);
            addBodyParameter("file_icon", fileIcon);
        }
        // msg_type is always sent, converted to a string, even when no file is attached.
        addQueryStringParameter("msg_type", "" + msgType);
        Box box = Cache.getBox();
        // Box codes are added only when showOnScr is true and a box is cached, and each code is
        // added only if it is non-blank. For example, showOnScr true with a blank opencode sends
        // erpmac alone.
        boolean setMac = showOnScr && box != null;
        if (setMac && TextUtils.isNotBlank(box.getOpencode())) {
            addQueryStringParameter("opencode", box.getOpencode());
        }
        if (setMac && TextUtils.isNotBlank(box.getErpcode())) {
            addQueryStringParameter("erpmac", box.getErpcode());
        }
        doPost(requestCallBack);
    }

    /**
     * Only msgType 1 is converted to a thumbnail PNG; every other type attaches the file unchanged
     * under "file_bytes".
     */
    private void addBodyParameter(File fileBytes, int msgType) {
        //如果是图片先压缩
        if (msgType == 1) {
            try {

                // 缩放图片
                Bitmap bt = Util.extractThumbNail(fileBytes.getAbsolutePath(), true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bt.compress(Bitmap.CompressFormat.PNG, 100, baos);
                InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                addBodyParameter("file_bytes", isBm, baos.size());
            } catch (Exception e) {
                // Any failure, such as a null thumbnail, falls back to sending the original file.
                LogUtils.w(e);
                addBodyParameter("file_bytes", fileBytes);
            }
        } else {
            addBodyParameter("file_bytes", fileBytes);
        }
    }

}
