/*
 * Runs a picture chooser sheet inside a given RelativeLayout and turns the user's choice into a
 * local image path shown in an ImageView. The camera writes straight to cameraFile, while the
 * gallery returns a content Uri. In avatar mode both results go through the system crop activity,
 * whose output also lands in cameraFile, before dealFile loads it. The host Activity must pass its
 * results to onActivityResult, and the context must be an Activity because every request is
 * started through it.
 */
package cn.com.dratavia.kpar.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dratavia.kpar.KRequestCode;
import cn.com.dratavia.kpar.cache.CacheDir;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.SDCardUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

public class TakePicView implements View.OnClickListener {

	/**
	 * Path of the last picture taken, picked or cropped. It is null until then, and after a
	 * gallery pick whose path could not be found.
	 */
	private String picPath;

	private View picShadowView;
	private LinearLayout picTotalLl;
	private LinearLayout picLl;
	private TextView takePicTv, galleryTv, picCancelTv, picTitleTv;
	private LinearLayout deletePicLl;
	private TextView deletePicTv;
	private ImageView iv;

	private int duration = 200;

	private RelativeLayout picRl;
	private Context context;
	/**
	 * When true, camera and gallery results are cropped to an avatarSize square before use; when
	 * false they are shown as they are.
	 */
	private boolean isAvatar;
	private View.OnClickListener deleteCallBack;
	/**
	 * Value handed back to deleteCallBack as the clicked view's tag.
	 */
	private Object dataObj;
	private int avatarSize = 300;

	public TakePicView(Context context, RelativeLayout picRl, ImageView iv, boolean isAvatar) {
		this.context = context;
		this.picRl = picRl;
		this.iv = iv;
		this.isAvatar = isAvatar;
		this.picShadowView = picRl.findViewById(R.id.picShadowView);
		this.picTotalLl = (LinearLayout) picRl.findViewById(R.id.picTotalLl);
		this.picLl = (LinearLayout) picRl.findViewById(R.id.picLl);
		this.takePicTv = (TextView) picRl.findViewById(R.id.takePicTv);
		this.galleryTv = (TextView) picRl.findViewById(R.id.galleryTv);
		this.picCancelTv = (TextView) picRl.findViewById(R.id.picCancelTv);
		this.picTitleTv = (TextView) picRl.findViewById(R.id.picTitleTv);
		this.deletePicLl = (LinearLayout) picRl.findViewById(R.id.deletePicLl);
		this.deletePicTv = (TextView) picRl.findViewById(R.id.deletePicTv);

		// Measures the sheet up front so getMeasuredHeight gives the slide distance for show and
		// hidden before any layout pass.
		ViewUtils.measureView(picTotalLl);

		picCancelTv.setOnClickListener(this);
		picShadowView.setOnClickListener(this);
		takePicTv.setOnClickListener(this);
		galleryTv.setOnClickListener(this);

		// The delete row, its button and the title may be absent from the layout, so each is
		// checked for null before use.
		if (deletePicTv != null) {
			deletePicTv.setOnClickListener(this);
		}
	}

	public String getPicPath() {
		return picPath;
	}

	public void setAvatarSize(int avatarSize) {
		this.avatarSize = avatarSize;
	}

	public void setDeleteCallBack(View.OnClickListener callBack) {
		this.deleteCallBack = callBack;
	}

	public void setDataObj(Object dataObj) {
		this.dataObj = dataObj;
	}

	public Object getDataObj() {
		return dataObj;
	}

	public void deleteViewVisible(boolean visible) {
		if (deletePicLl != null) {
			deletePicLl.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setTitle(String title) {
		if (picTitleTv != null) {
			picTitleTv.setText(title);
		}
	}

	/**
	 * Sets white rounded backgrounds on each show, then fades the shadow in and slides the sheet
	 * up from its own height below.
	 */
	public void show() {
		picRl.setVisibility(View.VISIBLE);
		BackgroudUtils.setColorRoundView(picLl, "#ffffff", R.dimen.d47);
		BackgroudUtils.setColorRoundView(picCancelTv, "#ffffff", R.dimen.d47);

		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(duration);
		picShadowView.startAnimation(aa);

		TranslateAnimation ta = new TranslateAnimation(0, 0, picTotalLl.getMeasuredHeight(), 0);
		ta.setDuration(duration);
		picTotalLl.startAnimation(ta);
	}

	public void hidden() {

		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, picTotalLl.getMeasuredHeight());
		ta.setDuration(duration);
		picTotalLl.startAnimation(ta);

		AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setDuration(duration);
		picShadowView.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The container is hidden only when the fade ends, so both exit animations stay
				// visible.
				picRl.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picShadowView:
		case R.id.picCancelTv:
			hidden();
			break;

		case R.id.takePicTv:
			takePic();
			break;

		case R.id.galleryTv:
			gallery();
			break;

		case R.id.deletePicTv:
			if (deleteCallBack != null) {
				// The tag lets the callback tell which data the delete refers to.
				v.setTag(dataObj);
				deleteCallBack.onClick(v);
			}
			break;

		default:
			break;
		}
	}

