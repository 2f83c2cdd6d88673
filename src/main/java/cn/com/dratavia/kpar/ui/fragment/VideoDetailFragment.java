/*
 * Shows a thumbnail for one video, given either as a URL or as a local path, and opens the video
 * screen with the original value when the play icon is clicked. A URL is mapped to a cache file
 * through Cache.getVideoPath and downloaded there if missing. onResume chooses between
 * downloading, making a thumbnail from a path, and closing the activity when neither value is set.
 */
package cn.com.dratavia.kpar.ui.fragment;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.ui.base.BaseFragment;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

public class VideoDetailFragment extends BaseFragment {

	private String videoUrl;
	@ViewInject(R.id.iv)
	private ImageView iv;
	private String videoPath;

	/**
	 * The URL travels in the arguments bundle under "video_url", which onCreate reads back.
	 */
	public static VideoDetailFragment newInstance(String videoUrl) {
		VideoDetailFragment fragment = new VideoDetailFragment();
		Bundle args = new Bundle();
		args.putString("video_url", videoUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			videoUrl = getArguments().getString("video_url");
			// Any value that does not start with "http" is taken as a local file path and used
			// directly.
			if (!videoUrl.startsWith("http")) {
				videoPath = videoUrl;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflate(R.layout.video_detail_fragment, inflater, container);
		logI("===============videodetailfragment onCreateView");
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		logI("============video detail fragment onresume");
		logI("===================this:" + this);
		// Runs on every resume; once dealUrl has set videoPath, later resumes go straight to
		// dealPath.
		if (TextUtils.isEmpty(videoPath) && TextUtils.isNotBlank(videoUrl)) {
			dealUrl();
		} else if (TextUtils.isNotBlank(videoPath)) {
			dealPath();
		} else {
			logI("============video detail fragment onresume finish");
			getActivity().finish();
		}
	}

	private void dealUrl() {

		// The cache path is stored before any download starts, so it also serves as the final
		// download target.
		videoPath = Cache.getVideoPath(videoUrl);
		File videoFile = new File(videoPath);
		if (videoFile.exists()) {
			dealPath();
		} else {
			// Downloading into a .temp file and renaming it afterwards means a file appears at the
			// cache path only once it is complete, which the exists check above relies on.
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
						// The reply can arrive after the fragment has left its activity, in which
						// case it returns without a toast or finish.
						if (getActivity() == null) {
							return;
						}
						toast("下载失败，请稍后再试");
						getActivity().finish();
					} else {
						dealPath();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if (getActivity() == null) {
						return;
					}
					toast("下载失败，请稍后再试");
					getActivity().finish();
				}
			});

		}
	}

	private void dealPath() {
		// createVideoThumbnail can return null, in which case the image view is cleared.
		Bitmap videoThumbnail = getVideoThumbnail(videoPath, 0, 0, MediaStore.Images.Thumbnails.MINI_KIND);
		iv.setImageBitmap(videoThumbnail);
	}

	private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
	}

	@OnClick(R.id.playIv)
	private void clickPlay(View view) {
		// Passes the original value, not the cached path.
		getIntents().videoAct(videoUrl);
	}
}
