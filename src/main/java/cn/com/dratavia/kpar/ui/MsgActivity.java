/*
 * Runs one chat screen: a one-to-one chat when the intent carries a uid, otherwise a group chat,
 * for the cached user whose id matches me_id. Stored pages from PushUtils and live pushes from
 * tellObserver both land in messages, which is kept sorted by createTime and drawn by MsgAdapter
 * with one layout per content type and side. New outgoing messages are added locally unsent;
 * binding their row makes the adapter call the matching sendMsg method, whose callback stamps
 * server time, sets send or resend state and caches the message. Emoji, hold-to-talk voice, tanmu
 * and qifen panels share the same input bar.
 */
package cn.com.dratavia.kpar.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.KRequestCode;
import cn.com.dratavia.kpar.api.BoxAPI;
import cn.com.dratavia.kpar.api.ImAPI;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.cache.CacheDir;
import cn.com.dratavia.kpar.cache.Db;
import cn.com.dratavia.kpar.message.UnreadMsgUtils;
import cn.com.dratavia.kpar.model.BestTopic;
import cn.com.dratavia.kpar.model.Box;
import cn.com.dratavia.kpar.model.DbMessage;
import cn.com.dratavia.kpar.model.GroupInfo;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.Qifen;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.push.utils.MessagePushUtils;
import cn.com.dratavia.kpar.push.utils.PushUtils;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.dratavia.kpar.utils.BadgeUtil;
import cn.com.dratavia.kpar.utils.EmojiUtils;
import cn.com.dratavia.kpar.voice.VoicePlayClickListener;
import cn.com.dratavia.kpar.voice.VoiceRecorder;
import cn.com.talvorio.kpar.R;

import com.alibaba.fastjson.JSON;
import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.DateUtils;
import com.bravonix.aframe.core.uitls.ImageUtils;
import com.bravonix.aframe.core.uitls.Md5Utils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.uitls.SDCardUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 聊天界面
 * 
 */
