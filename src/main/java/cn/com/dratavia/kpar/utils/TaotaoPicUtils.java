/*
 * Builds grid images for a record whose type picks the grid shape: getRow gives the column count
 * and getLine the row count. setRecordRl paints a dark square and cuts rounded transparent cells
 * out of it. The blur path scales a picture so its short side is zoomWidth, blurs it, and cuts the
 * centred zoomWidth square into one slice per cell. Each slice goes into a rounded view in the
 * layout unless that cell's index is in getNumBoxNums. setImageView runs the whole path inside an
 * image-load callback, while getBlurBitmap and setBlurRl split it into two calls.
 */
package cn.com.dratavia.kpar.utils;

import android.content.Context;
import android.content.res.Resources;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Taotao;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.image.ImageCallBack;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.ViewUtils;

public class TaotaoPicUtils {

	private static final int zoomWidth = 30;

	/**
	 * 设置记录页的背景，首先获取类型的行和列分别进行(列数-1)*等分宽度+线的总宽度=屏幕宽度
	 * 
	 * @param shadowRl
	 * @param type
	 * @param screenWidth
	 */
	public static void setRecordRl(Context context, RelativeLayout shadowRl,
			int type, int screenWidth) {
		// The layout is cleared first so that repeated calls do not stack overlays.
		shadowRl.removeAllViews();
		ImageView iv = new ImageView(context);
		shadowRl.addView(iv, screenWidth, screenWidth);
		int line = getLine(type);
		int row = getRow(type);

		int d10 = (int) context.getResources().getDimension(R.dimen.d10);
		int d35 = (int) context.getResources().getDimension(R.dimen.d35);

		// Each cell gets the floored share and the last column or row takes the remainder, so the
		// grid fills exactly: a screenWidth of 1000 with three columns and a d10 of 10 gives perW
		// (1000-20)/3 = 326 and perW1 1000-336*2 = 328.
		int perW = (screenWidth - (row - 1) * d10) / row;
		int perW1 = screenWidth - (perW + d10) * (row - 1);
		int perH = (screenWidth - (line - 1) * d10) / line;
		int perH1 = screenWidth - (perH + d10) * (line - 1);

		Bitmap target = Bitmap.createBitmap(screenWidth, screenWidth,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#4e4d4d"));
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, screenWidth, screenWidth);
		canvas.drawRect(rect, paint);

		// Under DST_OUT, each rounded rect drawn next erases the dark fill beneath it, leaving
		// transparent cells separated by dark gaps d10 wide.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		for (int i = 0; i < line; i++) {
			for (int j = 0; j < row; j++) {
				int left = (d10+perW) * j;
				int top = (d10+perH) * i;
				int right = left + (j < row - 1 ? perW : perW1);
				int bottom = top + (i < line - 1 ? perH : perH1);
				Rect rect1 = new Rect(left, top, right, bottom);
				RectF rectF = new RectF(rect1);
				canvas.drawRoundRect(rectF, d35, d35, paint);
			}
		}

