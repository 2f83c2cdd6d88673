/*
 * Collects free-text feedback limited to 144 weighted units and shows a used/limit counter. The
 * submit button is grey while the text is empty and red otherwise. The text is sent with
 * UserAPI.feedback and the screen closes on success. Counting uses getTextCount, the same
 * weighting as the nickname screen.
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

public class FeedBackActivity extends BaseActivity {
    @ViewInject(R.id.numTv)
    private TextView numTv;
    private int MAX_COUNT = 144;
    @ViewInject(R.id.feedbackEt)
    private EditText feedbackEt;
    @ViewInject(R.id.submitBt)
    private Button submitBt;
    @ViewInject(R.id.feedbackLl)
    private LinearLayout feedbackLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_act);

        // Sets the starting counter, since the watcher only fires on changes.
        setText(numTv, "0/" + MAX_COUNT);

        feedbackEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String sign = s.toString();
                float rs = getTextCount(sign);
                // An over-limit edit is undone by removing the range just inserted, e.g. pasting a
                // long text near the limit drops the whole paste, not just the excess.
                if (rs > MAX_COUNT) {
                    CharSequence subs = s.subSequence(0, start);
                    CharSequence subf = s.subSequence(start + count, s.length());
                    feedbackEt.setText(subs.toString() + subf.toString());
                    feedbackEt.setSelection(subs.length());
                    toast("您输入的字符超过了最大限制");
                } else {
                    // The weighted count is truncated for display, so 3 ASCII characters (1.5)
                    // show as 1/144.
                    setText(numTv, (int) rs + "/" + MAX_COUNT);
                }

                // rs is 0 only for empty text, since every character weighs at least 0.5.
                submitBt.setBackgroundColor(Color.parseColor(rs == 0 ? "#989898" : "#ba2930"));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @OnClick(R.id.backIb)
    private void clickBack(View v) {
        finish();
    }

    @OnClick(R.id.submitBt)
    private void clickSubmit(View v) {
        String feedback = feedbackEt.getText().toString();
        if (TextUtils.isEmpty(feedback)) {
            toast("写点什么吧");
            return;
        }

        new UserAPI().feedback(feedback, new ModelCallBack<String>() {
            @Override
            public void callBack(int state, String message, String data) {
                // State 0 means success; any other state shows the server message and keeps the
                // screen open with the text intact.
                if (state == 0) {
                    toast("您的反馈已经提交成功");
                    finish();
                } else {
                    toast(message);
                }
            }
        });

    }

    /**
     * 获取体现文字的数字
     */
    public static float getTextCount(String text) {
        int zh = (text.getBytes().length - text.length()) / 2;
        float a = ((text.length() - zh) / 2F) + zh;
        return a;
    }
}
