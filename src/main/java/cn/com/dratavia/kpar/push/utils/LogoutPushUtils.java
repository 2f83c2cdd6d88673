/*
 * Handles a forced logout push. When the pushed user id matches the cached one, it closes every
 * activity except MainActivity, logs the application out, then tells the observers registered
 * under "logout" with the code -3.
 */
package cn.com.dratavia.kpar.push.utils;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.push.PushMission;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.ui.MainActivity;

import com.bravonix.aframe.core.manager.ActivityManager;
import com.bravonix.aframe.core.uitls.TextUtils;

import java.util.List;

/**
 * 
 * 退出消息处理
 * 
 * 
 */
public class LogoutPushUtils {

	public static void logout(String meId) {
		String mid = Cache.getMeId();
		if (TextUtils.isNotBlank(mid) && mid.equals(meId)) {
			ActivityManager.getInstance().finishOtherActivity(MainActivity.class);
			KApplication.getInstance().logout();
			PushUtils.tellHost(getPushMission());
		}
	}

	/**
	 * Created on first use and reused for every later logout, since the mission holds no per-call
	 * state.
	 */
	private static PushMission mission;

	private static PushMission getPushMission() {
		if (mission == null) {
			mission = new PushMission() {
				@Override
				public void mission() {
					/**
					 * 分发消息
					 */
					List<PushObserver> pushObservers = PushSubject.getInstance().getPushObservers("logout");
					for (int i = 0; i < pushObservers.size(); i++) {
						pushObservers.get(i).tellObserver(-3);
					}
				}
			};
		}
		return mission;
	}

}
