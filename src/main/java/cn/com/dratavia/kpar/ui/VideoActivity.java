/*
 * Plays a video in a loop, either straight from a local path or after downloading a remote URL
 * into a cache file. onCreate treats any url not starting with "http" as a local path. onResume
 * then picks the download route or the play route, and the download callbacks set videoPath and
 * start playback once the file is in place. downloadHandler keeps a second download from starting
 * and is cancelled in onDestroy.
 */
package cn.com.dratavia.kpar.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

public class VideoActivity extends BaseActivity {

    @ViewInject(R.id.videoView)
    private VideoView videoView;
    private String videoUrl;
    private String videoPath;
    private HttpHandler<File> downloadHandler;
    @ViewInject(R.id.pb)
    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_act);
        videoUrl = getIntent().getStringExtra("video_url");
        if (!videoUrl.startsWith("http")) {
            videoPath = videoUrl;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // dealUrl sets videoPath once the file is complete, so later resumes take the dealPath branch.
        if (TextUtils.isEmpty(videoPath) && TextUtils.isNotBlank(videoUrl)) {
            dealUrl();
        } else if (TextUtils.isNotBlank(videoPath)) {
            dealPath();
        } else {
            finish();
        }
    }

    private void dealUrl() {
        if (downloadHandler != null) {
            return;
        }
        // The download writes to the cache path plus ".temp" and is renamed on success, so a file
        // at the cache path itself is taken as complete and reused on later visits.
        final String cachePath = Cache.getVideoPath(videoUrl);
        File videoFile = new File(cachePath);
        final String tempTarget = new StringBuilder(cachePath).append(".temp").toString();
        if (videoFile.exists()) {
            videoPath = cachePath;
            dealPath();
        } else {
            viewShow(pb);
            downloadHandler = new HttpUtils().download(videoUrl, tempTarget, true, false, new RequestCallBack<File>() {

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    // Progress is a percentage: 500 of 2000 bytes gives 500 * 100 / 2000 = 25.
                    // Multiplying before dividing keeps the integer result from dropping to 0.
                    pb.setProgress((int) ((current * 100) / total));
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    File file = new File(tempTarget);
                    boolean renameTo = file.renameTo(new File(cachePath));
                    // A failed rename is handled like a failed download, with a toast and the
                    // screen closing.
                    if (!renameTo) {
                        toast("下载失败，请稍后再试");
                        finish();
                    } else {
                        viewHidden(pb);
                        videoPath = cachePath;
                        dealPath();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    toast("下载失败，请稍后再试");
                    finish();
                }
            });
        }
    }

    private void dealPath() {
        Uri uri = Uri.parse(videoPath);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // 循环播放
                videoView.start();
            }
        });
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @OnClick(R.id.shadowView)
    private void clickShadow(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // A download still in progress is cancelled when the screen goes away.
        if (downloadHandler != null) {
            downloadHandler.cancel();
        }
        super.onDestroy();
    }

}