		iv.setImageBitmap(target);
	}

	public static Bitmap getBlurBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Scales so the shorter side becomes zoomWidth and the other side keeps the aspect ratio
		// in integer maths: 300x200 becomes 45x30, and 200x300 becomes 30x45.
		if (width == height) {
			width = zoomWidth;
			height = zoomWidth;
		} else if (width > height) {
			width = width * zoomWidth / height;
			height = zoomWidth;
		} else {
			height = height * zoomWidth / width;
			width = zoomWidth;
		}
		return FastBlur.doBlur(zoomBitmap(bitmap, width, height), 3, false);
	}

	public static void setBlurRl(Context context, RelativeLayout rl,
			int perItemWidth, Taotao taotao, Bitmap bitmap) {

		Resources resources = context.getResources();

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// The offset centres a zoomWidth square along the longer side, so a 45x30 bitmap gives a
		// left of 7; the crops below need the bitmap to be at least zoomWidth on each side, or
		// createBitmap throws.
		int left, top;
		left = top = 0;

		if (width > height) {
			left = (width - zoomWidth) / 2;
		} else {
			top = (height - zoomWidth) / 2;
		}

		int type = taotao.getType();

		int line = getLine(type);
		int row = getRow(type);
		// Each cell's slice is zoomWidth split by integer division, so three columns and two rows
		// give slices of 10 by 15.
		int perW = zoomWidth / row;
		int perH = zoomWidth / line;

		int d10 = (int) resources.getDimension(R.dimen.d10);
		// The on-screen cell size is the floored share of perItemWidth after the d10 gaps; unlike
		// setRecordRl, no cell takes the remainder, so the grid can fall a few pixels short.
		int rivW = (perItemWidth - (row - 1) * d10) / row;
		int rivH = (perItemWidth - (line - 1) * d10) / line;

		float radius = context.getResources().getDimension(R.dimen.d30);
		rl.removeAllViews();

		for (int i = 0; i < line; i++) {
			for (int j = 0; j < row; j++) {
				// Cells are numbered row by row from 0, so with three columns the first cell of
				// the second row is 3; any number found in getNumBoxNums is left empty.
				if (!taotao.getNumBoxNums().contains(i * row + j)) {
					RoundedImageView riv = new RoundedImageView(context);
					riv.setCornerRadius(radius);
					riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					rl.addView(riv);

					ViewUtils.setWHTopLeft(riv, rivW, rivH, (rivH + d10) * i,
							(rivW + d10) * j);

					riv.setImageBitmap(Bitmap.createBitmap(bitmap, perW * j
							+ left, perH * i + top, perW, perH));
				}
			}
		}
	}

	public static void setImageView(final Context context, final RelativeLayout rl,
			final ImageView picIv, final Taotao taotao, final int perItemWidth) {
		Cache.getBitmapUtils().display(picIv, taotao.getPic(),
				new ImageCallBack() {

					@Override
					public void setImage(ImageView container, Bitmap bitmap) {

						Resources resources = context.getResources();

						// 如果没有获取到bitmap就把默认的图片用于生成blur的bitmap
						if (bitmap == null) {
							bitmap = BitmapFactory.decodeResource(resources,
									getDefaultPicId());
						}

						int width = bitmap.getWidth();
						int height = bitmap.getHeight();

						int left, top;
						left = top = 0;

						// Uses the same sizing and centring as getBlurBitmap and setBlurRl, done
						// inline on the loaded bitmap or on the fallback.
						if (width == height) {
							width = zoomWidth;
							height = zoomWidth;
						} else if (width > height) {
							width = width * zoomWidth / height;
							height = zoomWidth;
							left = (width - zoomWidth) / 2;
						} else {
							height = height * zoomWidth / width;
							width = zoomWidth;
							top = (height - zoomWidth) / 2;
						}

						Bitmap doBlur = FastBlur.doBlur(
								zoomBitmap(bitmap, width, height), 3, false);

						int type = taotao.getType();

						int line = getLine(type);
						int row = getRow(type);
						int perW = zoomWidth / row;
						int perH = zoomWidth / line;

						int d10 = (int) resources.getDimension(R.dimen.d10);
						int rivW = (perItemWidth - (row - 1) * d10) / row;
						int rivH = (perItemWidth - (line - 1) * d10) / line;

						float radius = context.getResources().getDimension(
								R.dimen.d30);
						rl.removeAllViews();

						for (int i = 0; i < line; i++) {
							for (int j = 0; j < row; j++) {
								if (!taotao.getNumBoxNums().contains(
										i * row + j)) {
									RoundedImageView riv = new RoundedImageView(
											context);
									riv.setCornerRadius(radius);
									riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
									rl.addView(riv);

									ViewUtils.setWHTopLeft(riv, rivW, rivH,
											(rivH + d10) * i, (rivW + d10) * j);

									riv.setImageBitmap(Bitmap.createBitmap(
											doBlur, perW * j + left, perH * i
													+ top, perW, perH));
								}
							}
						}
						
						// The unblurred picture, or the fallback if loading failed, goes into
						// picIv only after the grid is built.
						picIv.setImageBitmap(bitmap);
					}

				});
	}

	/**
	 * Scales by destWidth/w and destHeigth/h through a filtered Matrix, so the result is about
	 * destWidth by destHeigth.
	 */
	private static Bitmap zoomBitmap(Bitmap src, int destWidth, int destHeigth) {
		int w = src.getWidth();
		int h = src.getHeight();
		float scaleWidth = ((float) destWidth) / w;
		float scaleHeight = ((float) destHeigth) / h;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(src, 0, 0, w, h, matrix,
				true);
		return resizedBitmap;
	}

	protected static Bitmap getColorBitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#50000000"));
		Rect rect = new Rect(0, 0, width, height);
		canvas.drawRect(rect, paint);
		return bitmap;
	}

	/**
	 * Gives the column count for each type and is read together with getLine: types 0 to 7 give
	 * columns by rows of 2x1, 1x2, 1x3, 3x1, 2x2, 2x3, 3x2 and 3x3, and any other type gives 2x2.
	 */
	private static int getRow(int type) {
		int row;
		switch (type) {
		case 0:
			row = 2;
			break;
		case 1:
			row = 1;
			break;
		case 2:
			row = 1;
			break;
		case 3:
			row = 3;
			break;
		case 4:
			row = 2;
			break;
		case 5:
			row = 2;
			break;
		case 6:
			row = 3;
			break;
		case 7:
			row = 3;
			break;
		default:
			row = 2;
			break;
		}

		return row;
	}

	private static int getLine(int type) {
		int line;
		switch (type) {
		case 0:
			line = 1;
			break;
		case 1:
			line = 2;
			break;
		case 2:
			line = 3;
			break;
		case 3:
			line = 1;
			break;
		case 4:
			line = 2;
			break;
		case 5:
			line = 3;
			break;
		case 6:
			line = 2;
			break;
		case 7:
			line = 3;
			break;
		default:
			line = 2;
			break;
		}
		return line;
	}

	private static int getDefaultPicId() {
		return R.drawable.default_pic_1;
	}

}
