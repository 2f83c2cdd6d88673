/*
 * Lays out best topics, decoded from the "best_topics" JSON extra, as a grid of square tiles with
 * three per list row. Type 1 topics show their icon image. Other types show a play overlay and a
 * thumbnail taken from the video itself, which is read from a local path or first downloaded into
 * the cache. Tapping a tile opens an image pager for type 1 or a video player for type 2.
 * Pull-to-refresh and load-more are switched off, so the list stays fixed for the life of the
 * screen.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.BestTopic;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.alibaba.fastjson.JSON;
import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BestTopicListActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.lv)
	private RefreshListView lv;

	private ImageAdapter adapter;
	private List<BestTopic> bestTopiclist;
	private int perW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_list_act);
		String bestTopicsJson = getIntent().getStringExtra("best_topics");
		bestTopiclist = JSON.parseArray(bestTopicsJson, BestTopic.class);
		CollectionUtils.log(bestTopiclist);

		int screenWidth = MobileUtils.getScreenWidth();
		float d5 = getDimension(R.dimen.d5);

		// The three tiles share the screen width minus six d5 gaps. For example, a 1080 px screen
		// with d5 = 10 px gives (1080 - 60) / 3 = 340 px per side.
		perW = (int) ((screenWidth - (6 * d5)) / 3);

		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(false);
		adapter = new ImageAdapter();
		lv.setAdapter(adapter);

	}

	@OnClick(R.id.backIv)
	private void clickBack(View view) {
		finish();
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// getView reads three topics per row at position * 3 + i, so this count is used as a
			// number of rows.
			return CollectionUtils.size(bestTopiclist, 3);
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
		public Context getContext() {
			return getThisActivity();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHandler vh = null;
			// A new row looks up its three tiles and three play icons once and makes each tile
			// square. Recycled rows reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = inflate(R.layout.row_image);
				vh = new ViewHandler();
				vh.ivs = new ArrayList<ImageView>();
				vh.ivs.add(findImageViewById(convertView, R.id.iv1));
				vh.ivs.add(findImageViewById(convertView, R.id.iv2));
				vh.ivs.add(findImageViewById(convertView, R.id.iv3));
				vh.playIvs = new ArrayList<ImageView>();
				vh.playIvs.add(findImageViewById(convertView, R.id.playIv1));
				vh.playIvs.add(findImageViewById(convertView, R.id.playIv2));
				vh.playIvs.add(findImageViewById(convertView, R.id.playIv3));
				for (ImageView iv : vh.ivs) {
					ViewUtils.setWH(iv, perW, perW);
				}
				convertView.setTag(vh);
			} else {
				vh = (ViewHandler) convertView.getTag();
			}

			for (int i = 0; i < 3; i++) {
				int index = position * 3 + i;
				ImageView imageView = vh.ivs.get(i);
				ImageView playIv = vh.playIvs.get(i);
				// Cells past the end of the list are hidden, so the last row can hold one or two
				// tiles. For example, 7 topics give three rows, with only the first cell of the
				// third row visible.
				if (index < bestTopiclist.size()) {
					viewShow(imageView);

					BestTopic bestTopic = bestTopiclist.get(index);

					if (bestTopic.getType() == 1) {
						viewHidden(playIv);
						String iconUrl = bestTopic.getIconUrl();
						BackgroudUtils.setImageView(imageView, iconUrl, R.drawable.default_avatar);
					} else {
						viewShow(playIv);
						String sourceUrl = bestTopic.getSourceUrl();
						// Remote sources go through the download cache, and any other value is
						// treated as a local file path.
						if (sourceUrl.startsWith("http")) {
							dealUrl(imageView, sourceUrl);
						} else {
							dealPath(imageView, sourceUrl);
						}
					}
					// The tag links the tile to its topic. onClick uses it, and so does the
					// download callback when it checks that the tile still shows the same video.
					imageView.setTag(bestTopic);
					imageView.setOnClickListener(getOnClickListener());
				} else {
					viewHidden(imageView);
				}

			}
			return convertView;
		}

		private class ViewHandler {
			public List<ImageView> ivs;
			public List<ImageView> playIvs;
		}

		private void dealUrl(final ImageView imageView, final String videoUrl) {
			// If the cached file for this URL already exists, the thumbnail is made from it
			// without any download.
			final String videoPath = Cache.getVideoPath(videoUrl);
			File videoFile = new File(videoPath);
			if (videoFile.exists()) {
				dealPath(imageView, videoPath);
			} else {
				// The download goes to a .temp name and is renamed only on success. This keeps a
				// partial file from sitting at the final path, where exists() would accept it on a
				// later bind.
				final String tempTarget = videoPath + ".temp";

				new HttpUtils().download(videoUrl, tempTarget, true, false, new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						File file = new File(tempTarget);
						boolean renameTo = file.renameTo(new File(videoPath));
						if (!renameTo) {
							toast("下载失败，请稍后再试");
							// Passing null leaves the tile's current image as it is, because
							// dealPath skips blank paths.
							dealPath(imageView, null);
						} else if (imageView.getTag() instanceof BestTopic
								&& videoUrl.equals(((BestTopic) imageView.getTag()).getSourceUrl())) {
							dealPath(imageView, videoPath);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						toast("下载失败，请稍后再试");
						dealPath(imageView, null);
					}
				});
			}
		}

		private void dealPath(ImageView imageView, String videoPath) {
			if (TextUtils.isNotBlank(videoPath)) {
				// The thumbnail is taken from the video file at MINI_KIND size.
				// createVideoThumbnail returns null when the file cannot be decoded, and setting
				// null clears the image.
				Bitmap videoThumbnail = getVideoThumbnail(videoPath, 0, 0, Thumbnails.MINI_KIND);
				imageView.setImageBitmap(videoThumbnail);
			}
		}

		private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
			return bitmap;
		}

	}

	private OnClickListener getOnClickListener() {
		return this;
	}

	@Override
	public void onClick(View v) {
		BestTopic bestTopic = (BestTopic) v.getTag();

		KIntent kIntentNew = new KIntent(getThisActivity());
		// Type 1 opens a one-image pager at index 0, type 2 opens the video player, and other
		// types do nothing.
		if (bestTopic.getType() == 1) {
			kIntentNew.imagePagerAct(new String[] { bestTopic.getSourceUrl() }, 0);
		} else if (bestTopic.getType() == 2) {
			kIntentNew.videoAct(bestTopic.getSourceUrl());
		}
	}
}
