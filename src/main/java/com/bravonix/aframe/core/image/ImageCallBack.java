/*
 * Reduces xUtils bitmap loading to a single setImage hook. A completed load passes the loaded
 * bitmap to setImage unchanged, and a failed load passes null, ignoring the failure drawable.
 * dealBitmap returns its argument as is and neither callback here calls it.
 */
package com.bravonix.aframe.core.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public abstract class ImageCallBack extends BitmapLoadCallBack<ImageView> {


	@Override
	public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from) {
		setImage(container, bitmap);
	}

	@Override
	public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
		setImage(container, null);
	}
	
	public Bitmap dealBitmap(Bitmap bitmap){
		return bitmap;
	}
	
	public abstract void setImage(ImageView iv, Bitmap bp);
	

}
