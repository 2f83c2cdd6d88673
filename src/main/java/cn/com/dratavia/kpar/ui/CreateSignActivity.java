/*
 * Edits a short signature handed in through the "sign" extra and returns it under the same key
 * with RESULT_OK. Both the back button and the hardware back key return the result. A text watcher
 * enforces the MAX_COUNT limit as the user types: it undoes any edit that pushes the weighted
 * length past the limit, and otherwise shows the remaining allowance in numTv.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.talvorio.kpar.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CreateSignActivity extends BaseActivity {

	@ViewInject(R.id.signEt)
	private EditText	signEt;
	@ViewInject(R.id.numTv)
	private TextView	numTv;
	/**
	 * Measured in getTextCount units. That allows 20 Chinese characters or 40 ASCII characters.
	 */
	private int MAX_COUNT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.create_sign_act);
		String sign = getIntent().getStringExtra("sign");

		signEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String sign = s.toString();
				float textCount = getTextCount(sign);
				// The watcher removes the range it just received, from start to start+count, and
				// puts the cursor where that text began. The setText call runs the watcher again
				// on the shorter text, which updates the counter.
				if(textCount > MAX_COUNT){
					CharSequence str1 = s.subSequence(0, start);

					CharSequence str3 = s.subSequence(start + count, s.length());

					signEt.setText(str1.toString() + str3.toString());
					signEt.setSelection(str1.length());
					
					toast("您输入的字符超过了最大限制");
				}else{					
					// Fractions are cut off, so 19.5 used shows 0 remaining.
					setText(numTv, (int) (MAX_COUNT - textCount));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The watcher is attached first so the incoming text is checked too. An incoming sign over
		// the limit arrives as a single insertion at 0, so the whole of it is removed.
		signEt.setText(sign);
	}

	/**
	 * 
	 * 判断字符长度的方法，一个中文等于2个英文
	
	* @param str
	* @return
	 */
	public static float getTextCount(String str) {
		float count = 0;
		// 字符串长度除2,中文算2的长度
		int m = (str.getBytes().length - str.length()) / 2;
		// 最后的长度=英文+中文
		count += m + (str.length() - m) / 2.0f;
		return count;
	}
	
	@OnClick(R.id.backLayout)
	private void clickBack(View view) {
		String sign = signEt.getText().toString();
		setResult(RESULT_OK, new Intent().putExtra("sign", sign));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routing hardware back through clickBack means the edited text is returned rather than
		// dropped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clickBack(null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