	/** 拍照时的文件 */
	private File cameraFile;

	/**
	 * Names the file by the current time in milliseconds inside the take-picture cache directory,
	 * and creates that directory if needed.
	 */
	private void createCameraFile() {
		cameraFile = new File(CacheDir.getTakePicCacheDir(), System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
	}

	/**
	 * Closes the sheet first, then starts the camera only when the SD card is usable, telling it
	 * to write into a fresh cameraFile.
	 */
	private void takePic() {
		hidden();
		if (!SDCardUtils.sdCardCanUse()) {
			toast("SD卡不存在，不能拍照");
		} else {
			createCameraFile();
			((Activity) context).startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), KRequestCode.GET_PIC_BY_CAMERA);
		}
	}

	private void gallery() {
		hidden();
		Intent intent;
		// Below API 19 a generic image content request is used; from 19 on, the media store picker
		// opens on external images.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		((Activity) context).startActivityForResult(intent, KRequestCode.GET_PIC_BY_LOCAL);
	}

	/**
	 * Crops the camera photo in place, since input and output are the same cameraFile. Nothing
	 * happens if the camera wrote no file.
	 */
	public void cropImage() {
		if (cameraFile != null && cameraFile.exists()) {
			Uri uri = Uri.fromFile(cameraFile);
			cropImageUri(uri, uri);
		}
	}

	public void cropImage(Intent data) {
		if (data != null) {
			Uri selectedImage = data.getData();
			if (selectedImage != null) {
				// A new cameraFile receives the crop of the picked image, so the crop is written
				// to a separate file rather than over the picked one.
				createCameraFile();
				cropImageUri(selectedImage, Uri.fromFile(cameraFile));
			}
		}
	}

	/**
	 * Asks for a 1:1 crop scaled to avatarSize on each side, saved as JPEG to outUri instead of
	 * returned in the Intent. The result comes back as GET_PIC_BY_CROP.
	 */
	public void cropImageUri(Uri uri, Uri outUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", avatarSize);
		intent.putExtra("outputY", avatarSize);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scaleUpIfNeeded", true);
		((Activity) context).startActivityForResult(intent, KRequestCode.GET_PIC_BY_CROP);
	}

	/**
	 * Returns false only for request codes it does not own, so the caller can handle those itself.
	 * Camera results go to cropImage or dealFile depending on isAvatar, gallery results are
	 * cropped or resolved to a path, and crop results are loaded from cameraFile.
	 */
	public boolean onActivityResult(int requestCode, Intent data) {
		boolean dealOver = true;
		if (requestCode == KRequestCode.GET_PIC_BY_CAMERA) {
			if (isAvatar) {
				cropImage();
			} else {
				dealFile();
			}
		} else if (requestCode == KRequestCode.GET_PIC_BY_LOCAL) {
			if (isAvatar) {
				cropImage(data);
			} else {
				picPath = getPicPath(data);
				if (TextUtils.isNotBlank(picPath)) {
					BackgroudUtils.setImageView(iv, picPath, R.drawable.default_avatar);
				}
			}
		} else if (requestCode == KRequestCode.GET_PIC_BY_CROP) {
			dealFile();
		} else {
			dealOver = false;
		}
		return dealOver;
	}

	/**
	 * Loads cameraFile into the ImageView with default_avatar as the fallback, and only when the
	 * file exists, so a missing file leaves picPath and the image unchanged.
	 */
	private void dealFile() {
		if (cameraFile != null && cameraFile.exists()) {
			picPath = cameraFile.getAbsolutePath();
			LogUtils.i("==========picPath:" + picPath);
			LogUtils.i("==========iv is null:" + (iv == null));
			BackgroudUtils.setImageView(iv, picPath, R.drawable.default_avatar);
		}
	}

	private String getPicPath(Intent data) {

		if (data != null) {
			Uri selectedImage = data.getData();

			if (selectedImage != null) {
				return getPicPathByUri(selectedImage);
			}
		}

		return null;
	}

	/**
	 * Reads the DATA column of the first row the resolver returns. A missing row or column, a null
	 * value or the literal text null gives null and a toast. When the resolver returns no cursor,
	 * the Uri's path is tried as a file path instead.
	 */
	private String getPicPathByUri(Uri selectedImage) {

		String picturePath = null;
		Cursor cursor = context.getContentResolver().query(selectedImage, null, null, null, null);

		String FAILED_LOADING_PHOTO = "加载图片失败";
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (columnIndex >= 0) {
						picturePath = cursor.getString(columnIndex);
					}
				}
			} finally {
				cursor.close();
			}

			if (picturePath == null || picturePath.equals("null")) {
				picturePath = null;
				toast(FAILED_LOADING_PHOTO);
			}
		} else {
			File file = new File(selectedImage.getPath());

			if (!file.exists()) {
				toast(FAILED_LOADING_PHOTO);
			} else {
				picturePath = file.getAbsolutePath();
			}
		}

		return picturePath;
	}

	public void setIv(ImageView iv) {
		this.iv = iv;
	}

	private void toast(String msg) {
		Toast.makeText(context, msg, 1000).show();
	}

}
