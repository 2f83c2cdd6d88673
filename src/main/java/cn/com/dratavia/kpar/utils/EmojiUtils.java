/*
 * Rewrites text as HTML in which each run of up to eight code points that names a drawable
 * ("emoji_n_" plus the lowercase hex of each point, joined by underscores) becomes an img tag
 * holding that drawable's resource id. getHtmlContent renders this HTML through Html.fromHtml,
 * with an ImageGetter that sizes each drawable to the text. setEmojiText applies the result to a
 * TextView. toConverStr works the other way, turning each ImageSpan back into the characters that
 * its drawable name spells.
 */
package cn.com.dratavia.kpar.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;

import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class EmojiUtils {

	private static List<List<Integer>> emojiPagerList;

	private static List<Integer> emojiPositions;

	public static List<Integer> getEmojiPositions() {
		return emojiPositions;
	}

	public static void setEmojiText(TextView tv, String content) {
		if (tv != null) {
			if (TextUtils.isEmpty(content)) {
				tv.setText("");
			} else {
				Spanned spanned = getHtmlContent(content, (int) tv.getTextSize());
				tv.setText(spanned);
			}
		}
	}

	public static Spanned getHtmlContent(String content, final int size) {
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						// source is the resource id that getEmojiStr wrote into the img tag, and
						// the bounds make the image a square as tall as the text size.
						int id = Integer.parseInt(source);
						Drawable d = getResources().getDrawable(id);
						d.setBounds(0, 0, size, size);
						return d;
					}
				};
		// Newlines become <br> and each pair of spaces becomes "&nbsp; ", because fromHtml would
		// otherwise fold them into single spaces.
		return Html.fromHtml(getEmojiStr(content).replace("\n", "<br>").replace("  ", "&nbsp; "), imageGetter, null);
	}

	/**
	 * Joins the hex of every code point with underscores and does no lookup, so "Ab" gives
	 * "41_62".
	 */
	public static String getEmojiStr1(String content) {
		int[] charArray = toCodePointArray(content);
		int length = charArray.length;
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < length; i++) {

			if (i != 0) {
				result.append("_" + toHexString(charArray[i]));
			} else {
				result.append(toHexString(charArray[i]));
			}
		}

		return result.toString();
	}

	private static void logI(String message) {
		LogUtils.i(message);
	}

	public static String getEmojiStr(String content) {
		String emoji;
		int[] charArray = toCodePointArray(content);
		int length = charArray.length;
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < length; i++) {
			emoji = null;
			// The longest candidate is tried first: with three code points left, num is 3 and
			// k=0,1,2 test names of three, two and then one point; a hit at k=1 adds 1 to i, so
			// the loop's i++ moves past both matched points.
			int num = length - i;
			if (num > 8) {
				num = 8;
			}

			for (int k = 0; k < num; k++) {
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < num - k; j++) {

					if (j == 0) {
						sb.append(toHexString(charArray[i + j]));
					} else {
						sb.append("_" + toHexString(charArray[i + j]));
					}
				}

				int id = getIdByResourceName(sb.toString());

				if (id != 0) {
					emoji = "<img src='" + id + "'/>";
					i += (num - k - 1);
					break;
				}
			}

			if (TextUtils.isNotBlank(emoji)) {
				result.append(emoji);
			} else {
				// No drawable matched here, so only this one code point is emitted, HTML-escaped
				// so that a character such as < is not read as markup.
				result.append(android.text.TextUtils.htmlEncode(new String(
						Character.toChars(charArray[i]))));
			}

		}
		return result.toString();
	}

	/**
	 * getIdentifier gives 0 when no such drawable exists, and getEmojiStr reads that 0 as no
	 * match.
	 */
	private static int getIdByResourceName(String emo) {
		return getResources().getIdentifier("emoji_n_" + emo, "drawable",
				MobileUtils.getPackageName());
	}

	private static int[] toCodePointArray(String text) {
		char[] chars = text.toCharArray();
		int len = chars.length;

		// The array has one slot per code point, so a surrogate pair fills one slot rather than
		// two.
		int[] codePoints = new int[Character.codePointCount(chars, 0, len)];
		int i = 0;
		int j = 0;
		while (i < len) {
			int cp = Character.codePointAt(chars, i);
			codePoints[j] = cp;
			i += Character.charCount(cp);
			j++;
		}

		return codePoints;
	}

	private static String toHexString(int c) {
		return Integer.toHexString(c);
	}

	private static Resources getResources() {
		return KApplication.getInstance().getResources();
	}

	public static String toConverStr(CharSequence subSequence) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(subSequence);
		ImageSpan[] spans = ssb.getSpans(0, subSequence.length(),
				ImageSpan.class);
		for (int i = 0; i < spans.length; i++) {
			ImageSpan span = spans[i];
			String source = span.getSource();
			int start = ssb.getSpanStart(span);
			int end = ssb.getSpanEnd(span);
			// getResourceName yields a name such as "pkg:drawable/emoji_n_41_62", so the text
			// after "_n_" is the hex list that convertUnicode turns back into characters; the
			// builder shifts later spans on each replace, so their start and end stay correct.
			ssb.replace(
					start,
					end,
					convertUnicode(getResources().getResourceName(
							Integer.parseInt(source)).split("_n_")[1]));
		}
		ssb.clearSpans();
		return ssb.toString();
	}

	private static String convertUnicode(String emo) {
		char[] emoji;
		// A name with underscores is read as a list of hex code points; 1f1e8_1f1f3 gives two
		// surrogate pairs, four chars.
		if (emo.contains("_")) {
			String[] emos = emo.split("_");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < emos.length; i++) {
				sb.appendCodePoint(Integer.parseInt(emos[i], 16));
			}
			emoji = sb.toString().toCharArray();
		} else {
			emoji = Character.toChars(Integer.parseInt(emo, 16));
		}

		return new String(emoji);
	}
}
