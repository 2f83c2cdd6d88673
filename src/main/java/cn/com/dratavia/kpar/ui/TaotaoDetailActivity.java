/*
 * Downloads one item's video once into a cache file named by the MD5 of its URL, then plays it in
 * a list row while a blurred frame follows playback behind it. onCreate builds the item and the
 * cache paths and starts a download if the final file is absent. The download callback splits the
 * temp file into PNG frames with ffmpeg, renames it to the final path, blurs every frame into a
 * sibling "_blur" directory and deletes the raw frames. The adapter's video row fills the shared
 * player and button fields that the click, completion and download handlers toggle. A polling
 * thread, run while the volatile isRun flag is set, maps playback position to a frame and posts
 * its blurred bitmap to the cover layout on the UI thread.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.com.dratavia.kpar.cache.CacheDir;
import cn.com.dratavia.kpar.ffmpeg.FFmpegCmdUtils;
import cn.com.dratavia.kpar.model.Taotao;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.dratavia.kpar.utils.TaotaoPicUtils;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.ImageUtils;
import com.bravonix.aframe.core.uitls.Md5Utils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

public class TaotaoDetailActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {

	/**
	 * Used as both width and height of the square video area and as the width passed to the blur
	 * layout.
	 */
	private int					screenWidth;

	@ViewInject(R.id.lv)
	private RefreshListView		lv;
	private TaotaoDetailAdapter	adapter;

	private Taotao				taotao;

	private String				videoDir;
	private String				videoName;
	private String				videoPath;
	private String				videoTempPath;
	private String				videoUrl;

	/**
	 * True once the final mp4 exists: set in onCreate, by a successful rename after download, and
	 * cleared on failure.
	 */
	private boolean				isExist;

	private ImageView			coverIv;
	private ImageButton			playIb;
	private ImageButton			pauseIb;
	private ProgressBar			playPb;
	private VideoView			videoView;
	@ViewInject(R.id.loadingView)
	private View				loadingView;

	/**
	 * Volatile because the polling thread reads it while onStop writes it on the UI thread.
	 */
	private volatile boolean	isRun;
	private RelativeLayout		coverRl;
	private String				picDirPath;
	private String				blurPicDirPath;

	/**
	 * Stops a second download starting while one runs; cleared after the rename or on failure.
	 */
	private boolean				isDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taotao_detail_act);
		screenWidth = MobileUtils.getScreenWidth();

		// The item is built in place with fixed values; its video URL drives every cache path
		// below.
		taotao = new Taotao();
		taotao.setType(7);
		taotao.setPic("http://img.cdn.example/yunstore/im/20160104/1451896042096185.jpg");
		taotao.setVideo("http://img.cdn.example/yunstore/im/20160104/1451896037827446.mp4");
		ArrayList<Integer> numBoxNums = new ArrayList<Integer>();
		numBoxNums.add(1);
		taotao.setNumBoxNums(numBoxNums);

		videoUrl = taotao.getVideo();
		videoDir = CacheDir.getTaotaoVideoDir();

		// Paths are plain concatenation, so the cache dir must end with a separator; e.g. hash
		// "abc" gives abc.mp4, abc_temp.mp4, frames in abc/ and blurred frames in abc_blur/.
		videoName = Md5Utils.MD5(videoUrl);
		videoPath = videoDir + videoName + ".mp4";
		videoTempPath = videoDir + videoName + "_temp.mp4";
		picDirPath = videoDir + videoName;
		blurPicDirPath = picDirPath + "_blur";

		// Only the final name counts, so a partly downloaded temp file never makes the video
		// playable.
		isExist = new File(videoPath).exists();

		if (!isExist) {
			downloadVideo();
		}

		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(false);
		adapter = new TaotaoDetailAdapter();
		lv.setAdapter(adapter);
	}

	private void downloadVideo() {
		if (!isDownload) {
			isDownload = true;
			HttpUtils httpUtils = new HttpUtils();
			// The xUtils arguments turn on resume of a partial temp file and turn off renaming of
			// the target.
			httpUtils.download(videoUrl, videoTempPath, true, false, new RequestCallBack<File>() {
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					// Frame extraction and blurring are slow, so they run on a new thread instead
					// of the callback's thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								logI("===============download 1");
								File picDir = new File(picDirPath);
								if (!picDir.exists()) {
									picDir.mkdirs();
								}

								logI("===============download 2");
								// At 20 fps ffmpeg writes out1.png, out2.png, ..., one frame per
								// 50 ms of video, the numbering both the blur loop and the polling
								// thread depend on.
								String cmd = "ffmpeg -i " + videoTempPath + " -f image2 -vf fps=fps=20 " + picDirPath + "/out%d.png";
								FFmpegCmdUtils fFmpegKit = new FFmpegCmdUtils();
								fFmpegKit.ffmpegcore(cmd);

								logI("===============download 3");
								// The rename happens only after extraction, so the frames
								// directory is already filled once isExist turns true.
								isExist = new File(videoTempPath).renameTo(new File(videoPath));
								isDownload = false;

								if (isExist) {
									logI("===============download 4");
									// A visible progress bar means the user pressed play while the
									// file was missing, so playback starts by itself.
									if (playPb != null && playPb.getVisibility() == View.VISIBLE) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												logI("===============download 5");
												if (videoView != null) {
													videoView.setVideoPath(videoPath);
													videoView.setOnCompletionListener(TaotaoDetailActivity.this);
													// Seeking to 1 ms shows the first frame without
													// starting playback.
													videoView.seekTo(1);
												}
												if (playIb != null) {
													viewHidden(playIb);
												}
												if (pauseIb != null) {
													viewShow(pauseIb);
												}
												if (playPb != null) {
													viewHidden(playPb);
												}
												play();
											}
										});
									}

									logI("===============download 6");
									// Names are rebuilt from the file count, not the listed names,
									// so numbering must start at 1 with no gaps; 40 files give
									// out1 to out40.
									String[] imgNames = picDir.list();
									for (int i = 1; i <= imgNames.length; i++) {
										String imgName = "out" + i + ".png";
										Bitmap bitmap = BitmapFactory.decodeFile(picDirPath + "/" + imgName);
										bitmap = TaotaoPicUtils.getBlurBitmap(bitmap);
										ImageUtils.saveBitmapFile(blurPicDirPath, imgName, bitmap);
									}

									logI("===============download 7");
									// Raw frames are removed once blurred; until then the polling
									// thread can still blur one itself from the raw file.
									File files[] = picDir.listFiles();
									if (files != null && files.length > 0) {
										for (File file : files) {
											if (file != null && file.exists()) {
												file.delete();
											}
										}
									}
									picDir.delete();

									logI("===============download 8");
								} else {
									logI("===============download 9");
									// onFailure changes views, so it is posted to the UI thread,
									// with null error and message.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											onFailure(null, null);
										}
									});
								}
							} catch (Exception e) {
								logThrowable(e);
							}
						}
					}).start();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Resetting both flags lets the next play click start the download again.
					isExist = false;
					isDownload = false;
					// The toast shows only if the user was waiting on the progress bar.
					if (playPb != null && playPb.getVisibility() == View.VISIBLE) {
						viewHidden(playPb);

						toast("文件下载失败，请稍候再试");
					}
					if (playIb != null) {
						viewShow(playIb);
					}
					if (pauseIb != null) {
						viewHidden(pauseIb);
					}
				}
			});
		}
	}

	private void play() {
		// The polling thread starts before the video so the blurred background follows from the
		// first frame.
		startThread();

		if (coverIv != null) {
			viewHidden(coverIv);
		}

		if (videoView != null) {
			videoView.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Playback end returns the controls to the paused state; the polling thread keeps running
		// until onStop.
		pause();
	}

	private void pause() {
		if (videoView != null) {
			videoView.pause();
		}

		if (playIb != null) {
			viewShow(playIb);
		}
		if (pauseIb != null) {
			viewHidden(pauseIb);
		}
		if (playPb != null) {
			viewHidden(playPb);
		}
	}

	private void startThread() {
		// The flag check means repeated play calls start at most one polling thread at a time.
		if (!isRun) {
			isRun = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (isRun) {
						try {
							// Polling every 20 ms is faster than the 50 ms frame step, so each
							// frame gets a turn.
							Thread.sleep(20);

							// frames were extracted at 20 fps, i.e. one frame every 50 ms
							int currentIndex = videoView.getCurrentPosition() / 50 + 1;

							// At position 1234 ms, 1234 / 50 + 1 = 25, so out25.png is loaded.
							String blurPicPath = blurPicDirPath + "/out" + currentIndex + ".png";
							String picPath = picDirPath + "/out" + currentIndex + ".png";

							Bitmap blurBitmap = null;

							// A cached blurred frame is preferred; otherwise the raw frame is
							// blurred and saved so later passes find it ready.
							if (new File(blurPicPath).exists()) {
								blurBitmap = BitmapFactory.decodeFile(blurPicPath).copy(Bitmap.Config.ARGB_8888, true);
							} else if (new File(picPath).exists()) {
								blurBitmap = BitmapFactory.decodeFile(picPath).copy(Bitmap.Config.ARGB_8888, true);
								blurBitmap = TaotaoPicUtils.getBlurBitmap(blurBitmap);

								ImageUtils.saveBitmapFile(blurPicDirPath, "out" + currentIndex + ".png", blurBitmap);
							}

							if (blurBitmap != null) {
								final Bitmap doBitmap = blurBitmap;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										TaotaoPicUtils.setBlurRl(getThisActivity(), coverRl, screenWidth, taotao, doBitmap);
									}
								});
							}
						} catch (Exception e) {
						}
					}
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onStop cleared isRun, so a video still playing on return needs its polling thread
		// started again.
		if (videoView != null && videoView.isPlaying()) {
			startThread();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The polling loop exits after its current pass.
		isRun = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pauseIb:
			clickPause();
			break;
		case R.id.playIb:
			clickPlay();
			break;
		}
	}

	private void clickPause() {
		pause();
	}

	private void clickPlay() {
		// Without the file, the progress bar is shown and a download starts; that visible bar is
		// what the download callback checks to begin playback.
		if (isExist) {
			if (playIb != null) {
				viewHidden(playIb);
			}
			if (pauseIb != null) {
				viewShow(pauseIb);
			}
			if (playPb != null) {
				viewHidden(playPb);
			}
			play();
		} else {
			if (playIb != null) {
				viewHidden(playIb);
			}
			if (pauseIb != null) {
				viewHidden(pauseIb);
			}
			if (playPb != null) {
				viewShow(playPb);
			}
			if (!isDownload) {
				downloadVideo();
			}
		}
	}

	/**
	 * Lets the inner adapter wire the row's buttons to this activity.
	 */
	public View.OnClickListener getOnClickListener() {
		return this;
	}

	private class TaotaoDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed layout: row 0 user, 1 video, 2 info, 3 share, 4 comment count, and rows 5 to
			// 14 comments.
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

		// The video row is a type of its own, so the list hands it back when it is scrolled to
		// again, and the player and its buttons carry on.
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Only position 1 is given view type 1.
			return position == 1 ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			// convertView is ignored except for the video row, so every other call inflates a
			// fresh row.
			if (position == 1 && convertView != null) {
				view = convertView;
			} else if (position == 0) {
				view = inflate(R.layout.row_taotao_detail_user);
			} else if (position == 1) {
				// This row fills the activity's player and button fields. Those fields stay null
				// until the row is first built, which is why other methods null-check them. It is
				// built once, then handed back as convertView.
				view = inflate(R.layout.row_taotao_detail_video);

				RelativeLayout videoRl = (RelativeLayout) view.findViewById(R.id.videoRl);
				coverRl = (RelativeLayout) view.findViewById(R.id.coverRl);
				playPb = (ProgressBar) view.findViewById(R.id.playPb);
				coverIv = (ImageView) view.findViewById(R.id.coverIv);

				playIb = findImageButtonById(view, R.id.playIb);
				pauseIb = findImageButtonById(view, R.id.pauseIb);

				videoView = (VideoView) view.findViewById(R.id.videoView);

				// The video area is a square of screen width on each side.
				ViewUtils.setWH(videoRl, screenWidth, screenWidth);

				TaotaoPicUtils.setImageView(getContext(), coverRl, coverIv, taotao, screenWidth);

				playIb.setOnClickListener(getOnClickListener());
				pauseIb.setOnClickListener(getOnClickListener());

				// With the file cached, the cover is hidden and the first frame loaded; otherwise
				// the cover stays until play.
				if (isExist) {
					viewHidden(coverIv);

					videoView.setVideoPath(videoPath);
					videoView.setOnCompletionListener(TaotaoDetailActivity.this);
					videoView.seekTo(1);
				} else {
					viewShow(coverIv);
				}
			} else if (position == 2) {
				view = inflate(R.layout.row_taotao_detail_info);
			} else if (position == 3) {
				view = inflate(R.layout.row_taotao_detail_share);
			} else if (position == 4) {
				view = inflate(R.layout.row_taotao_detail_comment_count);
			} else {
				view = inflate(R.layout.row_taotao_detail_comment);
			}
			return view;
		}

		@Override
		public Context getContext() {
			// Views in the adapter are inflated against this activity.
			return getThisActivity();
		}

	}
}
