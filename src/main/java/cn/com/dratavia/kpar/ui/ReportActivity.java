/*
 * Collects free-text report content for an item whose id and type arrive as intent extras, caps it
 * at 144 weighted units, and submits it through UserAPI. A text watcher keeps the counter label
 * and the submit button colour in step with the typed text. It also undoes any edit that pushes
 * the weighted length over the cap.
 */
package cn.com.dratavia.kpar.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ReportActivity extends BaseActivity {
	@ViewInject(R.id.numTv)
	private TextView numTv;
	@ViewInject(R.id.feedbackEt)
	private EditText feedbackEt;
	@ViewInject(R.id.submitBt)
	private Button submitBt;
	@ViewInject(R.id.feedbackLl)
	private LinearLayout feedbackLl;
	@ViewInject(R.id.titleTv)
	private TextView titleTv;
	/**
	 * The cap is measured in getTextCount units, not in Java chars.
	 */
	private int MAX_COUNT = 144;
	private String rid;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_act);
		// Type defaults to 0 and the id is null when the extras are absent; both go to report
		// unchanged.
		type = getIntent().getIntExtra("report_type", 0);
		rid = getIntent().getStringExtra("report_id");
		setText(titleTv, "举报");
		setText(numTv, 0 + "/" + MAX_COUNT);
		feedbackEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String ss = s.toString();
				float textCount = getTextCount(ss);
				// An edit over the cap is undone by cutting out the count chars just inserted at
				// start, keeping the rest, and putting the cursor back where the insertion began.
				// The setText call fires this watcher again with the shorter text.
				if (textCount > MAX_COUNT) {
					CharSequence chars1 = s.subSequence(0, start);
					CharSequence chars2 = s.subSequence(start + count, s.length());
					feedbackEt.setText(chars1.toString() + chars2.toString());
					feedbackEt.setSelection(chars1.length());
					toast("您输入的字符超过了最大限制");
				} else {
					setText(numTv, (int) textCount + "/" + MAX_COUNT);
				}
				
				// Grey when the weighted count is zero, red otherwise.
				submitBt.setBackgroundColor(Color.parseColor((textCount == 0) ? "#989898" : "#ba2930"));
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@OnClick(R.id.backIv)
	private void clickBack(View view) {
		finish();
	}

	@OnClick(R.id.submitBt)
	private void clickSubmit(View view) {
		String feedback = feedbackEt.getText().toString();
		if (TextUtils.isEmpty(feedback)) {
			toast("写点什么吧");
			return;
		}
		new UserAPI().report(feedback, rid, type, new ModelCallBack<String>() {
			@Override
			public void callBack(int code, String desc, String t) {
				if (code == 0) {
					toast("举报已经提交成功");
					finish();
				} else {
					toast(desc);
				}
			}
		});
	}

	/**
	 * Two single-byte chars count as one unit, and each three-byte char, such as a CJK character,
	 * counts as one. With Android's UTF-8 default, "ab中" is 5 bytes and 3 chars: charCount = (5 -
	 * 3) / 2 = 1, and count = 1 + (3 - 1) / 2 = 2.0.
	 */
	public static float getTextCount(String text) {
		int charCount = (text.getBytes().length - text.length()) / 2;
		float count = charCount + (text.length() - charCount) / 2f;
		return count;
	}
}
