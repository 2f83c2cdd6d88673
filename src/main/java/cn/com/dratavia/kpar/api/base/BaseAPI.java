/*
 * Base for the app's HTTP requests that return a String body. The constructor sets a 15-second
 * timeout, a cookie handler and client headers, and a subclass then calls setUrl with a path
 * before doGet or doPost. Headers are read from the cache once, at construction, so an instance
 * built while no user is cached sends no x-uid or x-cookie.
 */
package cn.com.dratavia.kpar.api.base;

import android.widget.Toast;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.User;

import com.bravonix.aframe.core.api.CoreAPI;
import com.bravonix.aframe.core.api.cookie.CookieHandler;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.uitls.NetUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class BaseAPI extends CoreAPI<String> {

	/** 默认每页数量 */
	public static final int DEFAULT_PAGE_SIZE = 20;

	public BaseAPI() {
		super();
		setTimeOut(15 * 1000);
		this.cookieHandler = new CookieHandler();
		setHeaders();
	}

	protected void setUrl(String url) {
		// Development builds add a colon and the push port after the host, and other builds use
		// the host alone; in both cases the given path is appended last.
		this.url = (KApplication.getInstance().isDevelop() ? "http://"
				+ KApplication.getInstance().getMessagePushHost() + ":"
				+ KApplication.getInstance().getMessagePushPort() : "http://"
				+ KApplication.getInstance().getMessagePushHost())
				+ url;
	}

	private void setHeaders() {
		User me = Cache.getMe();
		if (me != null) {
			addHeader("x-uid", me.getUid());
			addHeader("x-cookie", me.getCookie());
		}

		addHeader("x-platform", "Android");
		addHeader("x-client-version", MobileUtils.getVersionName());
		addHeader("x-machine-id", MobileUtils.getMachineId());
		addHeader("x-channel-id", Cache.getChannelId());
		String userAgent = MobileUtils.getUserAgent();
		addHeader("X-Platform-UA", userAgent);
		addHeader("Accept-Emoji-Encoding", "Emoji-Unicode-6");
	}

	protected void toast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void doGet(RequestCallBack<String> callBack) {
		// A missing network only shows a toast, and the request is still handed to the superclass.
		if (!NetUtils.hasNet(getContext())) {
			toast("您没有连接网络。请先设置网络连接");
		}
		super.doGet(callBack);
	}

	@Override
	protected void doPost(RequestCallBack<String> callBack) {
		if (!NetUtils.hasNet(getContext())) {
			toast("您没有连接网络。请先设置网络连接");
		}
		super.doPost(callBack);
	}

}
