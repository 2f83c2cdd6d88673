/*
 * Edits a nickname in an EditText capped at 20 weighted units by a TextWatcher. The current text
 * is always returned under the "nickname" extra with RESULT_OK when the user leaves through the
 * back button or the back key. The screen reuses the signature layout and its field names.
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

public class EditNickNameActivity extends BaseActivity {
    @ViewInject(R.id.titleTv)
    private TextView titleTv;
    @ViewInject(R.id.signEt)
    private EditText signEt;
    private int MAX_COUNT = 20;
    @ViewInject(R.id.numTv)
    private TextView numTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_sign_act);

        setText(titleTv, "昵称");
        signEt.setHint("请填入昵称");

        String sign = getIntent().getStringExtra("nickname");

        // An edit that pushes the weighted count over MAX_COUNT is removed again by splicing out
        // the inserted range and putting the caret back, and setText re-enters this watcher with
        // the shorter text. Because the watcher is attached before the initial setText, a
        // prefilled nickname over the limit is cleared entirely, since that insertion starts at 0.
        signEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String sign = s.toString();
                float rs = getTextCount(sign);
                if (rs > MAX_COUNT) {
                    CharSequence subs = s.subSequence(0, start);
                    CharSequence subf = s.subSequence(start + count, s.length());
                    signEt.setText(subs.toString() + subf.toString());
                    signEt.setSelection(subs.length());
                    toast("您输入的字符超过了最大限制");
                } else {
                    setText(numTv, (int) (MAX_COUNT - rs));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        signEt.setText(sign);
    }

    /**
     * 获取体现文字的数字
     */
    public static float getTextCount(String text) {
        // Assuming a UTF-8 default charset, each CJK character adds two extra bytes, so zh counts
        // those characters. They weigh 1 and all other characters 0.5, e.g. "ab中" has 3 chars and
        // 5 bytes, so zh = 1 and the result is 2.0.
        int zh = (text.getBytes().length - text.length()) / 2;
        float a = ((text.length() - zh) / 2F) + zh;
        return a;
    }

    @OnClick(R.id.backIb)
    private void clickBack(View v) {
        String sign = signEt.getText().toString();
        setResult(RESULT_OK, new Intent().putExtra("nickname", sign));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
