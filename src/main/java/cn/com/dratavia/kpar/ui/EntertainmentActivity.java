/*
 * Drives a control screen for a bound box: it binds one by scanning a QR code, sends playback,
 * volume, danmu and shake requests through BoxAPI, and shows a shake-to-draw punishment panel and
 * a row of group member avatars. Whether a box is bound (isBand) and whether the user is host
 * (isHost) are derived from the cached Box in init(), which every state change re-runs: the game
 * list reply, unbinding, and push messages on the "music_order" and "kpar" topics. The
 * accelerometer listener is registered only while the shake panel can accept a shake and is
 * unregistered after each detected shake. Overlay panels slide in with showBox and hide with
 * hiddenBox, and the back key closes the topmost one first.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.KRequestCode;
import cn.com.dratavia.kpar.api.BoxAPI;
import cn.com.dratavia.kpar.api.ImAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.manager.BoxManager;
import cn.com.dratavia.kpar.model.Box;
import cn.com.dratavia.kpar.model.CurrentGames;
import cn.com.dratavia.kpar.model.GroupInfo;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.KparMessage;
import cn.com.dratavia.kpar.model.Music;
import cn.com.dratavia.kpar.model.MusicMessage;
import cn.com.dratavia.kpar.model.Punish;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.push.utils.MessagePushUtils;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.view.DialogView;
import cn.com.dratavia.kpar.utils.CodeUtils;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class EntertainmentActivity extends BaseActivity implements SensorEventListener, PushObserver {

	@ViewInject(R.id.selectedBt)
	private Button selectedBt;

	@ViewInject(R.id.unbandBt)
	private Button unbandBt;

	@ViewInject(R.id.kparRl)
	private RelativeLayout kparRl;

	@ViewInject(R.id.orderRl)
	private RelativeLayout orderRl;

	@ViewInject(R.id.groupLl)
	private LinearLayout groupLl;

	@ViewInject(R.id.groupMembersLl)
	private LinearLayout groupMembersLl;

	@ViewInject(R.id.tucaoTotalBoxRl)
	private RelativeLayout tucaoTotalBoxRl;

	@ViewInject(R.id.tucaoEt)
	private EditText tucaoEt;

	@ViewInject(R.id.tucaoView)
	private RelativeLayout tucaoView;

	@ViewInject(R.id.tucaoShadowView)
	private View tucaoShadowView;

	@ViewInject(R.id.tucaoBoxRl)
	private RelativeLayout tucaoBoxRl;

	@ViewInject(R.id.chengfaRl)
	private RelativeLayout chengfaRl;

	@ViewInject(R.id.endMusicBt)
	private Button endMusicBt;

	@ViewInject(R.id.punishTv)
	private TextView punishTv;

	@ViewInject(R.id.punishIv)
	private ImageView punishIv;

	@ViewInject(R.id.closeRl)
	private RelativeLayout closeRl;

	@ViewInject(R.id.scanBoxLl)
	private LinearLayout scanBoxLl;

	@ViewInject(R.id.scanRl)
	private RelativeLayout scanRl;

	@ViewInject(R.id.scanBoxRl)
	private RelativeLayout scanBoxRl;

	private DialogView dv;

	@ViewInject(R.id.dialogView)
	private View dialogView;

	@ViewInject(R.id.loadingView)
	private View loadingView;

	@ViewInject(R.id.scanBoxShadowView)
	private View scanBoxShadowView;

	private User me;
	private Box openBox;

	private boolean isInitScanRl;
	private boolean isInitOrderRl;
	private boolean isHost;
	private boolean isBand;
	private boolean isInitGroup;
	private boolean isInitTucaoBox;
	private boolean isInitScanBox;
	/**
	 * Set true only by clickBack, so finishAnim plays the bottom-out transition only when the user
	 * leaves, not when init() redirects a host to another screen.
	 */
	private boolean isFinishAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entertainment_act);
		// The same two topic names are passed to removeObserver in onDestroy; they must stay in
		// step or this screen keeps receiving pushes after it is destroyed.
		PushSubject.getInstance().addObserver(this, "music_order", "kpar");
		me = Cache.getMe();
		if (me != null) {
			openBox = Cache.getBox();
			// Role id 1 marks the host; every other role is treated as a guest.
			isHost = me.getRoleId() == 1 ? true : false;
			// The dialog helper is created before init() because init() may call dv.hidden() when
			// no box is bound.
			dv = new DialogView(getThisActivity(), dialogView);
			init();
			if (isBand) {
				// Only a bound box has a game list to fetch; its callback re-runs init(), so the
				// layout is built twice when bound.
				getGameList();
			}
		} else {
			// Without a cached user there is nothing to show, so the screen closes straight away.
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateNumTv();
		// The sensor runs only while the shake panel is visible and no punishment panel is open.
		// It is unregistered in onStop.
		if (kparRl.getVisibility() == View.VISIBLE && chengfaRl.getVisibility() != View.VISIBLE) {
			initSensor();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		finishSensor();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PushSubject.getInstance().removeObserver(this, "music_order", "kpar");
	}

	private void init() {
		// A host may stay only while the box is in state 2; otherwise the host screen opens and
		// this one closes without the bottom-out animation.
		if (isHost && (openBox == null || openBox.getState() != 2)) {
			isFinishAnim = false;
			new KIntent(getThisActivity()).hostAct();
			finish();
		} else {
			isBand = BoxManager.isBand(openBox);
			setOrderRl(isBand);
			setScanRl(isBand);
			setViewVisible(unbandBt, isBand && !isHost);
			setViewVisible(endMusicBt, isBand && isHost);
			if (isBand) {
				// The shake panel is shown only to a bound guest whose box state is zero or
				// positive and not 2; a host that reaches this point always has state 2, so the
				// panel stays hidden.
				if ((isHost || openBox.getState() < 0 || openBox.getState() == 2)) {
					hiddenKpar();
					viewShow(selectedBt);
					finishSensor();
				} else {
					initSensor();
					showKpar();
					viewHidden(selectedBt);
				}
			} else {
				hiddenKpar();
				viewShow(selectedBt);
				finishSensor();
				// Closes a dialog such as the unbind confirmation left open when the box stopped
				// being bound.
				if (dv != null && dialogView.getVisibility() == View.VISIBLE)
					dv.hidden();
			}
			updateNumTv();
		}
	}

	/**
	 * Scan entry and order entry are mutually exclusive: scan is shown when unbound, order when
	 * bound; each rounded background is applied once, guarded by its init flag.
	 */
	private void setScanRl(boolean isBand) {
		if (!isBand) {
			viewShow(scanRl);
			if (!isInitScanRl) {
				isInitScanRl = true;
				BackgroudUtils.setColorRoundView(scanRl, "#212121", R.dimen.d13, "#b5b5b5", R.dimen.d3);
			}
		} else {
			viewHidden(scanRl);
		}
	}

	private void setOrderRl(boolean isBand) {
		if (isBand) {
			viewShow(orderRl);
			if (!isInitOrderRl) {
				isInitOrderRl = true;
				BackgroudUtils.setColorRoundView(orderRl, "#212121", R.dimen.d13, "#b5b5b5", R.dimen.d3);
			}
		} else {
			viewHidden(orderRl);
		}
	}

	/**
	 * The badge appears only when bound; for example 5 unread gives "已点\r\n(5)", and any count
	 * above 999 shows "(n+)".
	 */
	private void updateNumTv() {
		int num = Cache.getBoxSelectedListUnread();
		if (num > 0 && isBand) {
			setText(selectedBt, "已点\r\n" + (num > 999 ? "(n+)" : "(" + num + ")"));
		} else {
			setText(selectedBt, "已点");
		}
	}

	private void getGameList() {
		new BoxAPI().gameList(new ModelCallBack<CurrentGames>() {

			@Override
			public void callBack(int code, String desc, CurrentGames t) {
				if (isOk(code)) {
					openBox = BoxManager.setGameList(openBox, t);
				}
				// Runs whether or not the request succeeded, so the layout always reflects
				// whatever openBox now holds.
				init();
			}
		});
	}

	@OnClick(R.id.selectedBt)
	private void clickSelected(View v) {
		if (!isBand) {
			clickShowScan(null);
		} else {
			new KIntent(getThisActivity()).selectedMusicAct();
		}
	}

	@OnClick(R.id.unbandBt)
	private void clickUnband(View v) {
		// Guarded by the dialog being gone, so repeated taps do not stack confirmations.
		if (isBand && dv != null && dialogView.getVisibility() == View.GONE) {
			dv.setTitle("解绑");
			dv.setContent("确定是否要解绑？");
			dv.setOnClickOkBt(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dv.hidden();
					BoxManager.delete();
					// Clearing openBox before init() makes init() rebuild the layout with no box.
					EntertainmentActivity.this.openBox = null;
					init();
				}
			});
			dv.show();
		}
	}

	@OnClick(2131230903)
	private void clickPar(View v) {
		if (!isBand) {
			clickShowScan(null);
		} else {
			if (openBox != null) {
				new KIntent(getThisActivity()).msgAct(Cache.getMeId(), openBox.getGroupId(), null, loadingView);
			}
		}
	}

	@OnClick(R.id.serviceRl)
	private void clickService(View v) {
		if (!isBand) {
			clickShowScan(null);
		}
	}

	@OnClick(R.id.qiegeRl)
	private void clickQiege(View v) {
		if (!isBand) {
			clickShowScan(null);
		} else {
			new BoxAPI().play(new ModelCallBack<String>() {

				@Override
				public void callBack(int code, String desc, String t) {
					if (isOk(code)) {
						toast("切歌成功");
					} else {
						toast(desc);
					}
				}
			});
		}
	}

	@OnClick(R.id.repeatRl)
	private void clickRepeat(View v) {
		if (!isBand) {
			clickShowScan(null);
		} else {
			new BoxAPI().repeat(new ModelCallBack<String>() {

				@Override
				public void callBack(int code, String desc, String t) {
					if (isOk(code)) {
						toast("重唱成功");
					} else {
						toast(desc);
					}
				}
			});
		}
	}

	/**
	 * Time of the last accepted sound switch, used for a two-second throttle.
	 */
	private long oriTime = 0;

	@OnClick(R.id.oriRl)
	private void clickOri(View v) {
		if (!isBand) {
			clickShowScan(null);
		} else {
			long temp = System.currentTimeMillis();
			// With oriTime at 10000 ms, a tap at 11500 is refused (1500 < 2000) and one at 12000
			// is sent; the time is stored before the request, so a failed switch still starts the
			// wait.
			if (temp - oriTime < 2000) {
				toast("请间隔2秒再操作");
			} else {
				oriTime = temp;
				new BoxAPI().switchSound(new ModelCallBack<String>() {

					@Override
					public void callBack(int code, String desc, String t) {
						if (isOk(code)) {
							toast("切换成功");
						} else {
							toast(desc);
						}
					}
				});
			}
		}
	}

	@OnClick(R.id.orderRl)
	private void clickOrder(View v) {
		if (!isBand) {
			clickShowScan(null);
		} else {
			new KIntent(getThisActivity()).selectMusicAct();
		}
	}

	@OnClick(R.id.pauseRl)
	private void clickPause(View v) {
		if (!isBand) {
			clickShowScan(null);
		} else {
			new BoxAPI().pause(new ModelCallBack<String>() {

				@Override
				public void callBack(int code, String desc, String t) {
					if (isOk(code)) {
						toast("切换成功");
					} else {
						toast(desc);
					}
				}
			});
		}
	}

	@OnClick(R.id.micAddRl)
	private void clickMicAdd(View v) {
		if (!isBand) {
			clickShowScan(null);
		} else {
			setVolume(1, 3);
		}
	}

	@OnClick(R.id.micMinusRl)
	private void clickMicMinus(View v) {
		if (!isBand) {
			clickShowScan(null);
		} else {
			setVolume(-1, 3);
		}
	}

	@OnClick(R.id.musicAddRl)
	private void clickMusicAdd(View v) {
		if (!isBand) {
			clickShowScan(null);
		} else {
			setVolume(1, 1);
		}
	}

	@OnClick(R.id.musicMinusRl)
	private void clickMusicMinus(View v) {
		if (!isBand) {
			clickShowScan(null);
		} else {
			setVolume(-1, 1);
		}
	}

	/**
	 * type selects the channel, 1 for music and 3 for microphone per the toast text; add is +1 or
	 * -1.
	 */
	private void setVolume(final int add, final int type) {
		new BoxAPI().volume(add, type, new ModelCallBack<String>() {

			@Override
			public void callBack(int code, String desc, String t) {
				if (isOk(code)) {
					toast((type == 1 ? "音乐" : "麦克") + (add > 0 ? "+1" : "-1"));
				} else {
					toast(desc);
				}
			}
		});
	}

	@OnClick(R.id.backRl)
	private void clickBack(View v) {
		isFinishAnim = true;
		finish();
	}

	/**
	 * Registering a click handler makes the panel clickable, so taps on it are consumed rather
	 * than reaching the views beneath; the same holds for the other empty handlers below.
	 */
	@OnClick(R.id.kparRl)
	private void clickKpar(View v) {

	}

	@OnClick(R.id.closeIntroBt)
	private void clickCloseIntro(View v) {
		// Closing the punishment panel re-arms the accelerometer so the user can shake again.
		viewHidden(chengfaRl);
		initSensor();
	}

	@OnClick(R.id.chengfaRl)
	private void clickChengfaRl(View v) {

	}

	@OnClick(R.id.endMusicBt)
	private void clickEndMusic(View v) {
		// The visible loading view doubles as an in-flight guard, so a second tap during the
		// request is ignored.
		if (loadingView.getVisibility() != View.VISIBLE) {
			viewShow(loadingView);
			new BoxAPI().changePartyState(0, new ModelCallBack<String>() {

				@Override
				public void callBack(int code, String desc, String t) {
					if (isOk(code)) {
						BoxManager.setGameState(0);
					}
					viewHidden(loadingView);
				}
			});
		}
	}

	@OnClick(R.id.daoluanRl)
	private void clickDaoluan(View v) {
		if (!isBand) {
			clickShowScan(null);
		} else {
			new KIntent(getThisActivity()).daoluanAct();
		}
	}

	/** 传感器管理 **/
	private SensorManager mSensorManager;
	/**
	 * Threshold for a shake, compared with the x and y accelerometer readings in m/s²; gravity
	 * alone is about 9.8, so a phone at rest never passes it.
	 */
	private int accelerometer = 13;
	private Vibrator vibrator;

	/**
	 * Every API callback in this screen treats code 0 as success and anything else as failure.
	 */
	protected boolean isOk(int code) {
		return code == 0;
	}

	private void initSensor() {
		logI("===========initSensor");
		// Registers only when the manager or vibrator is missing, so repeated calls never add a
		// second listener; finishSensor clears both to allow the next registration.
		if (mSensorManager == null || vibrator == null) {
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	private void finishSensor() {
		logI("=========finishSensor");
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mSensorManager = null;
			vibrator = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Only sideways movement counts; the z axis is not checked, so flat lifts and drops do
			// not trigger a shake.
			if ((Math.abs(values[0]) > accelerometer || Math.abs(values[1]) > accelerometer)) {
				// While a request is in flight the reading is ignored and the listener stays
				// registered.
				if(loadingView.getVisibility()!=View.VISIBLE){
					vibrator.vibrate(500);
					shake();
					// Unregistering at once limits each cycle to one shake; the sensor is re-armed
					// by closing the punishment panel or by a failed request.
					finishSensor();
				}
			}
		}
	}
	
	@ViewInject(R.id.shakeIv)
	private ImageView shakeIv;
	
	/**
	 * Builds a wobble of five rotations about the image centre, with the local duration of 130 ms
	 * shadowing the 200 ms field. Traced: 0→-30 over 130 ms at offset 0, -30→30 over 260 at 130,
	 * 30→-30 over 260 at 390, -30→30 over 260 at 650, 30→0 over 130 at 910, ending at 1040 ms.
	 */
	private void shake(){
		AnimationSet animup = new AnimationSet(true);
        float t=30f;
        long duration = 130; 
        int count = 5;
        long offset=0;
        for(int i=0;i<count;i++){
        	boolean oushu=i%2==0;
        	float from= i==0?0:(oushu?t:-t);
        	float to= i==count-1?0:(oushu?-t:t);
        	long startTime = (i==0||i==count-1)?duration:2*duration;
         	RotateAnimation rotate=new RotateAnimation(from,to, 
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(startTime);  
            rotate.setStartOffset(offset);
            animup.addAnimation(rotate);
            offset+=startTime;
        }
        animup.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			// The punishment is fetched only after the wobble ends; the loading view set here also
			// blocks further sensor triggers.
			@Override
			public void onAnimationEnd(Animation animation) {
				viewShow(loadingView);
				new BoxAPI().shake(new ModelCallBack<Punish>() {
					
					@Override
					public void callBack(int code, String desc, Punish t) {
						if(isOk(code)){
							viewShow(chengfaRl);
							setText(punishTv, t.getInfo());
							BackgroudUtils.setImageView(punishIv, KApplication.getInstance().selectMusicPic(t.getImgUrl()), R.drawable.default_avatar);
						}else{
							toast("获取惩罚失败，请稍候再试");
							// On failure the panel is not shown, so the sensor is re-armed here
							// for another try.
							initSensor();
						}
						viewHidden(loadingView);
					}
				});
			}
		});
        shakeIv.startAnimation(animup);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@OnClick(R.id.scanRl)
	private void clickScanRl(View view) {
		new KIntent(getThisActivity()).captureAct();
	}

	/**
	 * Opens the scan prompt used by every control when no box is bound; it does nothing while a
	 * request shows the loading view.
	 */
	private void clickShowScan(View view) {
		if (loadingView.getVisibility() != View.VISIBLE) {
			scanBoxRl.setVisibility(View.VISIBLE);
			if (!isInitScanBox) {
				isInitScanBox = true;
				BackgroudUtils.setColorRoundView(scanBoxLl, "#ffffff", R.dimen.d12);
			}
			showBox(scanBoxShadowView, scanBoxLl);
		}

	}

	/**
	 * Length in milliseconds of the overlay slide and fade animations.
	 */
	private long duration = 200;

	@OnClick(R.id.scanBoxShadowView)
	private void clickScanBoxShadow(View view) {
		hiddenScanBox();
	}

	@OnClick(R.id.scanBoxCancelBt)
	private void clickScanBoxCancel(View view) {
		hiddenScanBox();
	}

	@OnClick(R.id.scanBt)
	private void clickScan(View view) {
		new KIntent(getThisActivity()).captureAct();
		hiddenScanBox();
	}

	@OnClick(R.id.scanBoxLl)
	private void clickScanBox(View view) {

	}

	public void hiddenScanBox() {
		hiddenBox(scanBoxRl, scanBoxShadowView, scanBoxLl);
	}

	@OnClick(R.id.tucaoRl)
	private void clickShowTucao(View view) {
		if (!isBand) {
			clickShowScan(null);
		} else {
			viewShow(tucaoView);
			if (!isInitTucaoBox) {
				isInitTucaoBox = true;
				BackgroudUtils.setColorRoundView(tucaoBoxRl, "#474442", R.dimen.d28);
			}
			showBox(tucaoShadowView, tucaoTotalBoxRl);
		}

	}

	/**
	 * Unlike the scan prompt, tapping outside the danmu panel does not close it; only the close
	 * icon or back does.
	 */
	@OnClick(R.id.tucaoShadowView)
	private void clickTucaoShadow(View view) {
	}

	@OnClick(R.id.sendTucaoBt)
	private void clickSendTucao(View view) {
		// Sends the text as entered; nothing is sent if openBox is null, and the field is cleared
		// only after a successful send.
		String zimu = tucaoEt.getText().toString();
		if (TextUtils.isEmpty(zimu)) {
			toast("请输入字幕！");
		} else {
			if (openBox != null) {
				new BoxAPI().sendDanMu(zimu, new ModelCallBack<String>() {

					@Override
					public void callBack(int code, String desc, String t) {
						if (isOk(code)) {
							toast("弹幕已发送");
							tucaoEt.setText("");
						} else {
							toast("发送失败:" + desc);
						}
					}
				});
			}
		}
	}

	@OnClick(R.id.tucaoCloseIv)
	private void clickTucaoClose(View view) {
		hiddenBox(tucaoView, tucaoShadowView, tucaoTotalBoxRl);
	}

	/**
	 * Animates only; callers must make the container visible first, as clickShowScan and
	 * clickShowTucao do.
	 */
	private void showBox(View shadow, View box) {
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(0, 1);
		alphaAnimation1.setDuration(duration);
		shadow.startAnimation(alphaAnimation1);

		Animation alphaAnimation0 = AnimationUtils.loadAnimation(getThisActivity(), R.anim.alpha0to100andtranslate100to0);
		alphaAnimation0.setDuration(duration);
		box.startAnimation(alphaAnimation0);
	}

	/**
	 * The container view is set to GONE only when the box animation ends, so the slide-out stays
	 * visible; the shadow fade runs for the same duration.
	 */
	private void hiddenBox(final View view, View shadow, View box) {
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
		alphaAnimation1.setDuration(duration);
		shadow.startAnimation(alphaAnimation1);

		Animation alphaAnimation0 = AnimationUtils.loadAnimation(getThisActivity(), R.anim.alpha100to0andtranslate0to100);
		alphaAnimation0.setDuration(duration);
		alphaAnimation0.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});

		box.startAnimation(alphaAnimation0);
	}

	@OnClick(2131230919)
	private void clickGroup(View view) {
		clickPar(null);
	}

	private void hiddenKpar() {
		viewHidden(kparRl);
		closeRl.setBackgroundColor(Color.parseColor("#2c292d"));
	}

	/**
	 * The avatar row needs its width, which is cached in groupMembersLlWidth; the first time, a
	 * one-shot layout listener measures it after layout and removes itself on its first call.
	 */
	private void showKpar() {
		viewShow(kparRl);
		closeRl.setBackgroundColor(Color.parseColor("#fafafa"));
		if (!isInitGroup) {
			isInitGroup = true;
			if (groupMembersLlWidth > 0) {
				updateGroupMembersLl(groupMembersLlWidth);
			} else {
				viewShow(groupLl);
				viewShow(groupMembersLl);
				groupMembersLl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						groupMembersLl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						ViewUtils.measureView(groupMembersLl);
						groupMembersLlWidth = groupMembersLl.getWidth();
						updateGroupMembersLl(groupMembersLlWidth);
					}
				});
			}
		}
	}

	/**
	 * Measured width of the avatar row in pixels; zero until the first layout pass has run.
	 */
	protected int groupMembersLlWidth;

	private void updateGroupMembersLl(final int width) {
		new ImAPI().getGroupInfo(openBox.getGroupId(), new ModelCallBack<GroupInfo>() {

			@Override
			public void callBack(int code, String desc, GroupInfo t) {
				if (isOk(code) && t != null) {
					Cache.cacheGroupInfo(t);
					updateGroupMembersLl(width, t);
				} else {
					viewHidden(groupLl);
					// Resetting the flag lets the next showKpar try again after a failed group
					// fetch.
					isInitGroup = false;
				}
			}
		});
	}

	private void updateGroupMembersLl(int ll_width, GroupInfo groupInfo) {
		int oneWidth = getIntDimension(R.dimen.d177);
		int oneMemberWidth = getIntDimension(R.dimen.d155);
		int memberRight = getIntDimension(R.dimen.d22);
		// Integer division gives the number of whole slots; for example a 720-pixel row with
		// 177-pixel slots fits 4 avatars, then the count is capped at the user count, so 2 users
		// show 2.
		int memberNum = ll_width / oneWidth;
		List<User> users = groupInfo.getUsers();
		if (users == null) {
			memberNum = 0;
		} else {
			if (users.size() < memberNum) {
				memberNum = users.size();
			}
		}
		// Clears avatars from any earlier call before adding the new set.
		groupMembersLl.removeAllViews();
		for (int i = 0; i < memberNum; i++) {
			RoundedImageView roundedImageView = new RoundedImageView(getThisActivity());
			roundedImageView.setCornerRadius(oneMemberWidth);
			groupMembersLl.addView(roundedImageView, oneMemberWidth, oneMemberWidth);
			ViewUtils.setRightMargin(roundedImageView, memberRight);
			BackgroudUtils.setImageView(roundedImageView, users.get(i).getFaceUrl(), R.drawable.default_avatar_2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back always closes the topmost overlay first, in order: danmu panel, punishment panel,
		// scan prompt, dialog; only when none is open does it leave the screen, and the key is
		// always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (tucaoView.getVisibility() == View.VISIBLE) {
				clickTucaoClose(null);
			} else if (chengfaRl.getVisibility() == View.VISIBLE) {
				clickCloseIntro(null);
			} else if (scanBoxRl.getVisibility() == View.VISIBLE) {
				hiddenScanBox();
			} else if (dv != null && dialogView.getVisibility() == View.VISIBLE) {
				dv.hidden();
			} else {
				clickBack(null);
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void finishAnim() {
		if (isFinishAnim) {
			new KIntent(getThisActivity()).actBottomOut();
		}
	}

	// ******* 扫一扫
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == KRequestCode.CAPTURE) {
				String qrcodeUrl = data.getStringExtra("qrcode");
				// Expects the scanned text to start with CodeUtils.userScanPrex and, after recoding,
				// splitting on "%" to give at least six fields; other codes are rejected. Fields 1,
				// 3 and 5 are the open code, ERP code and room name; the even fields are skipped.
				if (qrcodeUrl == null || !qrcodeUrl.startsWith(CodeUtils.userScanPrex)) {
					toast("无效的二维码");
					return;
				}
				String decode = qrcodeUrl.substring(CodeUtils.userScanPrex.length());
				String[] split = CodeUtils.recode(decode).split("%");
				if (split.length < 6) {
					toast("无效的二维码");
					return;
				}
				final String opencode = split[1];
				final String erpcode = split[3];
				final String roomName = split[5];
				viewShow(loadingView);
				new BoxAPI().bindingBox(opencode, erpcode, roomName, new ModelCallBack<GroupInfo>() {

					@Override
					public void callBack(int code, String desc, GroupInfo t) {
						// On success the bound box is created if none exists, filled from the
						// scanned fields and the returned group id, then cached so later reads of
						// Cache.getBox() see it.
						if (isOk(code)) {
							if (openBox == null) {
								openBox = new Box();
							}
							openBox.setOpencode(opencode);
							openBox.setErpcode(erpcode);
							openBox.setGroupId(t.getGroupId());
							openBox.setRoomName(roomName);
							Cache.cacheBox(openBox);
							toast("绑定成功");

							// A local message of content type -10 is passed to MessagePushUtils
							// for this group after binding.
							ImMessage msg = new ImMessage();
							msg.setContentType(-10);
							msg.setCreateTime(System.currentTimeMillis());
							msg.setContent("绑定盒子成功");
							msg.setGroup(true);
							msg.setUser(Cache.getMe());
							msg.setMeId(Cache.getMeId());
							msg.setGroupId(openBox.getGroupId());
							MessagePushUtils.handleMessage(msg);

							// getGameList re-runs init() so the layout switches to bound; the
							// selected list refresh updates the unread badge.
							getGameList();
							new BoxAPI().selectedList(new ModelListCallBack<Music>() {

								@Override
								public void callBack(int code, String desc, List<Music> t) {
									Cache.cacheBoxSelectedList(t);
									updateNumTv();
								}
							});
						} else {
							toast(desc);
						}
						viewHidden(loadingView);
					}
				});
			}
		}
	}

	@Override
	public boolean tellObserver(Object object) {
		// Pushes are ignored unless a box is bound; openBox is then reloaded from cache so init()
		// works with the latest stored state.
		if (object != null && BoxManager.isBand(openBox)) {
			openBox = Cache.getBox();
			if (object instanceof ImMessage) {
				ImMessage imMsg = (ImMessage) object;
				// Only content type -11 is acted on: its text is shown and the layout rebuilt.
				if (imMsg.getContentType() == -11) {
					toast(imMsg.getContent());
					init();
				}
			} else if (object instanceof MusicMessage) {
				MusicMessage musicMsg = (MusicMessage) object;
				// Code 201 rebuilds the whole layout; any other music push refreshes only the
				// badge.
				if (musicMsg.getCode() == 201) {
					init();
				} else {
					updateNumTv();
				}
			} else if (object instanceof KparMessage) {
				logI("==================init");
				init();
			}
		}
		// Always returns false whatever the message.
		return false;
	}

}
