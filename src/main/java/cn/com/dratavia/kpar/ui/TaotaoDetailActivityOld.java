/*
 * Builds a detail screen as a fixed list of rows: a user row, a looping video row, an info row, a
 * share row, a comment count row and comment rows. The video row starts a background loop that
 * maps the video's playback time to a frame PNG, blurs it and posts three square crops of it to
 * cover images on the UI thread. Those PNGs are the ones dealVideo writes with ffmpeg at 24 frames
 * per second under external storage. The UI thread and the loop share isRun and drawThread: onStop
 * clears isRun, each bind of the video row replaces drawThread so older loops exit, and onStart
 * rebinds the rows to start a loop again.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.com.dratavia.kpar.ffmpeg.FFmpegCmdUtils;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.MenuView;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.dratavia.kpar.utils.FastBlur;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 淘淘详情页
 */
public class TaotaoDetailActivityOld extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.sendBt)
	private Button sendBt;// 评论发送按钮
	@ViewInject(R.id.commentEt)
	private EditText commentEt;// 评论编辑框
	@ViewInject(R.id.moreRl)
	private RelativeLayout moreRl;// 更多布局
	@ViewInject(R.id.lv)
	private RefreshListView lv;
	private MenuView meunView;// 更多列表布局
	private TaotaoDetailAdapter adapter;
	/**
	 * shadow4Width fits two squares across with one d10 gap, and shadow9Width fits three across
	 * with two gaps; e.g. screenWidth 1080 and d10 20 give (1080 - 20) / 2 = 530 and (1080 - 40) /
	 * 3 = 346.
	 */
	private int screenWidth, d10, shadow4Width, shadow9Width;
	private Bitmap blackBitmap;// 黑色圆角遮罩图
	private String rootPath;
	/**
	 * Volatile because the UI thread writes it and the draw loop reads it.
	 */
	protected volatile boolean isRun;
	/**
	 * Identifies the one loop that may keep running; a loop exits once this no longer refers to
	 * its own thread.
	 */
	private volatile Thread drawThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taotao_detail_act);
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		BackgroudUtils.setColorRoundView(sendBt, "#787878", R.dimen.d18);
		BackgroudUtils.setColorRoundView(commentEt, "#ffffff", R.dimen.d18);
		meunView = new MenuView(moreRl);
		screenWidth = MobileUtils.getScreenWidth();
		d10 = getIntDimension(R.dimen.d10);
		shadow4Width = (screenWidth - d10) / 2;
		shadow9Width = (screenWidth - d10 * 2) / 3;
		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(false);
		// Must come after screenWidth, d10 and shadow4Width are set, since getBitmap sizes its
		// shapes from them.
		blackBitmap = getBitmap();
		adapter = new TaotaoDetailAdapter();
		lv.setAdapter(adapter);
	}

	public View.OnClickListener getOnClickListener() {
		return this;
	}

	/**
	 * Runs ffmpeg on a new thread to turn 13.mp4 into one PNG per 1/24 second, named out1.png,
	 * out2.png and so on, which matches the numbering that draw computes.
	 */
	public void dealVideo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String path = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					FFmpegCmdUtils cmd = new FFmpegCmdUtils();
					String cmdString = "ffmpeg -i " + path
							+ "/13.mp4 -f image2 -vf fps=fps=24 " + path
							+ "/zpic/out%d.png";
					cmd.ffmpegcore(cmdString);
					logI("=============处理完成");
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * On an IOException the partly written file is deleted; the stream is closed in finally
	 * whether or not writing succeeded.
	 */
	public void saveBitmapFile(File file, Bitmap bitmap) {
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 将整张bitmap缩放到指定的宽高
	 */
	private static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Each axis is scaled on its own, so the aspect ratio is not kept; e.g. a 1080x1920 frame
		// scaled to 10x10 uses factors of about 0.0093 and 0.0052.
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newbmp;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreRl:
			meunView.show();
			break;
		}
	}

	@OnClick(R.id.backRl)
	private void clickBack(View v) {
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Makes the draw loop leave after its current frame.
		isRun = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebinding the rows starts the draw loop again after onStop.
		if (adapter != null) {
			// Rebinding the video row sets isRun again and starts a new draw thread.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 在屏幕宽的方形图上绘制三个黑色圆角矩形
	 */
	private Bitmap getBitmap() {
		// Square of screen width holding three black rounded squares at top left, top right and
		// bottom left, with the bottom right left empty; with width 1080 and d10 20 the right and
		// lower squares span 550 to 1080.
		Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenWidth,
				Bitmap.Config.ARGB_8888);
		// 创建画布
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		Rect rect = new Rect(0, 0, shadow4Width, shadow4Width);
		RectF rectF = new RectF(rect);
		canvas.drawRoundRect(rectF, 50, 50, paint);
		Rect rect2 = new Rect(shadow4Width + d10, 0, screenWidth,
				shadow4Width);
		RectF rectF2 = new RectF(rect2);
		canvas.drawRoundRect(rectF2, 50, 50, paint);
		Rect rect3 = new Rect(0, shadow4Width + d10, shadow4Width,
				screenWidth);
		RectF rectF3 = new RectF(rect3);
		canvas.drawRoundRect(rectF3, 50, 50, paint);
		return bitmap;
	}

	/**
	 * Has 15 rows and no item data. getView inflates a new view on every call and ignores
	 * convertView, so each bind of position 1 makes a new VideoView and a new draw thread.
	 */
	private class TaotaoDetailAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 15;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (position == 0) {// 人物的信息
				v = inflate(R.layout.row_taotao_detail_user);
			} else if (position == 1) {// 视频层
				v = inflate(R.layout.row_taotao_detail_video_old);
				RelativeLayout videoRl = (RelativeLayout) v
						.findViewById(R.id.videoRl);
				VideoView videoView = (VideoView) v
						.findViewById(R.id.videoView);
				RoundedImageView coverIv = (RoundedImageView) v
						.findViewById(R.id.coverIv);
				RoundedImageView coverIv1 = (RoundedImageView) v
						.findViewById(R.id.coverIv1);
				RoundedImageView converIv2 = (RoundedImageView) v
						.findViewById(R.id.coverIv2);

				ImageButton playIb = (ImageButton) v
						.findViewById(R.id.playIb);
				ViewUtils.setWH(videoRl, screenWidth, screenWidth);
				videoView.setVideoPath(rootPath + "/13.mp4");
				videoView
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// Restarting on completion makes the video loop.
								videoView.start();
							}
						});
				videoView.start();
				// Set before the thread starts so the loop below runs until onStop clears it or a
				// newer bind replaces the thread.
				isRun = true;
				drawThread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Two ways out: onStop clears isRun, or a later bind of the video row
						// stores a newer thread in drawThread.
						while (isRun && drawThread == Thread.currentThread()) {
							try {
								// A failed frame, such as a missing PNG for which decodeFile
								// returns null, throws here; the exception is caught and the loop
								// tries again with the next playback position.
								draw(coverIv, coverIv1, converIv2, videoView);
							} catch (Exception e) {
							}
						}
					}
				});
				drawThread.start();

			} else if (position == 2) {// 淘淘信息
				v = inflate(R.layout.row_taotao_detail_info);
			} else if (position == 3) {// 分享条目
				v = inflate(R.layout.row_taotao_detail_share);
				// This local view is in the share row and shadows the field; its click goes to the
				// activity's onClick, which shows the menu.
				RelativeLayout moreRl = findRelativeLayoutById(v, R.id.moreRl);
				moreRl.setOnClickListener(TaotaoDetailActivityOld.this
						.getOnClickListener());
			} else if (position == 4) {// 评论总数
				v = inflate(R.layout.row_taotao_detail_comment_count);
			} else {// 评论条目
				v = inflate(R.layout.row_taotao_detail_comment);
			}
			return v;
		}

		protected void draw(final ImageView iv, final ImageView iv1,
				final ImageView iv2, VideoView vv) {
			// Called on the draw thread; only the final setImageBitmap calls are posted to the UI
			// thread.
			int cu = vv.getCurrentPosition();
			// Playback milliseconds to frame number at 24 frames per second, numbered from 1,
			// e.g. 2000 * 24 / 1000 + 1 = 49, which reads out49.png.
			cu = cu * 24 / 1000 + 1;
			LogUtils.i("===========current:" + cu);
			long time = System.currentTimeMillis();
			Bitmap bitmap = BitmapFactory.decodeFile(rootPath + "/zpic/out" + cu
					+ ".png");
			// Shrinking to 10x10 before blurring with radius 3 keeps the blur cheap, and scaling
			// back up to screen width spreads it into a soft, heavy blur.
			Bitmap zb = zoomBitmap(bitmap, 10, 10);
			final Bitmap zoomBitmap = zoomBitmap(FastBlur.doBlur(zb, 3, false),
					screenWidth, screenWidth);
			logI("========time:" + (System.currentTimeMillis() - time));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// E.g. a 1080 wide bitmap gives w = 530, and the crops are the 530 squares at
					// (0,0), (530,0) and (0,530).
					int w = zoomBitmap.getWidth() / 2 - 10;
					iv.setImageBitmap(Bitmap.createBitmap(zoomBitmap, 0, 0, w,
							w));
					iv1.setImageBitmap(Bitmap.createBitmap(zoomBitmap, w, 0, w,
							w));
					iv2.setImageBitmap(Bitmap.createBitmap(zoomBitmap, 0, w, w,
							w));
				}
			});
		}

		@Override
		public Context getContext() {
			// Gives the base adapter the activity as its context, from which it inflates the rows.
			return TaotaoDetailActivityOld.this.getThisActivity();
		}
	}
}
