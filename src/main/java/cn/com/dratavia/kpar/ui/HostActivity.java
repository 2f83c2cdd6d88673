/*
 * Drives the host control screen for a box. It loads the box's queued games and shows them in a
 * drag-sortable list, with footer rows for adding a game and for ending the party. Reorder,
 * delete, play, pause, volume, shake and party-state changes go to the server through BoxAPI.
 * After a successful play, pause, reorder or delete reply, the shared Box is updated, written to
 * Cache and init rebuilds the screen. A background thread posts a tick every three seconds that
 * recomputes the remaining time, and push messages reach tellObserver, which reloads the box and
 * shows or hides the punishment panel.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.KRequestCode;
import cn.com.dratavia.kpar.api.BoxAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.manager.BoxManager;
import cn.com.dratavia.kpar.model.Box;
import cn.com.dratavia.kpar.model.CurrentGames;
import cn.com.dratavia.kpar.model.Game;
import cn.com.dratavia.kpar.model.GameView;
import cn.com.dratavia.kpar.model.GroupInfo;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.KparMessage;
import cn.com.dratavia.kpar.model.Music;
import cn.com.dratavia.kpar.model.MusicMessage;
import cn.com.dratavia.kpar.model.Punish;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.push.utils.BoxPushUtils;
import cn.com.dratavia.kpar.push.utils.MessagePushUtils;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.DialogView;
import cn.com.dratavia.kpar.ui.view.SlideView;
import cn.com.dratavia.kpar.utils.CodeUtils;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the slide, click, push and sensor listener. Because getOnClickListener
 * returns this, every row and footer routes its clicks to onClick, which chooses the handler by
 * view id.
 */
