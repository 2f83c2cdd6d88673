/*
 * Handles a music-order push: it refreshes the cached selected-song list from the server, parses
 * the pushed MusicMessage, clears the box when the code is 201, and tells the observers registered
 * under "music_order".
 */
package cn.com.dratavia.kpar.push.utils;

import cn.com.dratavia.kpar.api.BoxAPI;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.manager.BoxManager;
import cn.com.dratavia.kpar.model.Music;
import cn.com.dratavia.kpar.model.MusicMessage;
import cn.com.dratavia.kpar.push.PushMission;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravonix.aframe.core.uitls.CollectionUtils;

import java.util.List;

/**
 * 音乐下单处理
 * 
 * 
 */
public class MusicPushUtils {

	public static void handlePush(String meId, JSONObject jo) {
		BoxAPI api = new BoxAPI();
		String respones = api.selectedListSync();
		List<Music> list = PushUtils.getList(meId, Music.class, respones);
		// The cache is written before observers are told, so an observer that reads it in its
		// callback sees the refreshed list.
		Cache.cacheBoxSelectedList(list);
		final MusicMessage musicMessage = JSON.parseObject(jo.getString("message"), MusicMessage.class);
		// Code 201 also deletes the box; observers are still notified for that code.
		if (musicMessage.getCode() == 201) {
			BoxManager.delete();
		}
		PushUtils.tellHost(new PushMission() {

			@Override
			public void mission() {
				/**
				 * 分发消息
				 */
				List<PushObserver> pushObservers = PushSubject.getInstance().getPushObservers("music_order");
				if (CollectionUtils.isNotBlank(pushObservers)) {
					for (int i = 0; i < pushObservers.size(); i++) {
						pushObservers.get(i).tellObserver(musicMessage);
					}
				}
			}
		});
	}

}
