/*
 * Fills in a missing voice duration by probing the media URL with a MediaPlayer, then passes the
 * message on to ImMsgPushUtils for the usual chat handling.
 */
package cn.com.dratavia.kpar.push.im.utils;

import android.media.MediaPlayer;

import cn.com.dratavia.kpar.model.ImMessage;

import com.bravonix.aframe.core.uitls.CollectionUtils;

public class VoiceMsgPushUtils {

	public static Object handleMessage(ImMessage message) {
		int voiceTime = message.getVoiceTime();
		if(voiceTime <=0 ){
			MediaPlayer player = null;
			// A failed probe is swallowed and leaves voiceTime unchanged.
			try {
				player = new MediaPlayer();
				player.setDataSource(message.getMediaUrl());
				player.prepare();
				int size = CollectionUtils.size(player.getDuration(), 1000);
				message.setVoiceTime(size);
			} catch (Exception e) {
			} finally {
				if (player != null) {
					player.release();
				}
			}
		}
		return ImMsgPushUtils.handleMessage(message);
	}

}