public class HostActivity extends BaseActivity implements
		SlideView.OnSlideListener, View.OnClickListener, PushObserver,
		SensorEventListener {

	@ViewInject(R.id.lv)
	private DragSortListView lv;

	@ViewInject(R.id.loadingView)
	private View loadingView;

	@ViewInject(R.id.titleTv)
	private TextView titleTv;

	@ViewInject(R.id.kgeBt)
	private Button kgeBt;

	@ViewInject(R.id.punishTv)
	private TextView punishTv;

	@ViewInject(R.id.punishIv)
	private ImageView punishIv;

	@ViewInject(R.id.containerRl)
	private RelativeLayout containerRl;

	@ViewInject(R.id.chengfaRl)
	private RelativeLayout chengfaRl;

	@ViewInject(R.id.volumnRl)
	private RelativeLayout volumnRl;

	@ViewInject(R.id.hostRl)
	private RelativeLayout hostRl;

	@ViewInject(R.id.punishInfoRl)
	private RelativeLayout punishInfoRl;

	@ViewInject(R.id.groupLl)
	private LinearLayout groupLl;

	@ViewInject(R.id.scanRl)
	private RelativeLayout scanRl;

	@ViewInject(R.id.punishShadowView)
	private View punishShadowView;

	@ViewInject(R.id.dialogView)
	private View dialogView;
	@ViewInject(R.id.timeTv)
	private TextView timeTv;

	/**
	 * Sum of getGtime over the selected games, rebuilt by getGames. The timer subtracts elapsed
	 * minutes from it, so it is treated as minutes.
	 */
	private int totalTime;

	/**
	 * Position badge in the add footer. It shows the next free slot, which is the game count plus
	 * one.
	 */
	private TextView addPositionTv;

	private GameAdapter adapter;

	private DragSortController mController;

	/**
	 * Row models rebuilt in place by getGames. The adapter, the drag view getter, onDrop and
	 * collapse all index into it by position, so it must stay aligned with the box's game list.
	 */
	private List<GameView> gameViews;

	/**
	 * Current box snapshot. It is replaced from Cache on push messages and set to null after the
	 * party closes, so every reader checks for null.
	 */
	private Box box;

	private User me;

	/**
	 * Time of the last scroll event. The timer does not auto-scroll to the playing game until
	 * three seconds have passed since then.
	 */
	private long lastOpreateTime;

	/**
	 * Keeps the timer thread looping and is cleared in onDestroy. startRestTime checks it, so
	 * repeated init calls do not start a second thread.
	 */
	private boolean isTimeRun;

	/**
	 * Created once and reused by every timer tick.
	 */
	private Runnable mainThreadRunnable;

	private int pauseGameH;

	private int endGameH;

	private int pointViewH;

	/**
	 * Set by the back button so finishAnim plays the bottom-out transition. goToEntertainment
	 * clears it so that its finish does not.
	 */
	private boolean isFinishAnim;

	/**
	 * Set once the handoff to the entertainment screen starts. It guards goToEntertainment,
	 * clickKGe and the state-2 push branch so the handoff runs once, and a failed clickKGe request
	 * resets it.
	 */
	private boolean isKGe;

	/**
	 * Non-null only while the shake listener is registered. finishSensor nulls both this and the
	 * vibrator, and initSensor uses that as its test for whether the listener is registered.
	 */
	private SensorManager mSensorManager;

	private Vibrator vibrator;

	/**
	 * Shake threshold on the magnitude of the x or y acceleration, in the sensor's m/s² units.
	 */
	private int accelerometer = 13;

	/**
	 * Dialog currently bound to the shared dialogView. It is replaced each time a confirmation is
	 * shown and is used to hide that dialog on back or on unbinding.
	 */
	private DialogView dv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.host_act);
		// Without a cached user the screen finishes before any listener, footer or adapter is set
		// up.
		if ((me = Cache.getMe()) == null) {
			finish();
		} else {
			// Subscribes to the two push topics that tellObserver handles; onDestroy removes the
			// same pair.
			PushSubject.getInstance().addObserver(this, "kpar",
					"music_order");
			initHight();
			// Footers are added before setAdapter, which older Android versions require.
			addAddView();
			addEndView();
			// Lets the list find the SlideView for a row position. Any lookup failure, such as a
			// footer position beyond gameViews, yields null.
			lv.setViewGetter(new DragSortListView.ViewGetter() {

				@Override
				public SlideView getSlideView(int position) {
					SlideView view = null;
					try {
						view = gameViews.get(position).slideView;
					} catch (Exception e) {
					}
					return view;
				}
			});
			// The controller both draws the floating row and handles touches, so it is installed
			// as the float manager and as the touch listener.
			mController = buildController(lv);
			lv.setFloatViewManager(mController);
			lv.setOnTouchListener(mController);
			lv.setDragEnabled(true);
			lv.setDropListener(onDrop);
			// Any scroll counts as user activity and pauses the timer's auto-scroll for three
			// seconds.
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					updateLastOpreateTime();
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					updateLastOpreateTime();
				}

			});
			adapter = new GameAdapter();
			lv.setAdapter(adapter);
			// Starts from the cached box, then asks the server for the current list. onResume also
			// runs init each time the screen returns.
			box = Cache.getBox();
			getGameList();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// init uses only the in-memory box, so this refresh makes no server call.
		init();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Shake detection stays off while the screen is not visible; init re-registers it on
		// resume if the screen is still eligible.
		finishSensor();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the timer thread's loop once its current sleep finishes.
		isTimeRun = false;
		PushSubject.getInstance().removeObserver(this, "kpar",
				"music_order");
	}

	private void getGameList() {
		// Merges the server's current games into box through BoxManager.setGameList. On code -300
		// or -3, if a box is cached, it calls BoxPushUtils.logout. init runs on every reply, so
		// the screen reflects whatever box now holds.
		new BoxAPI().gameList(new ModelCallBack<CurrentGames>() {

			@Override
			public void callBack(int code, String desc, CurrentGames t) {
				if (isOk(code)) {
					box = BoxManager.setGameList(box, t);
				} else {
					if (code == -300 || code == -3) {
						Box box = Cache.getBox();
						if (box != null) {
							BoxPushUtils.logout();
						}
					}
				}
				init();
			}
		});
	}

	private void initHight() {
		endGameH = getIntDimension(R.dimen.d239);
		pauseGameH = getIntDimension(R.dimen.d290);
		pointViewH = getIntDimension(R.dimen.d29);
	}

	/**
	 * Builds the add-game footer. A click on its topView reaches onClick, which calls clickAdd.
	 */
	private void addAddView() {
		View addView = inflate(R.layout.row_kongchang_add);
		addPositionTv = (TextView) addView.findViewById(R.id.positionTv);
		int size = CollectionUtils.size(gameViews);
		setText(addPositionTv, size + 1);
		BackgroudUtils.setColorCircleView(addPositionTv, "#29a5e0");
		View topView = addView.findViewById(R.id.topView);
		topView.setOnClickListener(getOnClickListener());
		// The footer is added as not selectable, so taps reach only its inner click listener.
		lv.addFooterView(addView, null, false);
	}

	private void addEndView() {
		View endView = inflate(R.layout.row_kongchang_end_par);
		endView.findViewById(R.id.endParLl).setOnClickListener(
				getOnClickListener());
		lv.addFooterView(endView, null, false);

	}

	/**
	 * Central refresh. It reads the binding, the box state and the visibility of the punishment
	 * panel to choose the widgets, the sensor registration and the rows.
	 */
	private void init() {
		boolean isBand = BoxManager.isBand(box);
		setViewVisible(kgeBt, isBand);
		setViewVisible(scanRl, !isBand);
		// The title is the room name only when the box is bound and the name is non-blank;
		// otherwise a fixed default is shown.
		setText(titleTv,
				isBand ? (TextUtils.isNotBlank(box.getRoomName()) ? box
						.getRoomName() : "控场") : "控场");
		// When unbound, the volume panel and any open dialog are closed.
		if (!isBand) {
			viewHidden(volumnRl);
			if (dialogView.getVisibility() == View.VISIBLE && dv != null) {
				dv.hidden();
			}
		}
		// State 2 hands off to the entertainment screen and skips the rest of the refresh.
		if (isBand && box.getState() == 2) {
			goToEntertainment();
		} else {
			// Shake is armed only in state 1 while the punishment panel is gone; every other case
			// unregisters it.
			if (isBand && box.getState() == 1
					&& chengfaRl.getVisibility() == View.GONE) {
				initSensor();
			} else {
				finishSensor();
			}
			getGames();
			startRestTime();
		}
	}

	/**
	 * Rebuilds the row models from the box's game list, tags each with a row type and sums the
	 * durations. With no games, the list stays empty and totalTime stays zero.
	 */
	private void getGames() {
		if (gameViews == null) {
			gameViews = new ArrayList<GameView>();
		} else {
			gameViews.clear();
		}
		totalTime = 0;
		List<Game> selectedGames = getSelectedGames();
		if (CollectionUtils.isNotBlank(selectedGames)) {
			for (int i = 0; i < selectedGames.size(); i++) {
				Game game = selectedGames.get(i);
				// 3: playing, 4: paused, 5: other games
				int viewType;
				// A game matching both ids gets type 3, because the played id is tested first.
				if (game.getId().equals(getPlayedId())) {
					viewType = 3;
				} else if (game.getId().equals(getPausedId())) {
					viewType = 4;
				} else {
					viewType = 5;
				}
				GameView gv = new GameView(viewType);
				gv.game = game;
				totalTime = totalTime + game.getGtime();
				gameViews.add(gv);
			}
		}
		// For example, three games put 4 on the add footer's badge.
		setText(addPositionTv, CollectionUtils.size(selectedGames) + 1);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private List<Game> getSelectedGames() {
		return box == null ? null : box.getGameList();
	}

	/**
	 * Compared directly with currentTimeMillis by the timer. With no box it returns 0, so the
	 * timer treats the party as already started.
	 */
	protected long getStartTime() {
		return box == null ? 0 : box.getCtime();
	}

	protected void updateLastOpreateTime() {
		lastOpreateTime = System.currentTimeMillis();
	}

	/**
	 * Starts one background thread that posts the tick runnable to the UI thread every three
	 * seconds until isTimeRun goes false.
	 */
	private void startRestTime() {
		if (!isTimeRun) {
			isTimeRun = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					while (isTimeRun) {
						runOnUiThread(getMainThreadRunnable());
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Lazily builds the tick runnable. It only reads fields, so one instance serves every post.
	 */
	private Runnable getMainThreadRunnable() {
		if (mainThreadRunnable == null) {
			mainThreadRunnable = new Runnable() {

				@Override
				public void run() {
					long now = System.currentTimeMillis();
					long startTime = getStartTime();
					// Before the start time, the label shows a not-started text in dark grey.
					if (now < startTime) {
						setText(timeTv, "未开始");
						timeTv.setTextColor(Color.parseColor("#393939"));
					} else {
						// Elapsed milliseconds become whole minutes before the subtraction. With
						// totalTime 90 and 25.5 minutes elapsed, restTime is 90 - 25 = 65, shown
						// by getTimeStr. A value of 30 or less turns red, and 0 or below shows
						// zero minutes.
						int restTime = (int) (totalTime - (now - startTime)
								/ (1000 * 60));
						if (restTime <= 0) {
							setText(timeTv, "0分钟");
							timeTv.setTextColor(Color.parseColor("#ff0000"));
						} else if (restTime <= 30) {
							setText(timeTv, restTime + "分钟");
							timeTv.setTextColor(Color.parseColor("#ff0000"));
						} else {
							setText(timeTv, getTimeStr(restTime));
							timeTv.setTextColor(Color.parseColor("#393939"));
						}
					}
					// After three idle seconds, selects the playing game's row so the list scrolls
					// to it. The loop does not break, so the last matching index wins.
					if (box != null && lv != null
							&& (now - lastOpreateTime) > 3000) {
						List<Game> gameList = getSelectedGames();
						if (CollectionUtils.isNotBlank(gameList)) {
							int index = -1;
							for (int i = 0; i < gameList.size(); i++) {
								Game game = gameList.get(i);
								if (game != null
										&& game.getId()
												.equals(getPlayedId())) {
									index = i;
								}
							}
							if (index >= 0) {
								lv.setSelection(index);
							}
						}
					}
				}
			};
		}
		return mainThreadRunnable;

	}

	/**
	 * Returns an empty string when there is no box. Callers call game.getId().equals on the
	 * result, which is false for a null argument.
	 */
	protected String getPlayedId() {
		return box == null ? "" : box.getNowPlay();
	}

	private String getPausedId() {
		return box == null ? "" : box.getNowPause();
	}

	/**
	 * Registers the accelerometer once. A non-null manager and vibrator mean the listener is
	 * already registered.
	 */
	private void initSensor() {
		if (mSensorManager == null || vibrator == null) {
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			mSensorManager.registerListener(this,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	private void finishSensor() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mSensorManager = null;
			vibrator = null;
		}
	}

	/**
	 * Drag starts from the drag_handle view, and removal goes through click_remove. Init mode 2 is
	 * ON_LONG_PRESS and remove mode 0 is CLICK_REMOVE in DragSortController.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(true);
		controller.setSortEnabled(true);
		controller.setDragInitMode(2);
		controller.setRemoveMode(0);
		return controller;
	}

	/**
	 * Reorders the box's game list locally and uploads the new id order. Only on success is the
	 * box cached and the screen rebuilt. Drops onto the same position, or drops while a request is
	 * in flight, are ignored.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(final int from, int to) {
			if (from != to && loadingView.getVisibility() != View.VISIBLE) {
				viewShow(loadingView);
				// from and to are game-row positions, which match indices in both gameViews and
				// the box's list because getGames builds one from the other. Moving from 0 to 2 in
				// [A, B, C] gives [B, C, A].
				GameView gameView = gameViews.get(from);
				final List<Game> games = getSelectedGames();
				if (games != null) {
					games.remove(from);
					games.add(to, gameView.game);
					String gameIds = getGameIds(games);
					new BoxAPI().uploadGame(gameIds,
							new ModelCallBack<String>() {

								@Override
								public void callBack(int code, String desc,
										String t) {
									if (isOk(code)) {
										if (box != null) {
											box.setGameList(games);
											Cache.cacheBox(box);
										}
										init();
									}
									viewHidden(loadingView);
								}
							});
				}
			}
		}
	};

	/**
	 * Splits minutes into hours and remainder: 125 gives 2 hours and 5 minutes. Values under 60
	 * show minutes only.
	 */
	private String getTimeStr(int time) {
		String str;
		if (time >= 60) {
			int minute = time % 60;
			int hour = (time - minute) / 60;
			str = hour + "小时" + minute + "分";
		} else {
			str = time + "分";
		}
		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == KRequestCode.CAPTURE) {
			String qrcode = data.getStringExtra("qrcode");
			if (qrcode == null || !qrcode.startsWith(CodeUtils.userScanPrex)) {
				return;
			}
			String subCode = qrcode.substring(CodeUtils.userScanPrex.length());
			final String[] codes = CodeUtils.recode(subCode).split("%");
			if (codes.length < 6) {
				return;
			}
			final String opencode = codes[1];
			final String erpcode = codes[3];
			final String roomName = codes[5];
			viewShow(loadingView);
			new BoxAPI().bindingBox(opencode, erpcode, roomName,
					new ModelCallBack<GroupInfo>() {

						@Override
						public void callBack(int code, String desc,
								GroupInfo groupInfo) {
							// On success a box is created if needed, filled in and cached. A local
							// group message with content type -10 is then handed to
							// MessagePushUtils, and the game list and selected music list are
							// fetched. On failure, desc is shown.
							if (code == 0) {
								if (box == null) {
									box = new Box();
								}
								box.setErpcode(erpcode);
								box.setOpencode(opencode);
								box.setGroupId(groupInfo.getGroupId());
								box.setRoomName(roomName);
								Cache.cacheBox(box);
								toast("绑定成功");
								ImMessage message = new ImMessage();
								message.setContentType(-10);
								message.setCreateTime(System
										.currentTimeMillis());
								message.setGroup(true);
								message.setContent("绑定盒子成功");
								message.setUser(Cache.getMe());
								message.setMeId(Cache.getMeId());
								message.setGroupId(box.getGroupId());
								MessagePushUtils.handleMessage(message);
								// The reply to this request runs init with the newly cached box.
								getGameList();
								new BoxAPI()
										.selectedList(new ModelListCallBack<Music>() {

											@Override
											public void callBack(int code,
													String desc,
													List<Music> list) {
												Cache.cacheBoxSelectedList(list);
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

	/**
	 * Adapts gameViews to rows. The footers are separate list views, so getCount covers game rows
	 * only.
	 */
	private class GameAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CollectionUtils.size(gameViews);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Types 1 and 2 map to the footer layouts. Types 3 and 4 share one layout whose button
		 * icon depends on the type, type 5 gets the other game layout, and any other type gets the
		 * null row.
		 */
		private int getLayout(GameView game) {
			int layout;
			switch (game.type) {
			case 1:
				layout = R.layout.row_kongchang_end_par;
				break;
			case 2:
				layout = R.layout.row_kongchang_add;
				break;
			case 3:
			case 4:
				layout = R.layout.row_kongchang_pause_game_old;
				break;
			case 5:
				layout = R.layout.row_kongchang_play_game_old;
				break;
			default:
				layout = R.layout.row_null;
				break;
			}
			return layout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHandler vh;
			GameView game = gameViews.get(position);

			int layout = getLayout(game);
			// Game rows are always inflated fresh, because their SlideView and GameView links are
			// rebound for each position. Other layouts reuse convertView only when its tag_second
			// layout id matches.
			if (layout != R.layout.row_kongchang_play_game_old
					&& layout != R.layout.row_kongchang_pause_game_old
					&& convertView != null
					&& convertView.getTag(R.id.tag_first) != null
					&& (Integer) convertView.getTag(R.id.tag_second) == layout) {
				vh = (ViewHandler) convertView.getTag(R.id.tag_first);
			} else {
				convertView = inflate(layout);
				switch (layout) {
				case R.layout.row_kongchang_play_game_old:
					vh = createPlayGame(position, convertView);
					break;
				case R.layout.row_kongchang_pause_game_old:
					vh = createPauseGame(position, convertView);
					break;
				case R.layout.row_kongchang_add:
					vh = createAdd(convertView);
					break;
				case R.layout.row_kongchang_end_par:
					vh = createEndPar(convertView);
					break;
				case R.layout.row_null:
				default:
					// createNull returns null, so unknown types get a bare row and the badge step
					// below is skipped.
					vh = createNull(convertView);
					break;
				}
				convertView.setTag(R.id.tag_first, vh);
				convertView.setTag(R.id.tag_second, layout);
			}
			if (vh != null && vh.positionTv != null) {
				BackgroudUtils.setColorCircleView(vh.positionTv, "#29a5e0");
				setText(vh.positionTv, position + 1);
			}
			switch (layout) {
			case R.layout.row_kongchang_add:
				showAddView(vh);
				break;
			case R.layout.row_kongchang_end_par:
				showEndParView(vh);
				break;
			case R.layout.row_kongchang_pause_game_old:
				showPauseGameView(vh, position, game);
				break;
			case R.layout.row_kongchang_play_game_old:
				showPlayGameView(vh, position, game);
				break;
			case R.layout.row_null:
			default:
				break;
			}
			// Every row takes the drag_handle id, so the controller's handle lookup matches the
			// row view itself.
			convertView.setId(R.id.drag_handle);
			return convertView;
		}

		private void showEndParView(ViewHandler vh) {
			vh.endParLl.setOnClickListener(getOnClickListener());
		}

		private void showAddView(ViewHandler vh) {
			vh.topView.setOnClickListener(getOnClickListener());
		}

		/**
		 * Binds a type-5 row. Its SlideView gets fresh slide content and this activity as slide
		 * listener, and the GameView keeps the slide and row views for the drag view getter and
		 * for collapse.
		 */
		private void showPlayGameView(ViewHandler vh, final int position,
				GameView gameView) {
			viewShow(vh.convertView);
			SlideView slideView = (SlideView) vh.topView;
			slideView.setTag(position);
			slideView.setContentView(inflate(R.layout.row_kongchang_play_game_slide));
			slideView.setOnSlideListener((SlideView.OnSlideListener) getThisActivity());
			gameView.slideView = slideView;
			gameView.convertView = vh.convertView;
			final Game game = gameView.game;
			TextView nameTv = findTextViewById(slideView, R.id.nameTv);
			setText(nameTv, game.getName());
			TextView timeTv = findTextViewById(slideView, R.id.timeTv);
			setText(timeTv, game.getGtime() + "分钟");
			TextView infoTv = findTextViewById(slideView, R.id.infoTv);
			setText(infoTv, game.getInfo());
			Button deleteBt = findButtonById(slideView, R.id.holder);
			TextView positionTv = findTextViewById(slideView, R.id.positionTv);
			setText(positionTv, position + 1);
			BackgroudUtils.setColorCircleView(positionTv, "#29a5e0");
			// The delete button reads its GameView from the tag. The position captured here is the
			// index that deleteCell later uses to collapse the row.
			deleteBt.setTag(gameView);
			deleteBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteCell(position, (GameView) v.getTag());
				}
			});
			// The play button carries the Game, so clickStartGame can name it in the switch
			// dialog.
			ImageButton playIb = findImageButtonById(slideView, R.id.playIb);
			playIb.setTag(game);
			playIb.setOnClickListener(getOnClickListener());
			ImageButton gameImageIb = findImageButtonById(slideView,
					R.id.gameImageIb);
			// The image button appears only when the game has an info url.
			if (TextUtils.isEmpty(game.getInfoUrl())) {
				viewHidden(gameImageIb);
			} else {
				viewShow(gameImageIb);
				gameImageIb.setTag(game);
				gameImageIb.setOnClickListener(getOnClickListener());
			}
		}

		/**
		 * Binds rows of types 3 and 4. The toggle shows the pause icon for the playing game and
		 * the play icon for the paused one, and it carries the GameView so clickGameOperate can
		 * read its type.
		 */
		private void showPauseGameView(ViewHandler vh, final int position,
				GameView gameView) {
			viewShow(vh.convertView);
			SlideView slideView = (SlideView) vh.topView;
			slideView.setTag(position);
			slideView.setContentView(inflate(R.layout.row_kongchang_pause_game_slide));
			slideView.setOnSlideListener((SlideView.OnSlideListener) getThisActivity());
			gameView.slideView = slideView;
			gameView.convertView = vh.convertView;
			final Game game = gameView.game;
			TextView nameTv = findTextViewById(slideView, R.id.nameTv);
			setText(nameTv, game.getName());
			TextView timeTv = findTextViewById(slideView, R.id.timeTv);
			setText(timeTv, game.getGtime() + "分钟");
			TextView infoTv = findTextViewById(slideView, R.id.infoTv);
			setText(infoTv, game.getInfo());
			Button deleteBt = findButtonById(slideView, R.id.holder);
			TextView positionTv = findTextViewById(slideView, R.id.positionTv);
			setText(positionTv, position + 1);
			deleteBt.setTag(gameView);
			deleteBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteCell(position, (GameView) v.getTag());
				}
			});
			ImageButton pauseIb = findImageButtonById(slideView, R.id.pauseIb);
			pauseIb.setBackgroundResource(gameView.type == 3 ? R.drawable.icon_host_pause
					: R.drawable.icon_host_play);
			pauseIb.setTag(gameView);
			pauseIb.setOnClickListener(getOnClickListener());
			ImageButton gameImageIb = findImageButtonById(slideView,
					R.id.gameImageIb);
			if (TextUtils.isEmpty(game.getInfoUrl())) {
				viewHidden(gameImageIb);
			} else {
				viewShow(gameImageIb);
				gameImageIb.setTag(game);
				gameImageIb.setOnClickListener(getOnClickListener());
			}
		}

		private ViewHandler createPlayGame(int position, View convertView) {
			ViewHandler vh = new ViewHandler();
			vh.topView = convertView.findViewById(R.id.topView);
			vh.convertView = convertView;
			return vh;
		}

		private ViewHandler createPauseGame(int position, View convertView) {
			ViewHandler vh = new ViewHandler();
			vh.topView = convertView.findViewById(R.id.topView);
			vh.convertView = convertView;
			return vh;
		}

		/**
		 * Holds the badge and topView for a type-2 row.
		 */
		private ViewHandler createAdd(View convertView) {
			ViewHandler vh = new ViewHandler();
			vh.positionTv = findTextViewById(convertView, R.id.positionTv);
			vh.topView = convertView.findViewById(R.id.topView);
			return vh;
		}

		private ViewHandler createNull(View convertView) {
			return null;
		}

		private ViewHandler createEndPar(View convertView) {
			ViewHandler vh = new ViewHandler();
			vh.endParLl = findLinearLayoutById(convertView, R.id.endParLl);
			return vh;
		}

		@Override
		public Context getContext() {
			return getThisActivity();
		}

		/**
		 * Caches the views each layout needs; fields a layout does not use stay null.
		 */
		class ViewHandler {

			public TextView positionTv;

			public LinearLayout endParLl;

			public View convertView;

			public View topView;
		}

	}

	/**
	 * Opens the capture screen unless a request is in flight.
	 */
	@OnClick(R.id.scanRl)
	private void clickScan(View v) {
		if (loadingView.getVisibility() != View.VISIBLE) {
			getIntents().captureAct();
		}
	}

	/**
	 * Marks this finish as coming from the back button so finishAnim plays the bottom-out
	 * transition.
	 */
	@OnClick(R.id.backIv)
	private void clickBack(View v) {
		isFinishAnim = true;
		finish();
	}

	@Override
	protected void finishAnim() {
		if (isFinishAnim) {
			getIntents().actBottomOut();
		}
	}

	/**
	 * Builds the id payload from the list's toString, so ids 7 and 9 give "[7, 9]". Null games are
	 * skipped, and an empty or null list gives null.
	 */
	private String getGameIds(List<Game> list) {
		String ids = null;
		if (!CollectionUtils.isEmpty(list)) {
			ArrayList<String> idList = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				Game game = list.get(i);
				if (game != null) {
					idList.add(game.getId());
				}
			}
			if (CollectionUtils.isNotBlank(idList)) {
				ids = idList.toString();
			}
		}
		return ids;
	}

	/**
	 * Removes the game locally and uploads the remaining ids. On success the row collapses, and
	 * the animation's end stores the box and rebuilds the screen. On failure the game goes back to
	 * its old index. Calls made while a request is in flight are ignored.
	 */
	private void deleteCell(final int index, final GameView gameView) {
		if (loadingView.getVisibility() != View.VISIBLE) {
			viewShow(loadingView);
			final List<Game> games = getSelectedGames();
			// The old index is recorded before removal so a failed upload can restore the original
			// order.
			final int removedAt = games == null ? -1 : games.indexOf(gameView.game);
			if (games != null) {
				games.remove(gameView.game);
			}
			String gameIds = getGameIds(games);
			new BoxAPI().uploadGame(gameIds, new ModelCallBack<String>() {

				@Override
				public void callBack(int code, String desc, String t) {
					if (isOk(code)) {
						Animation.AnimationListener al = new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								box.setGameList(games);
								Cache.cacheBox(box);
								init();
							}
						};
						// index is the row position bound in getView and is used to find the row
						// view in gameViews.
						collapse(index, al);
					} else if (removedAt >= 0) {
						games.add(removedAt, gameView.game);
					}
					viewHidden(loadingView);
				}
			});
		}
	}

	public View.OnClickListener getOnClickListener() {
		return this;
	}

	/**
	 * Collapse duration in milliseconds.
	 */
	static final int ANIMATION_DURATION = 200;

	/**
	 * Shrinks the row from its measured height to zero by rewriting its layout height on each
	 * frame. With 200 ms and a 100 px row, the halfway frame leaves 50 px.
	 */
	private void collapse(int index, Animation.AnimationListener al) {
		final View v = gameViews.get(index).convertView;
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// The final frame hides the view rather than leaving it at zero height.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(ANIMATION_DURATION);
		v.startAnimation(anim);
	}

	/**
	 * Row that was last slid open. onSlide shrinks it whenever another row slides.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	/**
	 * Any slide on a different row shrinks the previously open one, and status 2 records the
	 * sliding row as the open one.
	 */
	@Override
	public void onSlide(View view, int status) {
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	/**
	 * Single router for rows and footers, chosen by view id; the add footer's topView leads to
	 * clickAdd.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playIb:
			clickStartGame(v);
			break;
		case R.id.topView:
			clickAdd();
			break;
		case R.id.endParLl:
			clickEndPar();
			break;
		case R.id.pauseIb:
			clickGameOperate(v);
			break;
		case R.id.gameImageIb:
			clickGameImage(v);
			break;
		default:
			break;
		}

	}

	/**
	 * Splits the info url on commas and maps each non-blank piece through selectMusicPic. It opens
	 * the image pager at the first picture; with no usable piece, it shows a toast instead.
	 */
	private void clickGameImage(View v) {
		Game game = (Game) v.getTag();
		String infoUrl = game.getInfoUrl();
		if (!TextUtils.isEmpty(infoUrl)) {
			String[] split = infoUrl.split(",");
			ArrayList<String> pics = new ArrayList<String>();
			for (String pic : split) {
				if (TextUtils.isNotBlank(pic)) {
					pics.add(KApplication.getInstance().selectMusicPic(pic));
				}
			}
			if (CollectionUtils.isEmpty(pics)) {
				toast("此游戏没有图片!");
			} else {
				split = new String[pics.size()];
				String[] array = pics.toArray(split);
				getIntents().imagePagerAct(array, 0);
			}
		}else{
			toast("此游戏没有图片!");
		}
	}

	/**
	 * Toggle for rows of types 3 and 4. Type 3 sends gamePause, and on success the box records the
	 * paused id with state 1. Other types start the game, and on success the box records the
	 * playing id with state 0.
	 */
	private void clickGameOperate(View v) {
		final GameView gameView = (GameView) v.getTag();
		final Game game = gameView.game;
		if (loadingView.getVisibility() != View.VISIBLE) {
			final String gameId = game.getId();
			if (gameView.type == 3) {
				viewShow(loadingView);
				new BoxAPI().gamePause(gameId, new ModelCallBack<String>() {

					@Override
					public void callBack(int code, String desc, String t) {
						if (isOk(code)) {
							if (box != null) {
								box.setNowPlay(null);
								box.setNowPause(gameId);
								box.setState(1);
								Cache.cacheBox(box);
							}
							init();
						}
						viewHidden(loadingView);
					}
				});
			} else {
				// Id -100 is not sent to gamePlay; it goes through clickKGe instead.
				if (gameId.equals("-100")) {
					clickKGe(null);
				} else {
					viewShow(loadingView);
					new BoxAPI().gamePlay(game.getId(),
							new ModelCallBack<String>() {

								@Override
								public void callBack(int code, String desc,
										String t) {
									if (isOk(code)) {
										if (box != null) {
											box.setNowPlay(gameId);
											box.setNowPause(null);
											box.setState(0);
											Cache.cacheBox(box);
										}
										init();
									}
									viewHidden(loadingView);
								}
							});
				}
			}
		}
	}

	/**
	 * Asks for confirmation in a dialog before switching games. Blocked while a request or a
	 * dialog is showing.
	 */
	private void clickStartGame(View v) {
		if (loadingView.getVisibility() != View.VISIBLE
				&& dialogView.getVisibility() != View.VISIBLE) {
			final Game game = (Game) v.getTag();
			if (game.getId().equals("-100")) {
				clickKGe(null);
			} else {
				dv = new DialogView(getThisActivity(),
						dialogView);
				dv.setTitle("切换游戏");
				dv.setContent("是否切换到" + game.getName());
				dv.setOnClickOkBt(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dv.hidden();
						viewShow(loadingView);
						new BoxAPI().gamePlay(game.getId(),
								new ModelCallBack<String>() {

									@Override
									public void callBack(int code,
											String desc, String t) {
										if (isOk(code)) {
											if (box != null) {
												box.setNowPlay(game.getId());
												box.setNowPause(null);
												box.setState(0);
												Cache.cacheBox(box);
											}
											init();
										}
										viewHidden(loadingView);
									}
								});

					}
				});
				dv.show();
			}
		}
	}

	/**
	 * After a confirmed closeParty success, BoxManager.delete is called and box is nulled, so init
	 * runs with no box. On failure, desc is shown.
	 */
	private void clickEndPar() {
		if (loadingView.getVisibility() != View.VISIBLE) {
			dv = new DialogView(getThisActivity(),
					dialogView);
			dv.setTitle("提示");
			dv.setContent("确定要结束趴？");
			dv.setOnClickOkBt(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dv.hidden();
					viewShow(loadingView);
					new BoxAPI().closeParty(new ModelCallBack<String>() {

						@Override
						public void callBack(int code, String desc, String t) {
							if (isOk(code)) {
								BoxManager.delete();
								box = null;
								init();
							} else {
								toast(desc);
							}
							viewHidden(loadingView);
						}
					});
				}
			});
			dv.show();
		}
	}

	private void clickAdd() {
		getIntents().gameAct(loadingView);
	}

	@OnClick(R.id.closeIv)
	private void clickClose(View v) {
		finish();
	}

	@OnClick(R.id.groupLl)
	private void clickGroup(View v) {
		if (box != null) {
			getIntents().msgAct(Cache.getMeId(), box.getGroupId(), null,
					loadingView);
		}
	}

	/**
	 * Asks the server for state 1 while the punishment panel is visible. Success stores that
	 * state, and init runs either way. The back key also calls this with a null view.
	 */
	@OnClick(R.id.closePunInIv)
	private void clickClosePunishInfo(View v) {
		if (chengfaRl.getVisibility() == View.VISIBLE) {
			new BoxAPI().changePartyState(1,
					new ModelCallBack<String>() {

						@Override
						public void callBack(int code, String desc, String t) {
							if (code == 0) {
								setState(1);
							} else {
								toast(desc);
							}
							init();
						}
					});
		}
	}

	/**
	 * The binding test reads the old box before box is reloaded from Cache, so the KparMessage
	 * branch acts only if the box was bound before this message arrived. The method always returns
	 * false.
	 */
	@Override
	public boolean tellObserver(Object content) {
		if (content != null) {
			Boolean isBand = BoxManager.isBand(box);
			box = Cache.getBox();
			if (content instanceof ImMessage) {
				ImMessage message = (ImMessage) content;
				// Messages with content type -11 show their text and refresh the screen.
				if (message.getContentType() == -11) {
					toast(message.getContent());
					init();
				}
			} else if (content instanceof KparMessage) {
				KparMessage km = (KparMessage) content;
				if (isBand) {
					// Code 126, in state 1 with the panel gone, shows the pushed punishment and
					// stops shake detection.
					if (km.getCode() == 126) {
						if (box.getState() == 1
								&& chengfaRl.getVisibility() == View.GONE) {
							viewShow(chengfaRl);
							BackgroudUtils.setImageView(punishIv, KApplication
									.getInstance().selectMusicPic(km.getUrl()),
									R.drawable.default_avatar);
							setText(punishTv, km.getInfo());
							finishSensor();
						}
					} else if (km.getCode() == 122) {
						if (box.getState() == 0) {
							viewHidden(chengfaRl);
						} else if (box.getState() == 1
								&& chengfaRl.getVisibility() == View.VISIBLE) {
							viewHidden(chengfaRl);
						} else if (box.getState() == 2
								&& !isKGe) {
							goToEntertainment();
							return false;
						}
						init();
					} else if (km.getCode() == 121
							|| km.getCode() == 123
							|| km.getCode() == 125
							|| km.getCode() == 127) {
						init();
					} else if (km.getCode() == 124) {
						setState(1);
						init();
					}
				}
			} else if (content instanceof MusicMessage) {
				MusicMessage mm = (MusicMessage) content;
				// Music message code 201 refreshes the screen.
				if (mm.getCode() == 201) {
					init();
				}
			}
		}
		return false;
	}

	/**
	 * The empty listener makes the panel clickable, so it consumes taps instead of passing them to
	 * views beneath it.
	 */
	@OnClick(R.id.chengfaRl)
	private void clickChengfaRl(View v) {
	}

	/**
	 * Requests state 2. Success only stores the state locally; the screen switches when a later
	 * init or a code-122 push sees it. Failure resets isKGe and shows desc.
	 */
	@OnClick(R.id.kgeBt)
	private void clickKGe(View v) {

		if (loadingView.getVisibility() != View.VISIBLE && !isKGe) {
			viewShow(loadingView);
			new BoxAPI().changePartyState(2,
					new ModelCallBack<String>() {

						@Override
						public void callBack(int code, String desc, String t) {
							if (isOk(code)) {
								setState(2);
							} else {
								isKGe = false;
								toast(desc);
							}
							viewHidden(loadingView);
						}
					});
		}
	}

	/**
	 * isKGe is set first so later init or push calls do not open the next screen twice, and
	 * isFinishAnim false skips the bottom-out transition.
	 */
	private void goToEntertainment() {
		if (!isKGe) {
			isKGe = true;
			getIntents().entertainmentAct();
			isFinishAnim = false;
			finish();
		}
	}

	protected void setState(int state) {
		if (box != null) {
			box.setState(state);
			Cache.cacheBox(box);
		}
	}

	/**
	 * Server success is code 0.
	 */
	private boolean isOk(int code) {
		return code == 0;
	}

	@OnClick(R.id.volumnOpenIv)
	private void clickVolumnOpen(View v) {
		viewShow(volumnRl);
	}

	@OnClick(R.id.volumnRl)
	private void clickVolumnRl(View v) {
		// Tapping the panel's background closes it.
		viewHidden(volumnRl);
	}

	/**
	 * The empty listener consumes taps inside the inner box so they do not reach volumnRl and
	 * close the panel.
	 */
	@OnClick(R.id.volumnBoxRl)
	private void clickVolumnBox(View v) {
	}

	// volume type 3: microphone, 1: music
	@OnClick(R.id.micAddIv)
	private void clickMicAdd(View v) {
		setVolume(1, 3);
	}

	@OnClick(R.id.micMinusIv)
	private void clickMicMinus(View v) {
		setVolume(-1, 3);
	}

	@OnClick(R.id.musicAddIv)
	private void clickMusicAdd(View v) {
		setVolume(1, 1);
	}

	@OnClick(R.id.musicMinusIv)
	private void clickMusicMinus(View v) {
		setVolume(-1, 1);
	}

	/**
	 * Sends a one-step change: add is +1 or -1, and type picks the channel described above. On
	 * success the toast names the channel and direction; on failure it shows desc.
	 */
	private void setVolume(final int add, final int type) {
		new BoxAPI().volume(add, type, new ModelCallBack<String>() {

			@Override
			public void callBack(int code, String desc, String t) {
				if (code == 0) {
					toast(((type == 1) ? "音乐" : "麦克")
							+ ((add > 0) ? "+1" : "-1"));
				} else {
					toast(desc);
				}
			}
		});
	}

	/**
	 * Back first closes the volume panel, then an open dialog, then the punishment panel. Only
	 * when none of these is showing does the default back handling run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (volumnRl.getVisibility() == View.VISIBLE) {
				viewHidden(volumnRl);
				return true;
			} else if (dialogView.getVisibility() == View.VISIBLE
					&& dv != null) {
				dv.hidden();
				return true;
			} else if (chengfaRl.getVisibility() == View.VISIBLE) {
				clickClosePunishInfo(null);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A shake is any x or y reading whose magnitude exceeds 13, ignored while a request is in
	 * flight. It vibrates for 500 ms, requests a punishment and then unregisters, so one shake
	 * sends one request.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			boolean isShake = Math.abs(values[0]) > accelerometer
					|| Math.abs(values[1]) > accelerometer;
			if (isShake && loadingView.getVisibility() != View.VISIBLE) {
				vibrator.vibrate(500);
				shake();
				finishSensor();
			}
		}
	}

	/**
	 * Success shows the punishment panel with its text and image. Failure shows a toast and
	 * re-arms the sensor so the user can shake again.
	 */
	private void shake() {
		viewShow(loadingView);
		new BoxAPI().shake(new ModelCallBack<Punish>() {

			@Override
			public void callBack(int code, String desc, Punish punish) {
				if (isOk(code)) {
					viewShow(chengfaRl);
					setText(punishTv, punish.getInfo());
					BackgroudUtils.setImageView(punishIv, KApplication
							.getInstance().selectMusicPic(punish.getImgUrl()),
							R.drawable.default_avatar);
				} else {
					toast("获取惩罚失败，请稍候再试");
					initSensor();
				}
				viewHidden(loadingView);
			}
		});
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
