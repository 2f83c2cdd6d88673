/*
 * Shows a video's current frame as images read from disk, drawn on a SurfaceView by a background
 * thread. Each surfaceCreated starts a thread that, every 100 ms, asks the attached VideoView for
 * its position, loads the matching image and paints it. The painting is a blurred copy clipped to
 * three rounded tiles, with the sharp frame placed behind it. surfaceDestroyed clears mbLoop to
 * end that thread, and nothing is drawn until setVideoView supplies a VideoView.
 */
package cn.com.dratavia.kpar.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import cn.com.dratavia.kpar.utils.FastBlur;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.MobileUtils;
import com.lidroid.xutils.util.LogUtils;

@SuppressLint("NewApi")
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private int screenWidth;
	/**
	 * Volatile because the drawing thread reads it while the UI thread sets it in the surface
	 * callbacks.
	 */
	private volatile boolean mbLoop = false;

	private SurfaceHolder mSurfaceHolder = null;

	private VideoView vv;

	private int boxW, d10;

	public MySurfaceView(Context context) {
		super(context);
		init(context);
	}

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public MySurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		screenWidth = MobileUtils.getScreenWidth();
		d10 = (int) context.getResources().getDimension(R.dimen.d10);
		// Width of each square tile: two tiles and one d10 gap span the screen, so a 1080 px
		// screen with a 30 px gap gives 525.
		boxW = (screenWidth - d10) / 2;

		mSurfaceHolder = this.getHolder();
		mSurfaceHolder.addCallback(this);
		this.setFocusable(true);

		mbLoop = true;
	}

	public void setVideoView(VideoView vv) {
		this.vv = vv;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mbLoop = true;
		new Thread(this).start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mbLoop = false;
	}

	@Override
	public void run() {
		// Exits after the current pass once surfaceDestroyed sets mbLoop to false. Exceptions from
		// sleep or drawing are swallowed, so one failed frame does not end the loop.
		while (mbLoop) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			synchronized (mSurfaceHolder) {
				try {
					this.draw();
				} catch (Exception e) {
				}
			}
		}
	}

	private void draw() {
		if (vv != null) {
			int current = vv.getCurrentPosition();
			LogUtils.i("===========current:" + current);

			// The frame number is the position in milliseconds, so a file must exist for that
			// exact value. Otherwise decodeFile returns null and the frame is skipped.
			Bitmap newBitmap = BitmapFactory.decodeFile("/storage/emulated/0/zpic/out" + current + ".png");
			if (newBitmap == null) {
				return;
			}

			Canvas canvas = mSurfaceHolder.lockCanvas();

			Paint paint = new Paint();

			paint.setColor(Color.parseColor("#ff0000"));
			paint.setAntiAlias(true);

			// Blurs a third-size copy with radius 25, then enlarges the result to a screen-width
			// square.
			Bitmap blur = FastBlur.doBlur(zoomBitmap(newBitmap, newBitmap.getWidth() / 3, newBitmap.getHeight() / 3), 25, true);
			blur = zoomBitmap(blur, screenWidth, screenWidth);
			getBitmap(canvas, paint, blur);

			// DST_OVER draws the sharp frame behind what the tiles already hold, so it shows only
			// where the canvas is not yet covered.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

			Bitmap zoomBitmap = zoomBitmap(newBitmap, screenWidth, screenWidth);

			canvas.drawBitmap(zoomBitmap, 0, 0, paint);

			mSurfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Draws three rounded tiles in the red paint, top left, top right and bottom left, and leaves
	 * the bottom-right square empty. With the 1080 and 525 example the tiles cover 0 to 525 and
	 * 555 to 1080 on each axis. SRC_IN then keeps the blurred bitmap only where the tiles were
	 * drawn, and the paint keeps that xfermode until the caller replaces it.
	 */
	private void getBitmap(Canvas canvas, Paint paint, Bitmap b1) {
		Rect rect = new Rect(0, 0, boxW, boxW);
		RectF rectF = new RectF(rect);
		canvas.drawRoundRect(rectF, 50, 50, paint);

		Rect rect2 = new Rect(boxW + d10, 0, screenWidth, boxW);
		RectF rectF2 = new RectF(rect2);
		canvas.drawRoundRect(rectF2, 50, 50, paint);

		Rect rect3 = new Rect(0, boxW + d10, boxW, screenWidth);
		RectF rectF3 = new RectF(rect3);
		canvas.drawRoundRect(rectF3, 50, 50, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(b1, 0, 0, paint);
	}

	/**
	 * Scales each axis on its own, so the result is exactly w by h. A 900 by 600 bitmap sent to
	 * 1080 by 1080 is stretched 1.2 times across and 1.8 times down.
	 */
	private static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return newbmp;
	}

}
