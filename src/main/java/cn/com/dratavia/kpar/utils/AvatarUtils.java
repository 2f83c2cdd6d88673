/*
 * Lays out up to nine avatar images as rounded, center-cropped tiles inside a square
 * RelativeLayout and picks the arrangement by list size. setAvatar with a list dispatches to a
 * builder for each count. Each builder reads the square's side from the layout params and does
 * nothing unless width and height are fixed, positive and equal. If the container already has as
 * many children as there are URLs, only the images are reloaded into the existing tiles; otherwise
 * all children are replaced and the container gets a grey rounded background. The gap between
 * tiles is 8/166 of the side.
 */
package cn.com.dratavia.kpar.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AvatarUtils {

	/**
	 * Only a fixed square size counts; negative layout values such as MATCH_PARENT or
	 * WRAP_CONTENT, or a box that isn't square, give 0, and every caller treats 0 as "do nothing".
	 */
	private static int getWidth(final View view) {
		int width = 0;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int w = lp.width;
		int h = lp.height;
		if (w > 0 && h > 0) {
			if (w == h) {
				width = w;
			}
		}
		return width;
	}

	private static float getCornerRadius(int w, int index) {
		// The radius is a fraction of the side in 83rds: 16 for index 1, 10 for 2, 3, 4 and 7, 5
		// for 9, and 4 otherwise, which covers indexes 5, 6 and 8. With w = 166 that is 32, 20, 10
		// and 8 pixels.
		float cornerRadius = 4 / 83.0f * w;
		switch (index) {
		case 1:
			cornerRadius = 16 / 83.0f * w;
			break;
		case 2:
		case 3:
		case 4:
		case 7:
			cornerRadius = 10 / 83.0f * w;
			break;
		case 9:
			cornerRadius = 5 / 83.0f * w;
		}
		return cornerRadius;
	}

	public static void setAvatar(Context context, RelativeLayout rl, List<String> avatarList) {
		if (rl != null) {
			int size = CollectionUtils.size(avatarList);
			switch (size) {
			// Zero URLs fall back to one full-size tile with an empty address.
			case 0:
				setAvatar(context, rl, "");
				break;
			case 1:
				setAvatar(context, rl, avatarList.get(0));

				break;
			case 2:
				setTwoAvatar(context, rl, avatarList);

				break;
			case 3:
				setThreeAvatar(context, rl, avatarList);

				break;
			case 4:
				setFourAvatar(context, rl, avatarList);

				break;
			case 5:
				setFiveAvatar(context, rl, avatarList);

				break;
			case 6:
				setSixAvatar(context, rl, avatarList);

				break;
			case 7:
				setSevenAvatar(context, rl, avatarList);

				break;
			case 8:
				setEightAvatar(context, rl, avatarList);

				break;
			// Nine or more URLs use the nine-tile grid.
			default:
				setNineAvatar(context, rl, avatarList);
				break;
			}
		}
	}

	private static void setNineAvatar(Context context, RelativeLayout rl, List<String> avatarList) {
		// For w = 166: distance = 8 and height = (166 - 32) / 3 = 44, so rows and columns start at
		// 8, 60 and 112; integer division leaves 10 px instead of 8 after the last tile.
		int w = getWidth(rl);
		if (w > 0) {
			// With more than nine URLs the counts never match, so the grid is rebuilt on every
			// call and only the first nine URLs are shown.
			if (rl.getChildCount() != CollectionUtils.size(avatarList)) {
				rl.removeAllViews();

				int distance = w * 8 / 166;
				int height = (w - 4 * distance) / 3;

				for (int i = 0; i < 3; i++) {
					for (int j = 0; j < 3; j++) {
						// Row-major order: i sets the top offset and j the left offset.
						int index = i * 3 + j;
						RoundedImageView riv = new RoundedImageView(context);
						riv.setCornerRadius(getCornerRadius(w, 9));
						riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						rl.addView(riv);
						ViewUtils.setWHTopLeft(riv, height, height, (height + distance) * i + distance, (height + distance) * j
								+ distance);

						BackgroudUtils.setImageView(riv, avatarList.get(index), R.drawable.default_avatar);
					}
				}

				// Every layout uses the single-tile radius for the container background.
				BackgroudUtils.setColorRoundView(rl, "#dedede", getCornerRadius(w, 1));

			} else {
				setRl(rl, avatarList);
			}
		}
	}

	private static void setEightAvatar(Context context, RelativeLayout rl, List<String> avatarList) {
		int w = getWidth(rl);
		if (w > 0) {
			if (rl.getChildCount() != CollectionUtils.size(avatarList)) {
				rl.removeAllViews();
				int distance = w * 8 / 166;
				int height = (w - 4 * distance) / 3;
				// Centres the two-tile top row: with w = 166, left = (166 - 88 - 8) / 2 = 35, so
				// its tiles sit at lefts 35 and 87 above two full rows at tops 60 and 112.
				int left = (w - 2 * height - distance) / 2;

				for (int i = 0; i < 2; i++) {
					RoundedImageView riv = new RoundedImageView(context);
					riv.setCornerRadius(getCornerRadius(w, 8));
					riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					rl.addView(riv);
					ViewUtils.setWHTopLeft(riv, height, height, distance, (height + distance) * i + left);

					BackgroudUtils.setImageView(riv, avatarList.get(i), R.drawable.default_avatar);
				}
				for (int i = 0; i < 2; i++) {
					for (int j = 0; j < 3; j++) {
						// The offset of 2 skips the two URLs already used in the top row.
						int index = i * 3 + j + 2;
						RoundedImageView riv = new RoundedImageView(context);
						riv.setCornerRadius(getCornerRadius(w, 8));
						riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						rl.addView(riv);
						ViewUtils.setWHTopLeft(riv, height, height, (i + 1) * (height + distance) + distance, (height + distance) * j
								+ distance);

						BackgroudUtils.setImageView(riv, avatarList.get(index), R.drawable.default_avatar);
					}
				}
				BackgroudUtils.setColorRoundView(rl, "#dedede", getCornerRadius(w, 1));

			} else {
				setRl(rl, avatarList);
			}
		}
	}

	private static void setSevenAvatar(Context context, RelativeLayout rl, List<String> avatarList) {
		int w = getWidth(rl);
		if (w > 0) {
			if (rl.getChildCount() != CollectionUtils.size(avatarList)) {
				rl.removeAllViews();
				int distance = w * 8 / 166;
				int height = (w - 4 * distance) / 3;
				// Centres the single top tile: with w = 166, left = (166 - 44) / 2 = 61; URLs 1 to
				// 6 fill the two rows of three below it.
				int left = (w - height) / 2;

				RoundedImageView riv = new RoundedImageView(context);
				riv.setCornerRadius(getCornerRadius(w, 7));
				riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				rl.addView(riv);
				ViewUtils.setWHTopLeft(riv, height, height, distance, left);

				BackgroudUtils.setImageView(riv, avatarList.get(0), R.drawable.default_avatar);

				for (int i = 0; i < 2; i++) {
					for (int j = 0; j < 3; j++) {
						int index = i * 3 + j + 1;
						RoundedImageView rivItem = new RoundedImageView(context);
						rivItem.setCornerRadius(getCornerRadius(w, 7));
						rivItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
						rl.addView(rivItem);
						ViewUtils.setWHTopLeft(rivItem, height, height, (i + 1) * (height + distance) + distance, (height + distance) * j
								+ distance);

						BackgroudUtils.setImageView(rivItem, avatarList.get(index), R.drawable.default_avatar);
					}
				}
				BackgroudUtils.setColorRoundView(rl, "#dedede", getCornerRadius(w, 1));

			} else {
				setRl(rl, avatarList);
			}
		}
	}

	private static void setSixAvatar(Context context, RelativeLayout rl, List<String> avatarList) {
		int w = getWidth(rl);
		if (w > 0) {
			if (rl.getChildCount() != CollectionUtils.size(avatarList)) {
				rl.removeAllViews();
				int distance = w * 8 / 166;
				int height = (w - 4 * distance) / 3;
				// Centres the two rows of three vertically: with w = 166, top = (166 - 88 - 8) / 2
				// = 35, so the rows start at 35 and 87.
				int top = (w - 2 * height - distance) / 2;

				for (int i = 0; i < 2; i++) {
					for (int j = 0; j < 3; j++) {
						int index = i * 3 + j;
						RoundedImageView riv = new RoundedImageView(context);
						riv.setCornerRadius(getCornerRadius(w, 6));
						riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						rl.addView(riv);
						ViewUtils.setWHTopLeft(riv, height, height, (height + distance) * i + top, (height + distance) * j + distance);

						BackgroudUtils.setImageView(riv, avatarList.get(index), R.drawable.default_avatar);
					}
				}

				BackgroudUtils.setColorRoundView(rl, "#dedede", getCornerRadius(w, 1));

			} else {
				setRl(rl, avatarList);
			}
		}
	}

	private static void setFiveAvatar(Context context, RelativeLayout rl, List<String> avatarList) {
		int w = getWidth(rl);
		if (w > 0) {
			if (rl.getChildCount() != CollectionUtils.size(avatarList)) {
				rl.removeAllViews();
				int distance = w * 8 / 166;
				int height = (w - 4 * distance) / 3;
				// top and left come from the same formula: with w = 166, the two-tile upper row
				// sits at lefts 35 and 87 and the three-tile lower row at top 87.
				int top = (w - 2 * height - distance) / 2;
				int left = (w - 2 * height - distance) / 2;

				for (int i = 0; i < 2; i++) {
					RoundedImageView riv = new RoundedImageView(context);
					riv.setCornerRadius(getCornerRadius(w, 5));
					riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					rl.addView(riv);
					ViewUtils.setWHTopLeft(riv, height, height, top, (height + distance) * i + left);

					BackgroudUtils.setImageView(riv, avatarList.get(i), R.drawable.default_avatar);
				}
				for (int i = 0; i < 3; i++) {
					RoundedImageView riv = new RoundedImageView(context);
					riv.setCornerRadius(getCornerRadius(w, 5));
					riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					rl.addView(riv);
					ViewUtils.setWHTopLeft(riv, height, height, top + height + distance, (height + distance) * i + distance);

					// i + 2 continues after the two upper-row URLs.
					BackgroudUtils.setImageView(riv, avatarList.get(i + 2), R.drawable.default_avatar);
				}

				BackgroudUtils.setColorRoundView(rl, "#dedede", getCornerRadius(w, 1));

			} else {
				setRl(rl, avatarList);
			}
		}
	}

	private static void setFourAvatar(Context context, RelativeLayout rl, List<String> avatarList) {
		int w = getWidth(rl);
		if (w > 0) {
			if (rl.getChildCount() != CollectionUtils.size(avatarList)) {
				rl.removeAllViews();
				int distance = w * 8 / 166;
				// Two columns: with w = 166, height = (166 - 24) / 2 = 71, so the tiles sit at
				// offsets 8 and 87.
				int height = (w - 3 * distance) / 2;

				for (int i = 0; i < 2; i++) {
					for (int j = 0; j < 2; j++) {
						int index = i * 2 + j;
						RoundedImageView riv = new RoundedImageView(context);
						riv.setCornerRadius(getCornerRadius(w, 4));
						riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						rl.addView(riv);
						ViewUtils.setWHTopLeft(riv, height, height, (height + distance) * i + distance, (height + distance) * j
								+ distance);

						BackgroudUtils.setImageView(riv, avatarList.get(index), R.drawable.default_avatar);
					}
				}
				BackgroudUtils.setColorRoundView(rl, "#dedede", getCornerRadius(w, 1));

			} else {
				setRl(rl, avatarList);
			}
		}
	}

	private static void setThreeAvatar(Context context, RelativeLayout rl, List<String> avatarList) {
		int w = getWidth(rl);
		if (w > 0) {
			if (rl.getChildCount() != CollectionUtils.size(avatarList)) {
				rl.removeAllViews();
				int distance = w * 8 / 166;
				int height = (w - 3 * distance) / 2;
				// With w = 166: top = (166 - 142 - 8) / 2 = 8 and left = (166 - 71) / 2 = 47, so
				// one centred tile sits above two tiles at lefts 8 and 87, top 87.
				int top = (w - 2 * height - distance) / 2;
				int left = (w - height) / 2;

				RoundedImageView riv = new RoundedImageView(context);
				riv.setCornerRadius(getCornerRadius(w, 3));
				riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				rl.addView(riv);
				ViewUtils.setWHTopLeft(riv, height, height, top, left);

				BackgroudUtils.setImageView(riv, avatarList.get(0), R.drawable.default_avatar);

				for (int i = 0; i < 2; i++) {
					RoundedImageView rivItem = new RoundedImageView(context);
					rivItem.setCornerRadius(getCornerRadius(w, 3));
					rivItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
					rl.addView(rivItem);
					ViewUtils.setWHTopLeft(rivItem, height, height, top + height + distance, (height + distance) * i + distance);

					BackgroudUtils.setImageView(rivItem, avatarList.get(i + 1), R.drawable.default_avatar);
				}
				BackgroudUtils.setColorRoundView(rl, "#dedede", getCornerRadius(w, 1));

			} else {
				setRl(rl, avatarList);
			}
		}
	}

	private static void setTwoAvatar(Context context, RelativeLayout rl, List<String> avatarList) {
		int w = getWidth(rl);
		if (w > 0) {
			if (rl.getChildCount() != CollectionUtils.size(avatarList)) {
				rl.removeAllViews();
				int distance = w * 8 / 166;
				int height = (w - 3 * distance) / 2;
				// Centres the single row vertically: (166 - 71) / 2 = 47 for w = 166.
				int top = (w - height) / 2;

				for (int i = 0; i < 2; i++) {
					RoundedImageView riv = new RoundedImageView(context);
					riv.setCornerRadius(getCornerRadius(w, 2));
					riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					rl.addView(riv);
					ViewUtils.setWHTopLeft(riv, height, height, top, (height + distance) * i + distance);

					BackgroudUtils.setImageView(riv, avatarList.get(i), R.drawable.default_avatar);
				}
				BackgroudUtils.setColorRoundView(rl, "#dedede", getCornerRadius(w, 1));

			} else {
				setRl(rl, avatarList);
			}
		}
	}

	public static void setAvatar(Context context, RelativeLayout rl, String avatarUrl) {
		if (rl != null) {

			RoundedImageView riv = null;
			// An existing single child is reused without checking the width. Any other child
			// count, including zero, rebuilds one tile that fills the whole square at offset 0, 0.
			if (rl.getChildCount() == 1) {
				riv = (RoundedImageView) rl.getChildAt(0);

			} else {
				int w = getWidth(rl);
				if (w <= 0) {
					return;
				}

				riv = new RoundedImageView(context);
				riv.setCornerRadius(getCornerRadius(w, 1));
				riv.setScaleType(ImageView.ScaleType.CENTER_CROP);

				rl.removeAllViews();
				rl.addView(riv);
				ViewUtils.setWHTopLeft(riv, w, w, 0, 0);

				BackgroudUtils.setColorRoundView(rl, "#dedede", getCornerRadius(w, 1));
			}

			BackgroudUtils.setImageView(riv, avatarUrl, R.drawable.default_avatar);

		}
	}

	/**
	 * Reached only when the child count equals the list size, so child i, created in URL order by
	 * the builders above, gets URL i.
	 */
	private static void setRl(RelativeLayout rl, List<String> avatarList) {
		for (int i = 0; i < rl.getChildCount(); i++) {
			ImageView iv = (ImageView) rl.getChildAt(i);
			BackgroudUtils.setImageView(iv, avatarList.get(i), R.drawable.default_avatar);
		}

	}

	/**
	 * 处理头像的数量
	 */
	private static List<String> dealAvatarList(List<String> avatarList) {
		// A size of 0 gives a new one-element list holding an empty string. More than nine gives a
		// subList view of the first nine, still backed by the input list.
		int size = CollectionUtils.size(avatarList);
		if (size == 0) {
			avatarList = new ArrayList<String>();
			avatarList.add("");

		} else if (size > 9) {
			avatarList = avatarList.subList(0, 9);
		}
		return avatarList;
	}

	/**
	 * 获取行数
	 */
	private static int getLineNum(int size) {
		// Rows needed: 1 for one or two avatars, 2 for three to six, and 3 for any other size,
		// including 0.
		switch (size) {
		case 1:
		case 2:
			return 1;
		case 3:
		case 4:
		case 5:
		case 6:
			return 2;
		default:
			return 3;
		}
	}

	/**
	 * 获取列数
	 */
	private static int getRowNum(int size) {
		// Columns needed: 1 for one avatar, 2 for two to four, and 3 for any other size.
		switch (size) {
		case 1:
			return 1;
		case 2:
		case 3:
		case 4:
			return 2;
		default:
			return 3;
		}
	}

	private static void logI(String msg) {
		LogUtils.i(msg);
	}

}
