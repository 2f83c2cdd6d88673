/*
 * Plays a chat voice message when its view is clicked. While the audio runs, the speaker icon is
 * replaced by an animation, and the static icon comes back when it stops. The static isPlaying
 * flag and currentPlayListener are shared by every listener, so one click can stop whatever is
 * playing. Starting playback marks the message as played, writes it back to the local message
 * table and hides the unread marker.
 */
package cn.com.dratavia.kpar.voice;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import cn.com.dratavia.kpar.cache.Db;
import cn.com.dratavia.kpar.model.DbMessage;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.push.utils.PushUtils;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;

public class VoicePlayClickListener implements View.OnClickListener
{
    private ImMessage message;
    private ImageView voiceIconIv;
    private ImageView unreadIv;

    private Activity act;
    private String meId;
    /**
     * Shared by all instances: it is set true after a successful prepare and cleared by
     * stopPlayVoice.
     */
    public static boolean isPlaying = false;
    public static VoicePlayClickListener currentPlayListener = null;

    private AnimationDrawable voiceAnimation = null;
    private MediaPlayer mediaPlayer = null;
    private boolean isMe;

    public VoicePlayClickListener(Activity act, ImMessage message, ImageView voiceIconIv,ImageView unreadIv ,
            String meId) {
        this.message = message;
        this.voiceIconIv = voiceIconIv;
        this.unreadIv = unreadIv;
        this.act = act;
        this.meId = meId;
        // isMe is true when the sender's uid equals meId, and it picks the "me" or "other" icon
        // and animation.
        isMe = message.getUser().getUid().equals(meId);
    }

    public void stopPlayVoice()
    {
        // This relies on showAnimation having assigned voiceAnimation, so it must only follow a
        // playVoice call that got past prepare.
        voiceAnimation.stop();
        if (isMe)
        {
            voiceIconIv.setImageResource(R.drawable.icon_voice_play_me_2);
        }else {
            voiceIconIv.setImageResource(R.drawable.icon_voice_play_other_2);
        }
        // stop play voice
        if (mediaPlayer != null)
        {
            // The null check lets this run after onCompletion, which has already released the
            // player and set it to null.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
    }

    public void playVoice(String filePath)
    {
        if (!TextUtils.isEmpty(filePath))
        {
            AudioManager audioManager = (AudioManager) act
                    .getSystemService(Context.AUDIO_SERVICE);
            mediaPlayer = new MediaPlayer();

            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            try
            {
                mediaPlayer.setDataSource(filePath);
                // prepare is synchronous, so the source must load before start. Any failure goes
                // to the catch, which releases the player and leaves isPlaying and the icon
                // unchanged.
                mediaPlayer.prepare();
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {

                            @Override
                            public void onCompletion(MediaPlayer mp)
                            {
                                // When playback ends on its own, the player is released here
                                // first, so stopPlayVoice skips its own stop and release and only
                                // resets the icon and flag.
                                mediaPlayer.release();
                                mediaPlayer = null;
                                stopPlayVoice(); // stop animation

                            }

                        });
                isPlaying = true;
                currentPlayListener = this;
                mediaPlayer.start();
                showAnimation();
                message.setPlay( true);
                updateVoiceMessageIsPlay(meId,message);

                // 已读语音
                if (unreadIv != null )
                    unreadIv.setVisibility (View.GONE);

            }
            catch (Exception e)
            {
                if (mediaPlayer != null)
                {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }

    public void updateVoiceMessageIsPlay(String meId, ImMessage m) {
        // Database errors are caught and ignored, so playback goes on whatever happens here.
        try
        {
            DbUtils db = Db.getDbUitls();
            // The row is found by the id PushUtils builds from meId and the message, and its
            // content becomes the message's string form, which now carries the played flag.
            DbMessage msg = db.findById(DbMessage.class, PushUtils.createDbMessageID(meId,m));
            if (msg != null) {
                msg.setContent(m.toString());//更新状态
            }
            db.replace(msg);
        } catch (Exception e) {
            
        }
    }


    // show the voice playing animation
    private void showAnimation()
    {
        LogUtils.i("------------showAnimation:");
        if (isMe)
        {
            voiceIconIv.setImageResource(R.anim.voice_me_icon);
        }else {
            voiceIconIv.setImageResource(R.anim.voice_other_icon);
        }
        // getDrawable returns the drawable just set, cast so stopPlayVoice can later stop it.
        voiceAnimation = (AnimationDrawable) voiceIconIv.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void onClick(View v)
    {
        // Example: while A plays, clicking B stops A, the equals check fails, and B starts.
        // Clicking A again only stops it.
        if (isPlaying)
        {
            currentPlayListener.stopPlayVoice();
            if (currentPlayListener.equals(this))
            {
                return;
            }
        }
            currentPlayListener = this;
            playVoice(message.getMediaUrl());
    }

}
