/*
 * Replaces the stock copy and paste actions so that inline images survive a round trip within the
 * same view. Copy turns each ImageSpan in the selection into an img tag naming its source, and
 * puts that text both on the clipboard and in copyStr. Paste rebuilds the images through
 * imageGetter. Other menu ids fall through to EditText.
 */
package cn.com.dratavia.kpar.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.util.LogUtils;

public class MyEditText extends EditText {

	/**
	 * Static, so setMaxCount on any instance changes the value seen by every instance.
	 */
	private static int MAX_COUNT = 10;

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context) {
		super(context);
	}

	public void setMaxCount(int count) {
		MAX_COUNT = count;
	}

	private static final int ID_COPY = android.R.id.copy;
	private static final int ID_PASTE = android.R.id.paste;
	/**
	 * Text of the last copy from this view, with images written as img tags; paste compares the
	 * clipboard against it.
	 */
	private String copyStr;

	@Override
	public boolean onTextContextMenuItem(int id) {

		int selectionStart = getSelectionStart();
		int selectionEnd = getSelectionEnd();
		Editable mText = getText();
		ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

		// Without focus the selection is ignored and the whole text is the range, so copy takes
		// everything and paste replaces everything.
		if (!isFocused()) {
			selectionStart = 0;
			selectionEnd = getText().length();
		}

		// Orders the two ends because the selection may run backwards: start 5 and end 2 give min
		// 2 and max 5. A negative end, as when there is no selection, becomes 0.
		int min = Math.min(selectionStart, selectionEnd);
		int max = Math.max(selectionStart, selectionEnd);
		if (min < 0) {
			min = 0;
		}
		if (max < 0) {
			max = 0;
		}

		logInfo("===========================id:" + id);
		boolean result;
		switch (id) {
		case ID_COPY: {

			logInfo("min:" + min + " max:" + max);
			CharSequence subSequence = mText.subSequence(min, max);
			SpannableStringBuilder ssb = new SpannableStringBuilder(subSequence);
			ImageSpan[] spans = ssb.getSpans(0, subSequence.length(), ImageSpan.class);
			for (int i = 0; i < spans.length; i++) {
				ImageSpan span = spans[i];
				String source = span.getSource();
				// Span positions are read again on each pass because every earlier replace shifts
				// the text after it.
				int spanStart = ssb.getSpanStart(span);
				int spanEnd = ssb.getSpanEnd(span);
				ssb.replace(spanStart, spanEnd, "<img src='" + source + "'/>");
			}
			ssb.clearSpans();
			
			copyStr = ssb.toString();
			clip.setText(copyStr);

			result = true;

			break;
		}

		case ID_PASTE: {

			CharSequence text = clip.getText();

			Spanned fromHtml;
			// When the clipboard matches this view's last copy, ignoring surrounding whitespace,
			// copyStr is parsed for its image tags. Any other clipboard text is pasted as it is.
			if (TextUtils.isNotBlank(copyStr) && text.toString().trim().equals(copyStr.trim())) {
				fromHtml = Html.fromHtml(copyStr, imageGetter, null);
			} else {
				fromHtml = new SpannableString(text);
			}

			// Both sides are captured before setText swaps the content. Pasting XY over the range
			// 2 to 4 of abcdef gives ab, XY and ef, so abXYef.
			CharSequence before = mText.subSequence(0, min);
			CharSequence after = mText.subSequence(max, mText.length());

			setText(before);
			append(fromHtml);
			append(after);

			logInfo("mTextLength:" + mText.length());
			logInfo("fromHtmlLength:" + fromHtml.length());
			logInfo("min:" + min);

			try {
				// Puts the caret right after the pasted text, at 2 plus 2 = 4 in the example
				// above.
				setSelection(min + fromHtml.length());
			} catch (Exception e) {
				logThrowable(e);
			}

			result = true;
			break;
		}

		default:
			result = super.onTextContextMenuItem(id);
			break;
		}

		return result;
	}

	/**
	 * Reads each img src as a drawable resource id and sizes the drawable to a square of the text
	 * size, so a 42 px text size gives 42 by 42. A src that is not a number, or not a resource, is
	 * logged and gives null.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {

			Drawable d;
			try {
				int id = Integer.parseInt(source);
				d = getResources().getDrawable(id);
			} catch (Exception e) {
				logThrowable(e);
				return null;
			}
			d.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());

			return d;

		}

	};

	private void logThrowable(Throwable e) {
		LogUtils.w(e);
	}

	protected void logInfo(String string) {
		LogUtils.i(string);
	}

}