@SuppressLint("NewApi")
public class MsgActivity extends BaseActivity implements View.OnClickListener,
		PushObserver {

	// 当前用户id
	private String meId;

	// 与谁聊天的id
	private String uid;

	// 是否是群
	private boolean isGroup;

	// 群ID
	private String groupId;

	/**
	 * When true, sendText posts the typed text through BoxAPI.sendDanMu instead of adding a chat
	 * message; clickTanmuBt flips it and relabels the input bar to match.
	 */
	private boolean isTanmu;

	// 顶部的标题
	@ViewInject(R.id.titleTv)
	private TextView titleTv;

	/**
	 * Its background is set in onCreate to a group or a user icon, and a click opens group or
	 * partner details through clickInfoIb.
	 */
	@ViewInject(R.id.infoBt)
	private ImageButton infoBt;

	// 消息列表
	@ViewInject(R.id.lv)
	private RefreshListView lv;

	// 输入框
	@ViewInject(R.id.contentEt)
	private EditText contentEt;

	// 发送按钮
	@ViewInject(R.id.sendIb)
	private Button sendIb;

	// 开弹幕按钮-图标
	@ViewInject(R.id.tanmuBtIv)
	private ImageView tanmuBtIv;

	// 开弹幕按钮-说明
	@ViewInject(R.id.tanmuBtTv)
	private TextView tanmuBtTv;

	// 更多项
	@ViewInject(R.id.moreIb)
	private ImageButton moreIb;

	// 更多项
	@ViewInject(R.id.moreLl)
	private LinearLayout moreLl;

	/**
	 * 录音按钮.
	 */
	@ViewInject(R.id.voiceIb)
	private ImageButton voiceIb;

	/**
	 * 录音提示框.
	 */
	@ViewInject(R.id.recordingRl)
	private RelativeLayout recordingRl;
	
	/**
	 * 录音提示文字.
	 */
	@ViewInject(R.id.recordingHintTv)
	private TextView recordingHintTv;

	/**
	 * 语音按住像素. touchY小于它将取消发送
	 */
	private int touchCancleDistence = -30;

	// 切换文字输入
	@ViewInject(R.id.keyboradIb)
	private ImageButton keyboradIb;
	
	// 表情面板
	@ViewInject(R.id.emojiLl)
	private LinearLayout emojiLl;
	
	/**
	 * Pager of qifen items; it gets a QifenAdapter only when isCurrent holds.
	 */
	@ViewInject(R.id.vp)
	private ViewPager vp;
	
	/**
	 * Holds one dot per emoji page; initEmoji creates the dots and the page listener recolors
	 * them.
	 */
	@ViewInject(R.id.facePointsLl)
	private LinearLayout facePointsLl;

	@ViewInject(R.id.foodIb)
	private ImageButton foodIb;

	// 标签按钮
	@ViewInject(R.id.natureIb)
	private ImageButton natureIb;

	// 标签按钮
	@ViewInject(R.id.peopleIb)
	private ImageButton peopleIb;

	// 标签按钮
	@ViewInject(R.id.activityIb)
	private ImageButton activityIb;

	// 标签按钮
	@ViewInject(R.id.celebrationIb)
	private ImageButton celebrationIb;

	// 标签按钮
	@ViewInject(R.id.travelIb)
	private ImageButton travelIb;

	// 标签按钮
	@ViewInject(R.id.objectIb)
	private ImageButton objectIb;

	/**
	 * Passed to the detail-screen intents when an avatar or the info button is clicked.
	 */
	@ViewInject(R.id.loadingView)
	private View loadingView;

	/**
	 * Shown by setTitleTv only for group chats once groupInfo is known, and hidden for one-to-one
	 * chats.
	 */
	@ViewInject(R.id.createPartyRl)
	private RelativeLayout createPartyRl;

	/**
	 * Hidden for good by setCurrent when this chat is not the current box group; the back key, the
	 * more button and a qifen item click also hide it.
	 */
	@ViewInject(R.id.qifenView)
	private View qifenView;

	/**
	 * Container into which initEmoji adds the emoji ViewPager built in code.
	 */
	@ViewInject(R.id.faceLl)
	private LinearLayout faceLl;

	@ViewInject(R.id.faceGroupPressIv)
	private ImageView faceGroupPressIv;

	// “按住说话”按钮
	@ViewInject(R.id.voiceTouchTv)
	private TextView voiceTouchTv;

	/**
	 * Current frame of the recording animation, set from micImages by micImageHandler.
	 */
	@ViewInject(R.id.micImageIv)
	private ImageView micImageIv;

	/**
	 * Conversation rows sorted ascending by createTime, so index 0 is the oldest. Null until the
	 * first message arrives, and set back to null by clearMessage.
	 */
	private List<ImMessage> messages;

	/**
	 * The cached signed-in user; right-side rows take its avatar and it is the sender of every
	 * message built on this screen.
	 */
	private User me;

	/**
	 * Chat partner for one-to-one chats, from Cache or from UserAPI; stays null in group chats.
	 */
	private User user;

	/**
	 * Group details from Cache or ImAPI; its group id is the send target for group messages and
	 * its uid decides who may create a party.
	 */
	private GroupInfo groupInfo;

	/**
	 * 判断是否有更多.
	 */
	private boolean hasMore;

	// 适配器
	private MsgAdapter adapter;

	// 拍照保存的文件
	private File cameraFile;

	// 拍照
	public static final int REQUEST_CODE_CAMERA = 0;

	// 从本地取相片
	public static final int REQUEST_CODE_LOCAL = 1;

	/**
	 * Last finger Y on the talk button, relative to that view and reset to 0 on each press; below
	 * touchCancleDistence the clip is discarded when recording stops.
	 */
	private float touchY;

	/**
	 * Recording limit in seconds; the countdown hint starts ten seconds before it, and
	 * micImageHandler stops the recording when the elapsed time reaches it.
	 */
	private static final int recordMaxTime = 60;

	/**
	 * Rows per emoji page; with ROW this gives 4 * 8 = 32 icons per page.
	 */
	private static final int LINE = 4;

	/**
	 * Columns per emoji page, also used to space the icons evenly across the screen width.
	 */
	private static final int ROW = 8;

	/**
	 * Receives progress from VoiceRecorder on the main thread: what picks the animation frame and
	 * arg1 carries the seconds recorded so far.
	 */
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what must stay within 0..6, the indexes of the seven frames in micImages.
			micImageIv.setImageResource(micImages[msg.what]);

			// 已录音时间由arg1传入
			int nowTime = msg.arg1;

			// 倒计时提示
			if (nowTime >= (recordMaxTime - 10)) {

				// 如果还处于正常录取状态,刷新时间
				if (touchY >= touchCancleDistence) {
					// Example: at 52 seconds the hint shows 8 seconds left. The text is kept in
					// voiceRecordNoticeText so ACTION_MOVE keeps the countdown instead of the
					// normal hint; while the finger is in the cancel zone the red cancel hint is
					// left alone.
					voiceRecordNoticeText = "还可以录音"
							+ (recordMaxTime - nowTime) + "秒";
					recordingHintTv.setText(voiceRecordNoticeText);
					recordingHintTv.setBackgroundColor(Color.TRANSPARENT);
				}

				// 超过指定的时间被停止
				if (nowTime == recordMaxTime) {
					// Stopping at the limit goes through the same path as lifting the finger, so
					// the clip is sent unless the finger is in the cancel zone.
					voiceStop();
				}
			}
		};
	};

	// 录音提示文字别刷新时还原.
	private String voiceRecordNoticeText;

	/**
	 * Seven animation frames, filled in onCreate before the recorder that drives them is created.
	 */
	private int[] micImages;

	/**
	 * Screen-dim wake lock held only while recording; voiceStop, a failed start and a cancelled
	 * gesture each release it when it is held.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * Posts its progress to micImageHandler and holds the recorded file that voiceStop sends.
	 */
	private VoiceRecorder voiceRecorder;

	private View.OnTouchListener onTouchListener;

	/**
	 * Height in pixels of one qifen row and of each qifen icon.
	 */
	private int d170;

	/**
	 * Width of one qifen icon: the screen width minus two d35 margins, split into four columns.
	 */
	private int qifenWidth;

	/**
	 * Set from the BoxAPI.happyList callback to whatever list that callback returns.
	 */
	private List<Qifen> qifens;

	private QifenAdapter qifenAdapter;

	// 最近使用的情绪
	private List<Integer> emojiPositions;

	
	/**
	 * Turns the drawable id that clickEmoji writes as an img src back into a drawable sized to the
	 * input text.
	 */
	private Html.ImageGetter imageGetter;

	/** 0:人物 1:自然 2:食物 3:庆典 4:活动 5:出游 6:物件 */
	private int tagIndex;

	private List<List<Integer>> emojiPagerList;

	/**
	 * Equal gap before each emoji icon: the screen width left over after ROW icons, split into ROW
	 * + 1 gaps.
	 */
	private float emojiMarginLeft;
	
	/**
	 * Top margin of each emoji row, also used to compute the emoji panel height.
	 */
	private int emojiLLMarginTop;
	
	/**
	 * Side length in pixels of one emoji icon and height of one emoji row.
	 */
	private float d100;
	
	/**
	 * Emoji pager built in code by initEmoji rather than taken from the layout.
	 */
	private ViewPager viewPager;
	
	private EmojiAdapter emojiAdapter;

	// . 0:人物 1:自然 2:食物 3:庆典 4:活动 5:出游 6:物件
	private int[][] ibSrcs = {
			{ R.drawable.icon_face_group_people_press,
					R.drawable.icon_face_group_people_unpress },// 0
			{ R.drawable.icon_face_group_nature_press,
					R.drawable.icon_face_group_nature_unpress },
			{ R.drawable.icon_face_group_food_press,
					R.drawable.icon_face_group_food_unpress },
			{ R.drawable.icon_face_group_celebration_press,
					R.drawable.icon_face_group_celebration_unpress },// 3
			{ R.drawable.icon_face_group_activity_press,
					R.drawable.icon_face_group_activity_unpress },
			{ R.drawable.icon_face_group_travel_press,
					R.drawable.icon_face_group_travel_unpress },
			{ R.drawable.icon_face_group_object_press,
					R.drawable.icon_face_group_object_unpress }// 6
	};
	
	/**
	 * Drawable ids of the emoji panel in panel order; the id itself is what clickEmoji puts into
	 * the text. With 47 entries, page 0 shows indexes 0 to 31 and page 1 shows 32 to 46.
	 */
	private int[] emojis = {			
			R.drawable.emoji_n_2764_fe0f,  
			R.drawable.emoji_n_1f494,  
			R.drawable.emoji_n_1f498,  
			R.drawable.emoji_n_1f48b,
			R.drawable.emoji_n_1f339,  
			R.drawable.emoji_n_1f604,  
			R.drawable.emoji_n_1f60a,  
			R.drawable.emoji_n_1f60d, 
			
			R.drawable.emoji_n_1f618,  
			R.drawable.emoji_n_1f61a,  
			R.drawable.emoji_n_1f61c,  
			R.drawable.emoji_n_1f601,
			R.drawable.emoji_n_1f612,  
			R.drawable.emoji_n_1f602,  
			R.drawable.emoji_n_1f622,  
			R.drawable.emoji_n_1f62d, 
			
			R.drawable.emoji_n_1f631,  
			R.drawable.emoji_n_1f621,  
			R.drawable.emoji_n_1f60e,  
			R.drawable.emoji_n_1f634,
			R.drawable.emoji_n_1f627,  
			R.drawable.emoji_n_1f60f,  
			R.drawable.emoji_n_1f611,  
			R.drawable.emoji_n_1f648, 
			
			R.drawable.emoji_n_1f64a,  
			R.drawable.emoji_n_1f4a2,  
			R.drawable.emoji_n_1f525,  
			R.drawable.emoji_n_1f4a6,
			R.drawable.emoji_n_1f4a4,  
			R.drawable.emoji_n_1f4a8,  
			R.drawable.emoji_n_1f4a5,  
			R.drawable.emoji_n_1f44d, 
			
			R.drawable.emoji_n_1f44e,  
			R.drawable.emoji_n_1f44c,  
			R.drawable.emoji_n_270c,  
			R.drawable.emoji_n_1f44b,
			R.drawable.emoji_n_1f48f,  
			R.drawable.emoji_n_1f491,  
			R.drawable.emoji_n_1f647,  
			R.drawable.emoji_n_1f645, 
			
			R.drawable.emoji_n_1f437,  
			R.drawable.emoji_n_1f436,  
			R.drawable.emoji_n_1f319,  
			R.drawable.emoji_n_2600,
			R.drawable.emoji_n_1f381,  
			R.drawable.emoji_n_1f4a1,  
			R.drawable.emoji_n_1f382,
			};

	/**
	 * Sets up the screen in a fixed order: observer registration, intent extras, identity check,
	 * then panels, base info, recorder, first page of messages, emoji panel, list adapter and
	 * input listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_act);

		// Registered before the identity check, so a screen that finishes at once is still matched
		// by the removal in onDestroy.
		PushSubject.getInstance().addObserver(this, "msg", "join_group",
				"friend", "music_order", "clear_msg");

		// 当前用户id
		meId = getIntent().getStringExtra("me_id");

		// groupId keys message lookup, push filtering and caching for both chat kinds, not only
		// for groups.
		groupId = getIntent().getStringExtra("group_id");

		// 接受某人的聊天信息
		uid = getIntent().getStringExtra("uid");

		// A missing or empty uid means a group chat; every isGroup branch in this class rests on
		// this.
		isGroup = TextUtils.isEmpty(uid);

		// 我的信息
		me = Cache.getMe();

		// 如果为空，或不是我；直接关闭页面
		if (me == null || !me.getUid().equals(meId)) {
			// Nothing else is set up on this path, so the views and fields below stay unset while
			// the screen closes.
			finish();
		} else {

			// 群，个人图标
			infoBt.setBackgroundResource(isGroup ? R.drawable.icon_msg_group
					: R.drawable.icon_msg_user);

			// Runs before initQifen and getQifen, which both check isCurrent again and do nothing
			// for other chats.
			setCurrent();

			// 骑粉
			initQifen();

			getQifen();

			// 获得基本信息
			getBaseInfo();

			// 设置标题
			setTitleTv();

			// 录音图标
			micImages = new int[] { R.drawable.record_animate_01,
					R.drawable.record_animate_02, R.drawable.record_animate_03,
					R.drawable.record_animate_04, R.drawable.record_animate_05,
					R.drawable.record_animate_06, R.drawable.record_animate_07, };

			// 获取电源锁
			wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");

			// 语音记录工具 + 监听
			voiceRecorder = new VoiceRecorder(micImageHandler);
			// Drives hold-to-talk: DOWN starts recording, MOVE tracks the cancel zone, UP stops
			// and sends, and any other action, such as a cancel, discards the clip.
			onTouchListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Without usable external storage the press is refused and false is
						// returned, so this listener does not consume the gesture.
						if (!SDCardUtils.sdCardCanUse()) {
							toast("发送语音需要sdcard支持");
							return false;
						}

						// Any exception while starting rolls back every step already taken:
						// pressed state, wake lock, recorder, hint overlay and button look.
						try {
							v.setPressed(true);
							// Reset so a cancel position left from the previous gesture cannot
							// discard this recording.
							touchY = 0;

							// 与聊天界面的电源锁绑定
							wakeLock.acquire();

							recordingRl.setVisibility(View.VISIBLE);
							recordingHintTv.setText("手指上滑，取消发送");
							recordingHintTv.setBackgroundColor(Color.TRANSPARENT);

							// 开始录音
							voiceRecorder.startRecording(null, "ddddd",
									getApplicationContext());

							// 按住录音按钮.
							voiceTouchTv.setBackgroundResource(R.drawable.bg_msg_input_box_pink);
							voiceTouchTv.setText("松开结束");
							voiceTouchTv.setTextColor(Color.parseColor("#ffffff"));
						} catch (Exception e) {
							e.printStackTrace();
							v.setPressed(false);
							if (wakeLock.isHeld())
								wakeLock.release();
							if (voiceRecorder != null)
								voiceRecorder.discardRecording();
							recordingRl.setVisibility(View.INVISIBLE);
							toast("录音失败，请重试！");

							// 按住录音按钮.
							voiceTouchTv.setBackgroundResource(R.drawable.bg_msg_input_box_white);
							voiceTouchTv.setText("按住说话");
							voiceTouchTv.setTextColor(Color.parseColor("#000000"));
							return false;
						}
						// Consuming DOWN keeps the MOVE and UP events of this gesture coming to
						// this listener.
						return true;
					case MotionEvent.ACTION_UP:
						
						// Stops and sends only while the recorder still reports recording;
						// voiceStop may already have run from micImageHandler at the time limit.
						if(voiceRecorder.isRecording()){
							voiceStop();	
						}
						
						voiceTouchTv.setBackgroundResource(R.drawable.bg_msg_input_box_white);
						voiceTouchTv.setText("按住说话");
						voiceTouchTv.setTextColor(Color.parseColor("#000000"));
						return true;
					case MotionEvent.ACTION_MOVE:

						if (voiceRecorder.isRecording()) {
							// Y is relative to the button, so values below -30 mean the finger has
							// slid more than 30 pixels above its top edge.
							touchY = event.getY();
							// 上划取消录音
							if (touchY < touchCancleDistence) {
								recordingHintTv.setText("松开手指，取消发送");
								recordingHintTv.setBackgroundColor(Color
										.parseColor("#55FF0000"));
								// 未达到使用倒计时显示的地步。正常显示
							} else {
								// 已经在显示倒计时的时候。还是倒计时
								if (voiceRecordNoticeText != null
										&& voiceRecordNoticeText
												.startsWith("还可以录音")) {
									// 继续倒计时
								} else {
									// 正常显示
									voiceRecordNoticeText = "手指上滑，取消发送";
								}
								// Restores the hint after the finger leaves the cancel zone,
								// keeping the countdown text once it has started.
								recordingHintTv.setText(voiceRecordNoticeText);
								recordingHintTv.setBackgroundColor(Color.TRANSPARENT);
							}
						}
						return true;
					default:
						// Covers ACTION_CANCEL and any other action: the recording is thrown away
						// and nothing is sent.
						v.setPressed(false);
						if (wakeLock.isHeld())
							wakeLock.release();
						recordingRl.setVisibility(View.INVISIBLE);
						if (voiceRecorder != null) {
							voiceRecorder.discardRecording();
						}
						voiceTouchTv.setBackgroundResource(R.drawable.bg_msg_input_box_white);
						voiceTouchTv.setText("按住说话");
						voiceTouchTv.setTextColor(Color.parseColor("#000000"));
						return false;
					}
				}
			};

			// 按住说话
			voiceTouchTv.setOnTouchListener(onTouchListener);

			// 初始化数据
			getMessages(0, true);

			initEmoji();

			// The adapter is created after the first page was read into messages, so it shows that
			// page when attached; the earlier getMessages call skipped its own redraw because
			// adapter was still null.
			adapter = new MsgAdapter();
			lv.setAdapter(adapter);
			// Only pull-down refresh is used, to load older pages; pull-up load more stays off.
			lv.setPullLoadEnable(false);
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});

			lv.setRefreshListViewListener(new RefreshListView.RefreshListViewListener() {

				@Override
				public void onRefresh() {
					// The oldest loaded message's time is the cursor for the next older page; with
					// no messages the cursor is 0, the same as the first load.
					long createTime = 0;
					if (!CollectionUtils.isEmpty(messages)) {
						createTime = messages.get(0).getCreateTime();
					}

					getMessages(createTime, false);
				}

				@Override
				public void onLoadMore() {
				}
			});

			contentEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Any text swaps the more button for the send button, and clearing the text
					// swaps them back.
					if (s.length() > 0) {
						viewHidden(moreIb);
						viewShow(sendIb);
					} else {
						viewHidden(sendIb);
						viewShow(moreIb);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			contentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					// Gaining focus closes the more and emoji panels and scrolls to the newest
					// message.
					if (hasFocus) {
						viewHidden(moreLl);
						viewHidden(emojiLl);
						showLast();
					}
				}
			});
			// Handled on click as well, since a field that already has focus gets no new focus
			// event.
			contentEt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewHidden(moreLl);
					viewHidden(emojiLl);
					showLast();
				}
			});
			// Starts the list at the newest message after the first page is shown.
			showLast();
		}
	}

	/**
	 * Sizes and attaches the qifen pager only for the current box group. Example: on a 1080-pixel
	 * screen with d35 at 35 pixels, each icon is (1080 - 70) / 4 = 252 pixels wide.
	 */
	private void initQifen() {
		if (isCurrent()) {
			d170 = getIntDimension(R.dimen.d170);
			qifenWidth = (int) ((MobileUtils.getScreenWidth() - getDimension(R.dimen.d35) * 2) / 4);
			qifenAdapter = new QifenAdapter();
			vp.setAdapter(qifenAdapter);
		}
	}

	/**
	 * Loads the qifen list from BoxAPI for the current box group and redraws the pager when the
	 * callback arrives.
	 */
	private void getQifen() {
		if (isCurrent()) {
			new BoxAPI().happyList(new ModelListCallBack<Qifen>() {

				@Override
				public void callBack(int code, String desc, List<Qifen> list) {
					qifens = list;

					if (qifenAdapter != null) {
						qifenAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Hides the qifen panel for any chat that is not the current box group.
	 */
	private void setCurrent() {
		if (!isCurrent()) {
			viewHidden(qifenView);
		}
	}

	/**
	 * True only for a group chat with a nonblank groupId equal to the cached box's group id; with
	 * no cached box the compared id is the empty string, which a nonblank groupId never equals.
	 */
	private boolean isCurrent() {
		Box box = Cache.getBox();
		return isGroup && TextUtils.isNotBlank(groupId) && groupId.equals(box == null ? "" : box.getGroupId());
	}

	/**
	 * Closes a one-to-one chat whose partner is missing from a nonempty cached friend list, then
	 * refreshes the launcher badge. The check is skipped while user is still loading or the friend
	 * list is empty or null.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!isGroup && user != null) {
			// 是否存在
			List<User> myFriends = Cache.getMyFriends();
			if (CollectionUtils.isNotBlank(myFriends)
					&& !myFriends.contains(user)) {
				finish();
				return;
			}
		}
		updateIconsUnreadNum();
	}

	/**
	 * Sets the app icon badge to the unread total UnreadMsgUtils reports for meId.
	 */
	private void updateIconsUnreadNum() {
		int totalUnreadNums = UnreadMsgUtils.getTotalUnreadNums(meId);
		BadgeUtil.setBadgeCount(KApplication.getInstance(), totalUnreadNums);
	}

	/**
	 * 获得消息
	 */
	private void getMessages(long createTime, boolean showLast) {

		// Reads the page PushUtils returns for this conversation with createTime as cursor, 0 for
		// the first page, and recomputes the badge since reading can change unread counts.
		List<ImMessage> list = PushUtils.getMessages(meId, groupId, createTime);
		updateIconsUnreadNum();

		// 判断是否还有更多
		hasMore = CollectionUtils.isNotBlank(list);

		// An empty page turns pull-refresh off, and nothing in this class turns it back on. A
		// nonempty page is appended and then sorted, so older rows move to the front of the list.
		if (hasMore) {
			if (messages == null) {
				messages = new ArrayList<ImMessage>();
			}
			messages.addAll(list);
		} else {
			// 判断是否有更多
			lv.setPullRefreshEnable(false);
		}

		// Ends the refresh animation whether or not anything came back.
		lv.stopRefresh();
		sortList();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// 定位到新加载的消息之后
		if (lv != null) {
			// Keeps the reader near their place after older rows are prepended: with 20 new rows
			// the selection becomes row 21.
			lv.setSelection(CollectionUtils.size(list) + 1);
		}
	}

	/**
	 * 获得基本信息
	 */
	private void getBaseInfo() {

		// 是群，则获得群信息
		if (isGroup) {
			// 从本地获得群信息
			groupInfo = Cache.getGroupInfo(groupId);
			// On a cache miss the group is fetched; a null result closes the screen. On a hit,
			// setTitleTv in onCreate already has the name to show.
			if (groupInfo == null) {
				new ImAPI().getGroupInfo(groupId,
						new ModelCallBack<GroupInfo>() {

							@Override
							public void callBack(int code, String desc,
									GroupInfo t) {
								groupInfo = t;
								if (t != null) {
									Cache.cacheGroupInfo(t);
									setTitleTv();
								} else {
									finish();
								}
							}
						});
			}
		} else {
			// 从本地获得用户信息，否则联网获得用户信息
			user = Cache.getUser(uid);
			// On a cache miss the partner is fetched; a null result closes the screen, otherwise
			// it is cached and the title filled in.
			if (user == null) {
				new UserAPI().userInfo(uid, new ModelCallBack<User>() {

					@Override
					public void callBack(int code, String desc, User t) {
						user = t;
						if (user != null) {
							Cache.cacheUser(user);
							setTitleTv();
						} else {
							finish();
						}
					}
				});

			}
		}
	}

	/**
	 * 设置标题.
	 */
	private void setTitleTv() {
		// 群的话，显示群名
		if (isGroup && groupInfo != null) {
			// The group name goes through EmojiUtils, like every other user-written text on this
			// screen.
			String groupName = groupInfo.getGroupName();
			
			EmojiUtils.setEmojiText(titleTv, groupName);

			// Party creation is offered only in group chats; clickCreateParty then checks that the
			// user is the owner.
			viewShow(createPartyRl);

		} else if (!isGroup && user != null) {
			// 单聊显示用户昵称
			EmojiUtils.setEmojiText(titleTv, user.getNickname());
			viewHidden(createPartyRl);
		}
	}

	/**
	 * 根据时间进行排序
	 */
	protected void sortList() {
		// Sorts ascending by createTime. The long difference is reduced to its sign rather than
		// cast to int, which could overflow for times far apart; Collections.sort is stable, so
		// equal times keep their arrival order.
		if (!CollectionUtils.isEmpty(messages)) {
			Collections.sort(messages, new Comparator<ImMessage>() {

				@Override
				public int compare(ImMessage lhs, ImMessage rhs) {
					long diff = lhs.getCreateTime() - rhs.getCreateTime();
					return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
				}
			});
		}
	}

	/**
	 * 显示最后一个.
	 */
	private void showLast() {
		// Selecting the position equal to the row count scrolls to the end of the list.
		if (lv != null) {
			lv.setSelection(lv.getCount());
		}
	}

	/**
	 * 将表情名中的十六进制码转换为emoji字符.
	 * 
	 * @param emojiName
	 * @return
	 */
	private String convertUnicode(String emojiName) {
		
		String emoji = emojiName.substring(emojiName.indexOf("_") + 1);

		if (emoji.length() >= 6) {
			String[] split = emoji.split("_");
			char[] char0 = Character.toChars(Integer.parseInt(split[0], 16));
			char[] char1 = Character.toChars(Integer.parseInt(split[1], 16));
			char[] emo = new char[char0.length + char1.length];
			for (int i = 0; i < char0.length; i++) {
				emo[i] = char0[i];
			}
			for (int i = char0.length; i < emo.length; i++) {
				emo[i] = char1[i - char0.length];
			}
			return new String(emo);
		} else {
			return new String(Character.toChars(Integer.parseInt(emoji, 16)));
		}

	}
	
	/**
	 * 返回字符串对应的\\u转义形式.
	 * @param source
	 * @return
	 */
	public static String unicode2String(String source){
		char[] utfBytes = source.toCharArray(); 
		String unicodeBytes = ""; 
		for (int i = 0; i < utfBytes.length; i++) { 
			int utf0 = Character.codePointAt(utfBytes, i);
			unicodeBytes = unicodeBytes + "\\u" + Integer.toHexString(utf0); 
		}
		return unicodeBytes;
				
	}

	@Override
	protected void onStart() {
		// Runs on every return to the screen, not only on creation, so messages stored while it
		// was hidden are marked read as well.
		super.onStart();
		// 读取所有未读消息
		readAllMessage(meId, groupId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The topics must match those passed to addObserver in onCreate.
		PushSubject.getInstance().removeObserver(this, "msg",
				"join_group", "friend", "music_order", "clear_msg");
	}

	/**
	 * Handles pushed content on the topics registered in onCreate. Any non-null content refreshes
	 * the badge, only ImMessage content is examined further, and every path returns false.
	 */
	@Override
	public boolean tellObserver(Object content) {
		if (content != null) {

			updateIconsUnreadNum();

			if (content instanceof ImMessage) {
				ImMessage message = (ImMessage) content;
				int contentType = message.getContentType();
				// Types in the first group go straight to the append step; 16 and 19 may close the
				// screen, -5 clears history, 21 refreshes the group name and then appends, and any
				// other type is ignored. Types 20, -2 and -10 have a layout in MsgAdapter but
				// reach the list only from stored pages.
				switch (contentType) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 11:
				case 17:
				case 18:
				case -4:
					break;
				// 如果群被解散，或踢出群聊
				case 16:
				case 19:
					// The chat closes when the message's mast group id is this chat's group.
					if (groupId.equals(message.getMastGroupId()) && meId.equals(message.getMeId())) {
						finish();
					}
					return false;
				case -5:
					clearMessage(message.getGroupId(), message.getMeId(), message);
					return false;
				case 21:
					// Only for this conversation is the group refetched, cached and its name
					// written to the title; the message itself still falls through to be appended.
					if (groupId.equals(message.getGroupId())
							&& meId.equals(message.getMeId())) {

						new ImAPI().getGroupInfo(groupId,
								new ModelCallBack<GroupInfo>() {

									@Override
									public void callBack(int code, String desc,
											GroupInfo t) {
										if (t != null) {
											Cache.cacheGroupInfo(t);
											String groupName = t.getGroupName();
											EmojiUtils.setEmojiText(titleTv, groupName);
										}
									}
								});

					}
					break;
				default:
					return false;
				}

				// The message is kept only when it belongs to this conversation for this user.
				// Duplicates by ImMessage.equals are not added again, but the message is cached
				// and the list redrawn either way.
				if (groupId.equals(message.getGroupId()) && meId.equals(message.getMeId())) {

					if (messages == null) {
						messages = new ArrayList<ImMessage>();
					}

					if (!messages.contains(message)) {
						addMessage(message);
					}

					// 缓存
					PushUtils.cacheDbMessage(meId, groupId, 1, message);
					notifyDataSetChanged();

				}
			}
		}
		return false;
	}

	/**
	 * 清除历史纪录
	 */
	private void clearMessage(String groupId, String meId, ImMessage message) {
		// The parameters shadow the fields, so this. is needed for the comparison. Dropping the
		// list empties the view, and turning pull-refresh off stops older stored pages from
		// loading again.
		if (this.groupId.equals(groupId) && this.meId.equals(meId)) {
			messages = null;
			hasMore = false;
			lv.setPullRefreshEnable(false);

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sort, redraw and scroll to the end; used whenever a message is added outside getMessages.
	 */
	private void notifyDataSetChanged() {
		sortList();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		showLast();
	}

	/**
	 * Receives clicks from rows and pager items built in code, which get this activity through
	 * getOnClickListener. Each view's tag carries what its handler needs: an Integer drawable id
	 * for emoji, a Qifen, a User, or an ImMessage.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emojiIv:
			clickEmoji(v);
			break;
		case R.id.qifenItemIv:
			clickQifenItem(v);
			break;
		case R.id.avatarIv:
			clickAvatar(v);
			break;
		case R.id.imageIv:
			clickImage(v);
			break;
		case R.id.resendIb:
			clickResend(v);
			break;
		default:
			break;
		}
	}

	/**
	 * The happy request is fire-and-forget, and the panel closes even when the item has no tag.
	 */
	private void clickQifenItem(View v) {
		Qifen qifen = (Qifen) v.getTag();
		if (qifen != null) {
			new BoxAPI().happy(qifen.getId(),
					new ModelCallBack<String>() {

						@Override
						public void callBack(int code, String desc, String t) {
						}
					});
		}
		viewHidden(qifenView);
	}

	/**
	 * Video rows open the video player on the media URL, image rows open the gallery built by
	 * bestTopicAct, and other types do nothing.
	 */
	private void clickImage(View v) {
		ImMessage message = (ImMessage) v.getTag();
		// 视频
		if (message.getContentType() == 2) {
			getIntents().videoAct(message.getMediaUrl());
		}
		// 图片
		else if (message.getContentType() == 1) {
			bestTopicAct(message);
		}
	}

	/**
	 * Builds the gallery from every image and video message in list order and opens it at the
	 * clicked image. Example: rows [text, image A, video V, image B] and a click on B give [A, V,
	 * B] with position 2. Only image ids are compared, and position stays 0 when no id matches.
	 */
	private void bestTopicAct(ImMessage message) {
		if (!CollectionUtils.isEmpty(messages)) {

			ArrayList<BestTopic> bestTopics = new ArrayList<BestTopic>();
			int position = 0;
			int index = 0;

			for (int i = 0; i < messages.size(); i++) {
				ImMessage m = messages.get(i);
				if (m.getContentType() == 1) {
					BestTopic bestTopic = new BestTopic();
					bestTopic.setType(1);
					bestTopic.setSourceUrl(m.getMediaUrl());
					bestTopic.setIconUrl(m.getIconUrl());
					if (m.getId().equals(message.getId())) {
						position = index;
					}
					bestTopics.add(bestTopic);
					index++;
				} else if (m.getContentType() == 2) {
					BestTopic bestTopic = new BestTopic();
					bestTopic.setType(2);
					bestTopic.setSourceUrl(m.getMediaUrl());
					bestTopic.setIconUrl(m.getIconUrl());
					bestTopics.add(bestTopic);
					index++;
				}
			}

			getIntents().bestTopicAct(JSON.toJSONString(bestTopics), position);
		}
	}

	/**
	 * Resends by content type. Picture, voice and video rows keep their progress bar beside the
	 * resend button, so the button's parent must be a LinearLayout holding R.id.pb; text rows have
	 * no progress bar.
	 */
	private void clickResend(View v) {
		ImMessage message = (ImMessage) v.getTag();

		ImageButton resendIb = (ImageButton) v;

		int contentType = message.getContentType();
		if (contentType == 0) {
			sendMsgText(resendIb, message);
		} else if (contentType == 1) {
			ProgressBar pb = (ProgressBar) ((LinearLayout) v.getParent())
					.findViewById(R.id.pb);
			sendMsgPic(resendIb, pb, message);
		} else if (contentType == 2) {
			ProgressBar pb = (ProgressBar) ((LinearLayout) v.getParent())
					.findViewById(R.id.pb);
			sendMsgVideo(resendIb, pb, message);
		} else if (contentType == 3) {
			ProgressBar pb = (ProgressBar) ((LinearLayout) v.getParent())
					.findViewById(R.id.pb);
			sendMsgVoice(resendIb, pb, message);
		}
	}

	/**
	 * The avatar tag is the row's sender, or me for right-side rows.
	 */
	private void clickAvatar(View v) {
		User user = (User) v.getTag();
		getIntents().userDetailAct(user.getUid(), loadingView);
	}

	/**
	 * Replaces the selection with one inline image whose img src is the drawable id, later parsed
	 * by imageGetter. The text is rebuilt as prefix, image, suffix, and the caret goes after the
	 * image, which takes one character. Example: caret at 2 in abcd gives ab, the image, cd, with
	 * the caret at 3.
	 */
	private void clickEmoji(View v) {
		
		// The tag was set to the drawable id by EmojiAdapter.
		int resource = (Integer) v.getTag();
		
		Editable text = contentEt.getText();
		
		int selectionStart = contentEt.getSelectionStart();

		int selectionEnd = contentEt.getSelectionEnd();

		CharSequence subStart = text.subSequence(0, selectionStart);

		CharSequence subEnd = text.subSequence(selectionEnd, text.length());

		contentEt.setText(subStart);
		
		contentEt.append(Html.fromHtml("<img src='" + resource + "'/>",
				imageGetter, null));
		
		contentEt.append(subEnd);
		
		contentEt.setSelection(selectionStart + 1);
		
	}

	/**
	 * 更多.
	 */
	@OnClick(R.id.moreIb)
	private void clickMore(View view) {
		// Leaves voice mode first so the text field is visible again when the panel toggles.
		clickKeyboradIb(null);
		viewToggle(moreLl);
		viewHidden(qifenView);
		inputHidden(contentEt);
		showLast();
	}

	/**
	 * 表情.
	 */
	@OnClick(R.id.emojiIb)
	private void clickEmojiIb(View view) {
		
		// Opening the emoji panel also leaves voice mode, since clickEmoji writes into contentEt.
		inputHidden(contentEt);
		viewToggle(emojiLl);
		
		// 个性化录音控件按钮
		viewHidden(keyboradIb);
		viewHidden(voiceTouchTv);
		viewShow(voiceIb);

		viewShow(contentEt);
		viewHidden(moreLl);
		showLast();
	}

	/**
	 * 切换为语音.
	 */
	@OnClick(R.id.voiceIb)
	private void clickVoiceIb(View view) {

		// 个性化录音控件按钮
		viewHidden(voiceIb);
		// Voice mode hides and clears the text field; clearing it also makes the TextWatcher show
		// the more button.
		viewHidden(contentEt);
		viewHidden(sendIb);
		viewHidden(emojiLl);
		viewShow(moreIb);
		viewShow(voiceTouchTv);
		viewShow(keyboradIb);
		viewHidden(moreLl);
		inputHidden(contentEt);

		contentEt.setText("");
	}

	@OnClick(R.id.keyboradIb)
	private void clickKeyboradIb(View view) {
		// Returns to text mode and hides the soft keyboard and the emoji panel; clickMore calls it
		// with a null view.
		viewHidden(keyboradIb);
		viewHidden(voiceTouchTv);
		
		viewShow(voiceIb);
		viewShow(contentEt);
		inputHidden(contentEt);
		
		viewHidden(emojiLl);
	}

	@OnClick(R.id.tanmuBt)
	private void clickTanmuBt(View view) {
		// The input is cleared on each switch, so text typed in one mode is not sent through the
		// other.
		isTanmu = !isTanmu;
		if (isTanmu) {
			setText(tanmuBtTv, "关弹幕");
			tanmuBtIv.setBackgroundResource(R.drawable.icon_msg_tanmu_close);
			contentEt.setHint("请输入弹幕");
			setText(sendIb, "发弹幕");
		} else {
			setText(tanmuBtTv, "开弹幕");
			tanmuBtIv.setBackgroundResource(R.drawable.icon_msg_tanmu);
			contentEt.setHint("请输入聊天");
			setText(sendIb, "发消息");
		}
		contentEt.setText("");
	}

	/**
	 * 记录视频.
	 */
	@OnClick(R.id.videoIb)
	private void clickVideo(View view) {
		getIntents().recordVideoAct();
	}

	/**
	 * 关闭语音.
	 */
	private void voiceStop() {
		// Button state, overlay and wake lock are reset first, so every outcome below leaves the
		// talk button idle. A finger still in the cancel zone discards the clip; otherwise the
		// length from stopRecoding decides: positive sends, -1011 reports missing permission,
		// anything else reports a clip too short.
		voiceTouchTv.setPressed(false);
		recordingRl.setVisibility(View.INVISIBLE);
		if (wakeLock.isHeld())
			wakeLock.release();
		if (touchY < touchCancleDistence) {
			voiceRecorder.discardRecording();
			return;
		}
		try {
			int length = voiceRecorder.stopRecoding();
			if (length > 0) {
				// 发送语音消息
				sendVoice(voiceRecorder.getFile(), length);
			} else if (length == -1011) {
				toast("无录音权限");
			} else {
				toast("录音时间太短");
			}
		} catch (Exception e) {
			e.printStackTrace();
			toast("发送失败，请检测服务器是否连接");
		}
	}

	/**
	 * 群内建趴.
	 */
	@OnClick(R.id.createPartyRl)
	private void clickCreateParty(View view) {
		// Only the group owner, whose uid in groupInfo equals meId, may open party creation;
		// isManager is false while groupInfo is not loaded.
		if (isManager()) {
			getIntents().createPartyAct(groupId, groupInfo.getGroupName());
		} else {
			toast("只有群主才可以群内建趴哦");
		}
	}

	/**
	 * 取所图片.
	 */
	@OnClick(R.id.galleryIb)
	private void clickGallery(View view) {
		Intent intent;
		// Before API 19 a generic image content picker is used; from API 19 the pick targets
		// external media images.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	/**
	 * 拍照.
	 */
	@OnClick(R.id.cameraIb)
	private void clickTakePic(View view) {
		if (!SDCardUtils.sdCardCanUse()) {
			toast("SD卡不存在，不能拍照");
			return;
		}

		// Millisecond time gives each photo its own file; the field is read back in
		// onActivityResult, since the camera writes to the given file instead of returning it.
		cameraFile = new File(CacheDir.getImageCacheDir(),
				System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();

		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				REQUEST_CODE_CAMERA);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; the request code picks where the media comes from:
		// the saved camera file, the picked Uri, or the video_path extra.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片

				if (cameraFile != null && cameraFile.exists())
					sendPicture(cameraFile.getAbsolutePath());

			} else if (requestCode == REQUEST_CODE_LOCAL) {// 发送本地图片

				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}

			} else if (requestCode == KRequestCode.CREATE_VIDEO) {
				getVideo(data);
			}
		}
	}

	private void getVideo(Intent data) {
		if (data != null) {
			String videoPath = data.getStringExtra("video_path");
			// Clears the cached video name before sending the recorded path.
			Cache.cacheVideoName(null);
			// 截图
			sendVideo(videoPath);
		}
	}

	/**
	 * 获取视频缩略图.
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
	}

	/**
	 * 通过Uri获得相册中的图片并发送
	 * 
	 * @param selectedImage
	 * @return void
	 */
	@SuppressWarnings("deprecation")
	private void sendPicByUri(Uri selectedImage) {
		// Resolves a picked image to a file path: through the DATA column when the resolver
		// returns a cursor, or the Uri's own path when it returns null. A missing row, a null path
		// or the text "null" shows a centered failure toast.
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);

		String sendPicFailedMsg = "发送图片失败";
		if (cursor != null) {
			boolean hasRow = cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

			// hasRow guards the read, so an empty cursor yields null instead of throwing.
			String picturePath = hasRow ? cursor.getString(columnIndex) : null;

			int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
			int orientation = hasRow && orientationIndex >= 0 ? cursor.getInt(orientationIndex) : 0;
			logI("==================orientation:" + orientation);

			cursor.close();

			if (picturePath != null && !picturePath.equals("null")) {
				sendPicture(picturePath);
			} else {
				Toast toast = Toast.makeText(this, sendPicFailedMsg,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			// With no cursor the Uri path is taken as a file path and must exist.
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, sendPicFailedMsg,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			sendPicture(file.getAbsolutePath());

		}
	}

	/**
	 * 将图片按照某个角度进行旋转
	 * 
	 * @param angle
	 *            旋转角度
	 * @param bitmap
	 *            需要旋转的图片
	 * @return 旋转后的图片
	 */
	public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 图片旋转的
		Matrix matrix = new Matrix();
		// The rotation is about the origin; createBitmap with this matrix returns a new bitmap
		// sized to the rotated bounds, with filtering on, and leaves the input unchanged.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public int readPictureDegree(String path) {
		// Defaults to 0 for a normal, missing or unlisted EXIF orientation and when the file
		// cannot be read; only the three plain rotations map to 90, 180 or 270.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 加入一条msg
	 * 
	 * @param msg
	 */
	private void addMessage(ImMessage msg) {
		// Appends without sorting; callers follow with notifyDataSetChanged, which sorts.
		if (messages == null) {
			messages = new ArrayList<ImMessage>();
		}
		messages.add(msg);
	}

	/**
	 * Draws messages one row per entry; getItem returns null and getItemId 0, so rows read
	 * messages directly by position. Binding a right-side row whose message is unsent also starts
	 * its upload.
	 */
	private class MsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CollectionUtils.size(messages);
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
		 * Cached child views of one row; each layout fills only the fields it has, and row_null
		 * fills none.
		 */
		class ViewHandler {
			public TextView timeTv;
			public TextView nameTv;
			public TextView contentTv;
			public TextView voiceTimeTv;
			public RoundedImageView avatarIv;
			public RoundedImageView imageIv;
			public RelativeLayout imageRl;
			public ImageView unreadIv;
			public ImageView voiceIconIv;
			public RelativeLayout voiceRl;
			public ImageButton resendIb;
			public ProgressBar pb;
		}

		/**
		 * Compares the sender's uid with the cached own id; a message with no user or uid throws
		 * inside and counts as someone else's, giving a left layout.
		 */
		private boolean isMe(ImMessage message) {
			boolean result = false;
			try {
				result = message.getUser().getUid().equals(Cache.getMeId());
			} catch (Exception e) {
			}
			return result;
		}

		/**
		 * 根据消息类型返回布局。
		 * 
		 * @param message
		 * @return
		 */
		private int getViewResource(ImMessage message) {
			// The starting value is always replaced below. Own messages use right layouts and
			// others left ones; notice types share row_msg_join_group, and unknown types get
			// row_null, which is drawn with no content or time.
			int layout = R.layout.row_msg_join_group;

			boolean isMe = isMe(message);
			int msgType = message.getContentType();

			// 0:普通消息 1:图片 2:视频 3:语音
			if (msgType == 0) {
				layout = isMe ? R.layout.row_msg_right_text
						: R.layout.row_msg_left_text;
			} else if (msgType == 3) {
				layout = isMe ? R.layout.row_msg_right_voice
						: R.layout.row_msg_left_voice;
			} else if (msgType == 1) {
				layout = isMe ? R.layout.row_msg_right_image
						: R.layout.row_msg_left_image;
			} else if (msgType == 18 || msgType == 17 || msgType == 11
					|| msgType == 20 || msgType == 21 || msgType == -4
					|| msgType == -2 || msgType == -10) {
				layout = R.layout.row_msg_join_group;
			} else if (msgType == 2) {
				layout = isMe ? R.layout.row_msg_right_video
						: R.layout.row_msg_left_video;
			} else {
				layout = R.layout.row_null;
			}

			return layout;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			logI("====================position:" + position);

			ImMessage message = messages.get(position);

			ViewHandler vh = null;

			int viewResource = getViewResource(message);

			// A recycled row is reused only when tag_second holds the same layout id; otherwise a
			// new row is inflated. Example: a text row scrolled into a voice slot is replaced, not
			// rebound.
			if (convertView == null
					|| (Integer) convertView.getTag(R.id.tag_second) != viewResource) {

				convertView = inflate(viewResource);
				switch (viewResource) {

				case R.layout.row_msg_left_text:
					vh = createLeftTextVh(convertView);
					break;
				case R.layout.row_msg_right_text:
					vh = createRightTextVh(convertView);
					break;
				case R.layout.row_msg_left_image:
					vh = createLeftImageVh(convertView);
					break;
				case R.layout.row_msg_right_image:
					vh = createRightImageVh(convertView);
					break;
				case R.layout.row_msg_left_voice:
					vh = createLeftVoiceVh(convertView);
					break;
				case R.layout.row_msg_right_voice:
					vh = createRightVoiceVh(convertView);
					break;
				case R.layout.row_msg_join_group:
					vh = createJoinGroupVh(convertView);
					break;
				case R.layout.row_msg_left_video:
					vh = createLeftVideoVh(convertView);
					break;
				case R.layout.row_msg_right_video:
					vh = createRightVideoVh(convertView);
					break;
				default:
					vh = createNull(convertView);
					break;
				}
				convertView.setTag(R.id.tag_first, vh);
				convertView.setTag(R.id.tag_second, viewResource);
			}

			// Read back for both new and recycled rows; tag_first always holds the ViewHandler
			// built with that row's layout.
			vh = (ViewHandler) convertView.getTag(R.id.tag_first);

			switch (viewResource) {

			case R.layout.row_msg_left_text:
				showLeftText(vh, message);
				break;
			case R.layout.row_msg_right_text:
				showRightText(vh, message);
				break;
			case R.layout.row_msg_join_group:
				showJoinGroup(vh, message);
				break;
			case R.layout.row_msg_left_image:
				showLeftImage(vh, message);
				break;
			case R.layout.row_msg_right_image:
				showRightImage(vh, message);
				break;
			case R.layout.row_msg_left_voice:
				showLeftVoice(vh, message);
				break;
			case R.layout.row_msg_right_voice:
				showRightVoice(vh, message);
				break;
			case R.layout.row_msg_left_video:
				showLeftVideo(vh, message);
				break;
			case R.layout.row_msg_right_video:
				showRightVideo(vh, message);
				break;
			}

			// 不显示出空布局的时间。
			if (viewResource != R.layout.row_null) {
				// The time header appears only when the formatted time differs from the previous
				// row's, so messages that format to the same string share one header. The first
				// row gets one unless formatting gives null or blank.
				String timeString = DateUtils.getTimestampString(new Date(
						message.getCreateTime()));
				if (position > 0) {
					// 上一条消息的时间戳
					ImMessage m2 = messages.get(position - 1);
					String timeString2 = DateUtils.getTimestampString(new Date(
							m2.getCreateTime()));
					if (timeString == null || timeString.equals(timeString2)) {
						timeString = null;
					}
				}

				if (TextUtils.isNotBlank(timeString)) {
					viewShow(vh.timeTv);
					setText(vh.timeTv, timeString);
					BackgroudUtils.setColorRoundView(vh.timeTv, "#cecece",
							R.dimen.d13);
				} else {
					viewHidden(vh.timeTv);
				}
			}
			return convertView;
		}

		/**
		 * Its handler stays empty; getView binds nothing to row_null.
		 */
		private ViewHandler createNull(View convertView) {
			return new ViewHandler();
		}

		private ViewHandler createLeftTextVh(View convertView) {

			ViewHandler vh = new ViewHandler();
			vh.timeTv = findTextViewById(convertView, R.id.timeTv);
			vh.contentTv = findTextViewById(convertView, R.id.contentTv);
			vh.avatarIv = (RoundedImageView) convertView
					.findViewById(R.id.avatarIv);
			vh.nameTv = findTextViewById(convertView, R.id.nameTv);

			return vh;
		}

		/**
		 * 显示左边文字
		 * 
		 */
		private void showLeftText(ViewHandler vh, ImMessage message) {
			// Left rows show the sender's own avatar and name; the avatar tag carries that User
			// for clickAvatar.
			User user = message.getUser();
			BackgroudUtils.setImageView(vh.avatarIv, user.getFaceUrl(),
					R.drawable.default_avatar);

			String content = message.getContent();

			EmojiUtils.setEmojiText(vh.contentTv, content);

			EmojiUtils.setEmojiText(vh.nameTv, user.getNickname());

			vh.avatarIv.setTag(user);
			vh.avatarIv.setOnClickListener(getOnClickListener());
		}

		private ViewHandler createRightTextVh(View convertView) {
			ViewHandler vh = new ViewHandler();
			vh.timeTv = findTextViewById(convertView, R.id.timeTv);
			vh.contentTv = findTextViewById(convertView, R.id.contentTv);
			vh.avatarIv = (RoundedImageView) convertView
					.findViewById(R.id.avatarIv);
			vh.resendIb = findImageButtonById(convertView, R.id.resendIb);

			return vh;
		}

		/**
		 * Right rows use me for the avatar. Binding is also the send trigger: an unsent message
		 * not marked for resend is uploaded here, and sendMsgText sets isSend at once so rebinding
		 * does not send it again. A failed message shows the resend button instead.
		 */
		private void showRightText(ViewHandler vh, ImMessage message) {
			BackgroudUtils.setImageView(vh.avatarIv, me.getFaceUrl(),
					R.drawable.default_avatar);

			EmojiUtils.setEmojiText(vh.contentTv, message.getContent());

			vh.avatarIv.setTag(me);
			vh.avatarIv.setOnClickListener(getOnClickListener());

			// 补发
			if (message.isResend()) {
				viewShow(vh.resendIb);
				vh.resendIb.setOnClickListener(getOnClickListener());
				vh.resendIb.setTag(message);
			} else {
				viewHidden(vh.resendIb);

				// 发送消息-需要发送的情况下才发送
				if (!message.isSend()) {
					sendMsgText(vh.resendIb, message);
				}
			}

		}

		private ViewHandler createLeftImageVh(View convertView) {
			ViewHandler vh = new ViewHandler();
			vh = new ViewHandler();
			vh.timeTv = findTextViewById(convertView, R.id.timeTv);
			vh.nameTv = findTextViewById(convertView, R.id.nameTv);
			vh.avatarIv = (RoundedImageView) convertView
					.findViewById(R.id.avatarIv);
			vh.imageRl = findRelativeLayoutById(convertView, R.id.imageRl);
			vh.imageIv = (RoundedImageView) convertView
					.findViewById(R.id.imageIv);

			return vh;
		}

		/**
		 * Shows the full image when Cache reports the media URL cached, otherwise the icon URL, in
		 * a d400 square. The image tag feeds clickImage and the avatar tag feeds clickAvatar.
		 */
		private void showLeftImage(ViewHandler vh, ImMessage message) {
			User user = message.getUser();

			int imageSise = getIntDimension(R.dimen.d400);

			boolean isCache = Cache.isCacheImage(message.getMediaUrl());
			String image = isCache ? message.getMediaUrl() : message
					.getIconUrl();

			BackgroudUtils.setImageViewWithWH(vh.imageIv, image,
					R.drawable.default_avatar, imageSise, imageSise);
			vh.imageIv.setTag(message);
			vh.imageIv.setOnClickListener(getOnClickListener());

			BackgroudUtils.setImageView(vh.avatarIv, user.getFaceUrl(),
					R.drawable.default_avatar);

			EmojiUtils.setEmojiText(vh.nameTv, user.getNickname());

			vh.avatarIv.setTag(user);
			vh.avatarIv.setOnClickListener(getOnClickListener());
		}

		private ViewHandler createRightImageVh(View convertView) {
			ViewHandler vh = new ViewHandler();
			vh.avatarIv = (RoundedImageView) convertView
					.findViewById(R.id.avatarIv);

			vh.imageRl = findRelativeLayoutById(convertView, R.id.imageRl);
			vh.imageIv = (RoundedImageView) convertView
					.findViewById(R.id.imageIv);

			vh.timeTv = findTextViewById(convertView, R.id.timeTv);
			vh.resendIb = findImageButtonById(convertView, R.id.resendIb);
			vh.pb = (ProgressBar) convertView.findViewById(R.id.pb);

			return vh;
		}

		/**
		 * Same image choice as the left row, plus the send trigger used by showRightText, with the
		 * row's progress bar handed to sendMsgPic.
		 */
		private void showRightImage(ViewHandler vh, ImMessage message) {
			int imageSise = getIntDimension(R.dimen.d400);

			boolean isCache = Cache.isCacheImage(message.getMediaUrl());
			String image = isCache ? message.getMediaUrl() : message
					.getIconUrl();

			BackgroudUtils.setImageViewWithWH(vh.imageIv, image,
					R.drawable.default_avatar, imageSise, imageSise);

			BackgroudUtils.setImageView(vh.avatarIv, me.getFaceUrl(),
					R.drawable.default_avatar);
			vh.avatarIv.setTag(me);
			vh.avatarIv.setOnClickListener(getOnClickListener());

			vh.imageIv.setTag(message);
			vh.imageIv.setOnClickListener(getOnClickListener());

			// 补发
			if (message.isResend()) {
				viewShow(vh.resendIb);
				vh.resendIb.setOnClickListener(getOnClickListener());
				vh.resendIb.setTag(message);

				// 发送消息-需要发送的情况下才发送
			} else {
				viewHidden(vh.resendIb);
				if (!message.isSend()) {
					sendMsgPic(vh.resendIb, vh.pb, message);
				}
			}
		}

		private ViewHandler createLeftVoiceVh(View convertView) {
			ViewHandler vh = new ViewHandler();
			vh.timeTv = findTextViewById(convertView, R.id.timeTv);
			vh.avatarIv = (RoundedImageView) convertView
					.findViewById(R.id.avatarIv);
			vh.nameTv = findTextViewById(convertView, R.id.nameTv);
			vh.voiceRl = findRelativeLayoutById(convertView, R.id.voiceRl);
			vh.voiceIconIv = findImageViewById(convertView, R.id.voiceIconIv);
			vh.voiceTimeTv = findTextViewById(convertView, R.id.voiceTimeTv);
			vh.unreadIv = findImageViewById(convertView, R.id.unreadIv);

			return vh;
		}

		/**
		 * Bubble width grows linearly with duration, from d240 up to the screen width minus d124
		 * at 60 seconds. Example with a 1080 screen and dimens of 124 and 240 pixels: the step is
		 * (956 - 240) / 60, about 11.9, so a 10 second clip is 359 pixels wide.
		 */
		private void showLeftVoice(ViewHandler vh, ImMessage message) {
			int voiceTime = message.getVoiceTime();

			setText(vh.voiceTimeTv, voiceTime + "″");

			float maxDimens = MobileUtils.getScreenWidth()
					- getResources().getDimension(R.dimen.d124);
			float minDimens = getResources().getDimension(R.dimen.d240);

			// 60秒最高
			float cnt = (maxDimens - minDimens) / 60;

			int w = (int) (voiceTime * cnt + minDimens);

			ViewUtils.setWidth(vh.voiceRl, w);

			User user = message.getUser();

			BackgroudUtils.setImageView(vh.avatarIv, user.getFaceUrl(),
					R.drawable.default_avatar);
			EmojiUtils.setEmojiText(vh.nameTv, user.getNickname());

			// 播放
			boolean isPlay = message.isPlay();
			// The red dot marks clips not yet played; the play listener receives it together with
			// the voice icon.
			if (isPlay) {
				viewHidden(vh.unreadIv);
			} else {
				viewShow(vh.unreadIv);
				BackgroudUtils.setColorCircleView(vh.unreadIv, "#ff0000");
			}

			// 播放声音
			vh.voiceRl.setOnClickListener(new VoicePlayClickListener(
					getThisActivity(), message, vh.voiceIconIv, vh.unreadIv,
					meId));
		}

		private ViewHandler createRightVoiceVh(View convertView) {
			ViewHandler vh = new ViewHandler();
			vh.avatarIv = (RoundedImageView) convertView
					.findViewById(R.id.avatarIv);
			vh.voiceRl = findRelativeLayoutById(convertView, R.id.voiceRl);
			vh.voiceIconIv = findImageViewById(convertView, R.id.voiceIconIv);
			vh.timeTv = findTextViewById(convertView, R.id.timeTv);
			vh.voiceTimeTv = findTextViewById(convertView, R.id.voiceTimeTv);
			vh.resendIb = findImageButtonById(convertView, R.id.resendIb);
			vh.pb = (ProgressBar) convertView.findViewById(R.id.pb);

			return vh;
		}

		/**
		 * Same width rule as showLeftVoice. The avatar comes from the message's user and has no
		 * click handler, and no unread dot is passed to the player. Unsent clips are uploaded here
		 * as in showRightText.
		 */
		private void showRightVoice(ViewHandler vh, ImMessage message) {
			int voiceTime = message.getVoiceTime();
			setText(vh.voiceTimeTv, voiceTime + "″");

			float maxDimens = MobileUtils.getScreenWidth()
					- getResources().getDimension(R.dimen.d124);
			float minDimens = getResources().getDimension(R.dimen.d240);

			// 60秒最高
			float cnt = (maxDimens - minDimens) / 60;

			int w = (int) (voiceTime * cnt + minDimens);

			ViewUtils.setWidth(vh.voiceRl, w);

			BackgroudUtils.setImageView(vh.avatarIv, message.getUser()
					.getFaceUrl(), R.drawable.default_avatar);

			// 播放
			vh.voiceRl.setOnClickListener(new VoicePlayClickListener(
					getThisActivity(), message, vh.voiceIconIv, null, meId));

			// 补发
			if (message.isResend()) {
				viewShow(vh.resendIb);
				vh.resendIb.setOnClickListener(getOnClickListener());
				vh.resendIb.setTag(message);

				// 发送消息-需要发送的情况下才发送
			} else {
				viewHidden(vh.resendIb);
				if (!message.isSend()) {
					sendMsgVoice(vh.resendIb, vh.pb, message);
				}
			}
		}

		private ViewHandler createLeftVideoVh(View convertView) {
			ViewHandler vh = new ViewHandler();
			vh = new ViewHandler();
			vh.timeTv = findTextViewById(convertView, R.id.timeTv);
			vh.nameTv = findTextViewById(convertView, R.id.nameTv);
			vh.avatarIv = (RoundedImageView) convertView
					.findViewById(R.id.avatarIv);
			vh.imageRl = findRelativeLayoutById(convertView, R.id.imageRl);
			vh.imageIv = (RoundedImageView) convertView
					.findViewById(R.id.imageIv);

			return vh;
		}

		/**
		 * Video rows always show the icon URL thumbnail; the tag on imageIv lets clickImage open
		 * the player.
		 */
		private void showLeftVideo(ViewHandler vh, ImMessage message) {
			User user = message.getUser();

			int imageSise = getIntDimension(R.dimen.d400);
			String image = message.getIconUrl();

			BackgroudUtils.setImageViewWithWH(vh.imageIv, image,
					R.drawable.default_avatar, imageSise, imageSise);

			BackgroudUtils.setImageView(vh.avatarIv, user.getFaceUrl(),
					R.drawable.default_avatar);

			EmojiUtils.setEmojiText(vh.nameTv, user.getNickname());

			vh.avatarIv.setTag(user);
			vh.avatarIv.setOnClickListener(getOnClickListener());

			vh.imageIv.setTag(message);
			vh.imageIv.setOnClickListener(getOnClickListener());
		}

		private ViewHandler createRightVideoVh(View convertView) {
			ViewHandler vh = new ViewHandler();
			vh.avatarIv = (RoundedImageView) convertView
					.findViewById(R.id.avatarIv);

			vh.imageRl = findRelativeLayoutById(convertView, R.id.imageRl);
			vh.imageIv = (RoundedImageView) convertView
					.findViewById(R.id.imageIv);

			vh.timeTv = findTextViewById(convertView, R.id.timeTv);
			vh.resendIb = findImageButtonById(convertView, R.id.resendIb);
			vh.pb = (ProgressBar) convertView.findViewById(R.id.pb);

			return vh;
		}

		/**
		 * Thumbnail, avatar and tags as in the left row with me as sender, plus the send trigger
		 * that uploads both the video and its thumbnail through sendMsgVideo.
		 */
		private void showRightVideo(ViewHandler vh, ImMessage message) {
			String image = message.getIconUrl();

			int imageSise = getIntDimension(R.dimen.d400);
			BackgroudUtils.setImageViewWithWH(vh.imageIv, image,
					R.drawable.default_avatar, imageSise, imageSise);

			BackgroudUtils.setImageView(vh.avatarIv, me.getFaceUrl(),
					R.drawable.default_avatar);
			vh.avatarIv.setTag(me);
			vh.avatarIv.setOnClickListener(getOnClickListener());

			vh.imageIv.setTag(message);
			vh.imageIv.setOnClickListener(getOnClickListener());

			// 补发
			if (message.isResend()) {
				viewShow(vh.resendIb);
				vh.resendIb.setOnClickListener(getOnClickListener());
				vh.resendIb.setTag(message);

				// 发送消息-需要发送的情况下才发送
			} else {
				viewHidden(vh.resendIb);
				if (!message.isSend()) {
					sendMsgVideo(vh.resendIb, vh.pb, message);
				}
			}
		}

		private ViewHandler createJoinGroupVh(View convertView) {
			ViewHandler vh = new ViewHandler();
			vh.timeTv = findTextViewById(convertView, R.id.timeTv);
			vh.contentTv = findTextViewById(convertView, R.id.contentTv);
			return vh;
		}

		/**
		 * Notice rows show only the content text; the time header is handled in getView.
		 */
		private void showJoinGroup(ViewHandler vh, ImMessage message) {
			EmojiUtils.setEmojiText(vh.contentTv, message.getContent());
			logI("===============showJoinGroup");
		}

		@Override
		public Context getContext() {
			return getThisActivity();
		}
	}

	/**
	 * Every view built in code shares the activity's onClick through this.
	 */
	public View.OnClickListener getOnClickListener() {
		return this;
	}

	/**
	 * 发送文字消息
	 */
	private void sendMsgText(final ImageButton resendIb, final ImMessage message) {
		// isSend is set before the request, so the adapter does not start a second upload while
		// this one runs. The target is the group id in group chats and the partner uid otherwise,
		// so groupInfo or user must already be loaded; the second argument is 1 for groups and 0
		// otherwise, and the message's tanmu flag is passed along.
		message.setSend(true);

		viewHidden(resendIb);

		new ImAPI().sendMsg(isGroup ? groupInfo.getGroupId() : user.getUid(),
				isGroup ? 1 : 0, null, message.getContent(), 0, null, message.isTanmu(),
				new ModelCallBack<String>() {

					@Override
					public void callBack(int code, String desc, String t) {
						// On success the createTime parsed from the JSON reply replaces the local
						// time, a missing contentId becomes that time as text, and resend is
						// cleared. On failure the resend button is bound to this message and
						// shown, and resend is set so later binds show it instead of sending. The
						// message is cached either way.
						if (code == 0) {

							message.setSend(true);
							long createTime = JSON.parseObject(t).getLong(
									"createTime");
							message.setCreateTime(createTime);
							String contentId = message.getContentId();
							if (TextUtils.isEmpty(contentId)) {
								message.setContentId(createTime + "");
							}
							message.setResend(false);
						} else {
							message.setSend(false);
							resendIb.setOnClickListener(getOnClickListener());
							resendIb.setTag(message);
							viewShow(resendIb);
							message.setResend(true);
						}

						cacheMessage(message);
					}
				});

	}

	/**
	 * 发送图片消息
	 */
	private void sendMsgPic(final ImageButton resendIb, final ProgressBar pb, final ImMessage message) {
		// Uploads the file at iconUrl, which sendPicture sets to the same path as mediaUrl; the
		// callback mirrors sendMsgText and then hides the progress bar.
		viewHidden(resendIb);
		viewShow(pb);
		message.setSend(true);

		new ImAPI().sendMsg(isGroup ? groupInfo.getGroupId() : user.getUid(), isGroup ? 1 : 0, new File(
				message.getIconUrl()), null, 1, null, false, new ModelCallBack<String>() {

			@Override
			public void callBack(int code, String desc, String t) {

				if (code == 0) {
					message.setSend(true);
					long createTime = JSON.parseObject(t).getLong("createTime");
					message.setCreateTime(createTime);
					String contentId = message.getContentId();
					if (TextUtils.isEmpty(contentId)) {
						message.setContentId(createTime + "");
					}
					message.setResend(false);
				} else {
					message.setSend(false);
					resendIb.setTag(message);
					resendIb.setOnClickListener(getOnClickListener());
					viewShow(resendIb);
					message.setResend(true);
				}

				cacheMessage(message);
				viewHidden(pb);
			}
		});

	}

	/**
	 * 发送语音消息
	 */
	private void sendMsgVoice(final ImageButton resendIb, final ProgressBar pb, final ImMessage message) {
		// Uploads the recorded file at mediaUrl as content type 3, with the same callback handling
		// as the other senders.
		viewHidden(resendIb);
		viewShow(pb);
		message.setSend(true);
		new ImAPI().sendMsg(isGroup ? groupInfo.getGroupId() : user.getUid(), isGroup ? 1 : 0, new File(
				message.getMediaUrl()), null, 3, null, false, new ModelCallBack<String>() {

			@Override
			public void callBack(int code, String desc, String t) {

				if (code == 0) {
					message.setSend(true);
					long createTime = JSON.parseObject(t).getLong("createTime");
					message.setCreateTime(createTime);
					String contentId = message.getContentId();
					if (TextUtils.isEmpty(contentId)) {
						message.setContentId(createTime + "");
					}
					message.setResend(false);
				} else {
					message.setSend(false);
					resendIb.setOnClickListener(getOnClickListener());
					resendIb.setTag(message);
					viewShow(resendIb);
					message.setResend(true);
				}

				cacheMessage(message);
				viewHidden(pb);
			}
		});

	}

	/**
	 * 发送视频消息
	 */
	private void sendMsgVideo(final ImageButton resendIb, final ProgressBar pb,
			final ImMessage message) {
		// Sends the video at mediaUrl together with its saved thumbnail at iconUrl as content type
		// 2.
		viewHidden(resendIb);
		viewShow(pb);

		message.setSend(true);

		new ImAPI().sendMsg(isGroup ? groupInfo.getGroupId() : user.getUid(), isGroup ? 1 : 0, new File(
				message.getMediaUrl()), null, 2, new File(message.getIconUrl()), false,
				new ModelCallBack<String>() {

					@Override
					public void callBack(int code, String desc, String t) {
						if (code == 0) {
							message.setSend(true);
							long createTime = JSON.parseObject(t).getLong(
									"createTime");
							message.setCreateTime(createTime);
							String contentId = message.getContentId();
							if (TextUtils.isEmpty(contentId)) {
								message.setContentId(createTime + "");
							}
							message.setResend(false);
						} else {
							message.setSend(false);
							resendIb.setOnClickListener(getOnClickListener());
							resendIb.setTag(message);
							viewShow(resendIb);
							message.setResend(true);
						}

						cacheMessage(message);
						viewHidden(pb);
					}
				});

	}

	/**
	 * Prepares an own message for storage: read, not a notice, owned by meId and, for one-to-one
	 * chats, tied to the partner uid; then hands it to MessagePushUtils.
	 */
	protected void cacheMessage(ImMessage message) {
		// 自己发消息，直接为已读
		message.setIsRead(1);
		message.setNotice(false);
		message.setMeId(meId);
		if (!isGroup) {
			message.setUid(uid);
		}
		
		MessagePushUtils.handleMessage(message);
	}

	/**
	 * 发送文字消息.
	 */
	@OnClick(R.id.sendIb)
	private void sendText(View view) {
		// Emptiness is checked on the raw text; the text sent is EmojiUtils' conversion of the
		// editable, which carries the emoji image spans.
		String content = contentEt.getText().toString();
		if (TextUtils.isEmpty(content)) {
			toast("写点什么吧。");
		} else {
			content = EmojiUtils.toConverStr(contentEt.getText());
			// Tanmu text goes only to BoxAPI and is never added to the list; the field is cleared
			// only on success, so failed text stays for another try.
			if (isTanmu) {
				new BoxAPI().sendDanMu(content, new ModelCallBack<String>() {

					@Override
					public void callBack(int code, String desc, String t) {
						if (code == 0) {
							toast("弹幕已发送");
							contentEt.setText("");
						} else {
							toast("发送失败:" + desc);
						}
					}
				});
			} else {
				// A local message with client time and a database id from PushUtils; adding it
				// makes MsgAdapter send it when its row binds.
				ImMessage msg = new ImMessage();
				msg.setContent(content);
				msg.setContentType(0);
				msg.setCreateTime(System.currentTimeMillis());
				msg.setUser(me);
				msg.setGroupId(groupId);
				msg.setGroup(isGroup);
				msg.setId(PushUtils.createDbMessageID(meId, msg));
				msg.setTanmu(isTanmu);
				if (!isGroup) {
					msg.setUid(uid);
				}
				addMessage(msg);
				notifyDataSetChanged();
				contentEt.setText("");
				showLast();
			}

		}

	}

	/**
	 * 发送图片消息.
	 * 
	 * @param filePath
	 */
	private void sendPicture(String filePath) {

		// The path ImageUtils returns for the file and the image cache dir serves as both
		// thumbnail and media, and is what sendMsgPic uploads when the row binds.
		String savePath = CacheDir.getImageCacheDir();
		String imageDegreeZero = ImageUtils.getImageDegreeZero(filePath,
				savePath);

		ImMessage message = new ImMessage();
		message.setContentType(1);
		message.setCreateTime(System.currentTimeMillis());
		message.setIconUrl(imageDegreeZero);
		message.setMediaUrl(imageDegreeZero);
		message.setUser(me);
		message.setGroupId(groupId);
		message.setGroup(isGroup);
		message.setId(PushUtils.createDbMessageID(meId, message));
		if (!isGroup) {
			message.setUid(uid);
		}
		addMessage(message);

		viewHidden(moreLl);

		notifyDataSetChanged();
		showLast();
	}

	/**
	 * 发送语音
	 * 
	 * @param file
	 * @param length
	 */
	private void sendVoice(File file, int length) {

		ImMessage message = new ImMessage();
		message.setContentType(3);
		message.setCreateTime(System.currentTimeMillis());
		message.setMediaUrl(file.getAbsolutePath());

		// Duration in seconds comes from MediaPlayer; if preparing fails or gives zero, the
		// recorder's own length is used. The player is released in every case.
		int voiceTime = 0;
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(message.getMediaUrl());
			mp.prepare();
			voiceTime = CollectionUtils.size(mp.getDuration(), 1000);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mp.release();
		}

		message.setVoiceTime(voiceTime > 0 ? voiceTime : length);
		message.setUser(me);
		message.setGroupId(groupId);
		message.setGroup(isGroup);
		message.setId(PushUtils.createDbMessageID(meId, message));
		if (!isGroup) {
			message.setUid(uid);
		}
		addMessage(message);
		notifyDataSetChanged();
		showLast();
	}

	/**
	 * 发送视频
	 * 
	 * @param path
	 */
	private void sendVideo(String path) {

		try {

			// Kind 1 is the mini thumbnail kind. The thumbnail is saved under an MD5 of the
			// current time in the image cache dir, and dir + filename becomes the icon path. Any
			// exception drops the video with no message or toast.
			Bitmap videoThumbnail = getVideoThumbnail(path, 0, 0, 1);

			String filename = Md5Utils.MD5(System.currentTimeMillis() + "");
			String dir = CacheDir.getImageCacheDir();

			ImageUtils.saveBitmapFile(dir, filename, videoThumbnail);

			ImMessage message = new ImMessage();
			message.setContentType(2);
			message.setCreateTime(System.currentTimeMillis());
			message.setIconUrl(dir + filename);
			message.setMediaUrl(path);
			message.setUser(me);
			message.setGroupId(groupId);
			message.setGroup(isGroup);
			message.setId(PushUtils.createDbMessageID(meId, message));

			if (!isGroup) {
				message.setUid(uid);
			}
			addMessage(message);
			notifyDataSetChanged();
			showLast();
			viewHidden(moreLl);

		} catch (Exception e) {
		}
	}

	/**
	 * 返回.
	 */
	@OnClick(R.id.backIb)
	private void clickBack(View view) {
		finish();
	}

	/**
	 * 详情.
	 */
	@OnClick(R.id.infoBt)
	private void clickInfoIb(View view) {
		// Opens group or partner details; exceptions are swallowed, so a click before user is
		// loaded does nothing.
		try {
			KIntent intents = getIntents();
			if (isGroup) {
				intents.groupDetailAct(groupId, loadingView);
			} else {
				intents.userDetailAct(user.getUid(), loadingView);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 骑粉
	 */
	@OnClick(R.id.qifenIb)
	private void clickQifen(View view) {
		// Shows the qifen panel and closes the more panel.
		viewShow(qifenView);
		viewHidden(moreLl);
	}

	/**
	 * 监听返回.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes one open panel per press, checking more, then emoji, then qifen; with none
		// open, the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (moreLl.getVisibility() == View.VISIBLE) {
				viewHidden(moreLl);
				return true;
			}else if(emojiLl.getVisibility() == View.VISIBLE){
				viewHidden(emojiLl);
				return true;
			}else if (qifenView.getVisibility() == View.VISIBLE) {
				viewHidden(qifenView);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds the emoji panel once: the image getter for spans, the icon spacing, the pager and one
	 * page dot per page.
	 */
	private void initEmoji(){
		
		// 表情
		imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable d = null;
				// source is the drawable id clickEmoji wrote into the img tag; bounds equal to the
				// text size make the image sit inline like one character.
				int id = Integer.parseInt(source);
				d = getResources().getDrawable(id);
				d.setBounds(0, 0, (int) contentEt.getTextSize(), (int) contentEt.getTextSize());
				return d;
			}
		};
		
		emojiLLMarginTop = getIntDimension(R.dimen.d30);
		
		d100 = getDimension(R.dimen.d100);
		
		int screenWidth = MobileUtils.getScreenWidth();
		
		// Example with a 1080-pixel screen and d100 at 100 pixels: (1080 - 800) / 9, about 31
		// pixels before each icon.
		emojiMarginLeft = (screenWidth - d100 * ROW) / (ROW + 1);
		
		viewPager = new ViewPager(getThisActivity());
		
		emojiAdapter = new EmojiAdapter();
		viewPager.setAdapter(emojiAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				
				for(int i = 0 ; i < facePointsLl.getChildCount() ; i ++){
					RoundedImageView riv = (RoundedImageView) facePointsLl.getChildAt(i);
					if(i == page){
						BackgroudUtils.setColorCircleView(riv, "#8b8b8b");						
					}else{
						BackgroudUtils.setColorCircleView(riv, "#bbbbbb");
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Height fits LINE rows plus LINE + 1 margins: with d30 at 30 and d100 at 100 pixels, 30 *
		// 5 + 100 * 4 = 550.
		faceLl.addView(viewPager, -1, (int) (emojiLLMarginTop * (LINE+1) + d100 * LINE));
		
		// Page count from the emoji count and 32 icons per page, the same value EmojiAdapter
		// reports, so there is one dot per page.
		int size = CollectionUtils.size(emojis.length, LINE * ROW);
		
		// 页码指示点
		int d24 = getIntDimension(R.dimen.d24);
		int d30 = getIntDimension(R.dimen.d30);
		
		for(int i = 0 ; i < size ; i++){
						
			RoundedImageView riv = new RoundedImageView(getThisActivity());			
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(d24, d24);
			
			// The first dot has no left margin and starts dark, matching page 0, which is shown
			// first.
			if(i == 0){
				llp.leftMargin = 0;
			}else{
				llp.leftMargin = d30;
			}
			
			facePointsLl.addView(riv, llp);
			
			if(i == 0){
				BackgroudUtils.setColorCircleView(riv, "#8b8b8b");			
			}else{
				BackgroudUtils.setColorCircleView(riv, "#bbbbbb");			
			}
		}		
	}
	
	/**
	 * Works like backspace on contentEt: a selection is removed, otherwise the one character
	 * before the caret is, which removes a whole emoji since each takes one character; with the
	 * caret at 0 nothing happens. Example: ab|c becomes a|c.
	 */
	@OnClick(R.id.deleteIb)
	private void clickDeleteText(View view) {
		Editable text = contentEt.getText();
		
		int selectionStart = contentEt.getSelectionStart();
		int selectionEnd = contentEt.getSelectionEnd();
		
		if(selectionEnd > selectionStart){
			
			CharSequence subStart = text.subSequence(0, selectionStart);
			CharSequence subEnd = text.subSequence(selectionEnd, text.length());
			
			contentEt.setText(subStart);
			contentEt.append(subEnd);
			
			contentEt.setSelection(selectionStart);
			
		}else if(selectionStart == selectionEnd && selectionStart != 0){
			
			CharSequence subStart = text.subSequence(0, selectionStart - 1);
			CharSequence subEnd = text.subSequence(selectionEnd, text.length());
			
			contentEt.setText(subStart);
			contentEt.append(subEnd);
			
			contentEt.setSelection(selectionStart -1);
		}
	}
	
	/**
	 * Pages of eight qifen icons in two rows of four. The index is i * 4 + j + position * 8, so
	 * page 1 starts at item 8; slots past the end of the list are left empty.
	 */
	private class QifenAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return CollectionUtils.size(qifens, 8);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			LinearLayout view = new LinearLayout(getThisActivity());
			view.setOrientation(LinearLayout.VERTICAL);

			for (int i = 0; i < 2; i++) {

				LinearLayout ll = new LinearLayout(getThisActivity());

				for (int j = 0; j < 4; j++) {
					int index = i * 4 + j + position * 8;

					if (index < qifens.size()) {

						Qifen qifen = qifens.get(index);

						ImageView iv = new ImageView(getThisActivity());

						iv.setId(R.id.qifenItemIv);
						BackgroudUtils.setImageView(iv, KApplication
								.getInstance().selectMusicPic(
										qifen.getIconUrl()),
								R.drawable.default_avatar);
						iv.setTag(qifen);
						iv.setOnClickListener(getOnClickListener());

						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
								qifenWidth, d170);
						ll.addView(iv, llp);
					}
				}

				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						-1, d170);
				llp.topMargin = getIntDimension(R.dimen.d30);
				view.addView(ll, llp);
			}

			// The page is tagged with its position so destroyItem can find it again.
			view.setTag(position);
			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(container.findViewWithTag(position));
		}
	}
	
	/**
	 * Pages of LINE rows by ROW icons. The index is i * ROW + j + LINE * position * ROW, so page 1
	 * starts at index 32 and, with 47 emojis, fills row 0 and seven slots of row 1.
	 */
	private class EmojiAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return CollectionUtils.size(emojis.length, LINE * ROW);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			LinearLayout view = new LinearLayout(getThisActivity());
			view.setOrientation(LinearLayout.VERTICAL);

			for (int i = 0; i < LINE; i++) {

				LinearLayout ll = new LinearLayout(getThisActivity());

				for (int j = 0; j < ROW; j++) {
					int index = i * ROW + j + LINE * position * ROW;

					if (index < emojis.length) {
						
						int resource = emojis[index];
						
						ImageView iv = new ImageView(getThisActivity());

						iv.setId(R.id.emojiIv);
						
						iv.setBackgroundResource(resource);

						
						// The tag is the drawable id that clickEmoji writes into the text.
						iv.setTag(resource);
						iv.setOnClickListener(getOnClickListener());

						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
								(int)d100, (int)d100);
						llp.leftMargin = (int) emojiMarginLeft;
						ll.addView(iv, llp);
					}
				}

				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						-1, (int) d100);
				llp.topMargin = emojiLLMarginTop;
				view.addView(ll, llp);
			}

			view.setTag(position);
			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(container.findViewWithTag(position));
		}
	}

	/**
	 * 判断是否为当前聊天的消息。
	 * 
	 * @param meID
	 * @param groupID
	 * @return
	 */
	public boolean isThisMessage(String meID, String groupID) {
		// True only when both ids equal this screen's meId and groupId; any exception, such as a
		// null field, gives false.
		boolean result = false;
		try {
			if (this.meId.equals(meID) && this.groupId.equals(groupID)) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Owner check: groupInfo's uid equals meId, and false while groupInfo is null.
	 */
	private boolean isManager() {
		return groupInfo != null && groupInfo.getUid().equals(meId);
	}

	/**
	 * 读取所有消息
	 * 
	 * @param meId
	 * @param groupId
	 */
	public void readAllMessage(String meId, String groupId) {

		// Marks every unread row of this conversation as read. The first stored DbMessage serves
		// only as a carrier for isRead = 1: update writes that column to all rows matching meId,
		// isRead 0 and groupId. Any failure, such as an empty table, is ignored.
		try {
			DbUtils db = Db.getDbUitls();
			DbMessage findFirst = db.findFirst(DbMessage.class);
			findFirst.setIsRead(1);
			db.update(findFirst, WhereBuilder.b("meId", "=", meId).and("isRead", "=", "0")
					.and("groupId", "=", groupId), "isRead");
		} catch (Exception e) {
		}
	}
}
