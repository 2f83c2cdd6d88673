package cn.com.dratavia.kpar.ui.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.ManagerUitls;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CodeView implements OnClickListener {

	private Context context;

	private Button codeBt;
	private EditText codeEt;
	private EditText phoneEt;

	private Handler handler;
	private SmsContentObserver smsContentObserver;

	private boolean isCode;

	private int MAX_NUM = 60;
	private int num = MAX_NUM;

	private final int READ_SECOUND = 0;
	private final int READ_SECOUND_COMPLETE = 1;
	private final int READ_CODE = 2;

	private final String SMS_URI_ALL = "content://sms/";

	public CodeView(Context context, Button codeBt, EditText codeEt, EditText phoneEt) {
		this.context = context;
		this.codeBt = codeBt;
		this.codeEt = codeEt;
		this.phoneEt = phoneEt;

		this.codeBt.setOnClickListener(this);

		BackgroudUtils.setColorRoundView(codeBt, "#ba2930", R.dimen.d15);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case READ_SECOUND:
					setText(CodeView.this.codeBt, num + " 秒");
					break;
				case READ_SECOUND_COMPLETE:
					isCode = false;
					num = MAX_NUM;
					setText(CodeView.this.codeBt, "获取验证码");
					BackgroudUtils.setColorRoundView(CodeView.this.codeBt, "#ba2930", R.dimen.d15);
					break;
				case READ_CODE:
					String obj = (String) msg.obj;
					if (isTargetSms(obj)) {
						String str = getCode(obj);
						codeEt.setText(str);
						int length = str.length();
						codeEt.setSelection(length);
					}
					break;
				default:
					break;
				}
			}
		};

		smsContentObserver = new SmsContentObserver(handler);
		context.getContentResolver().registerContentObserver(Uri.parse(SMS_URI_ALL), true, smsContentObserver);
	}

	public void setMaxTime(int max) {
		MAX_NUM = max;
		num = max;
	}

	public void destoryCodeView() {
		context.getContentResolver().unregisterContentObserver(smsContentObserver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.codeBt:
			clickCode(v);
			break;
		default:
			break;
		}
	}

	private void clickCode(View v) {
		inputHidden(codeEt);
		if (!isCode) {
			String mobiles = phoneEt.getText().toString();
			if (mobiles == null || mobiles.length() != 11) {
				toast("请输入正确的手机号!");
			} else {
				try {
					Long.parseLong(mobiles);
				} catch (Exception e) {
					toast("请输入正确的手机号!");
					return;
				}

				isCode = true;
				codeBt.setBackgroundResource(R.drawable.icon_register_code);
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (true) {
							num--;
							if (num < 0) {
								handler.sendEmptyMessage(READ_SECOUND_COMPLETE);
								break;
							} else {
								handler.sendEmptyMessage(READ_SECOUND);
							}
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								logThrowable(e);
							}
						}
					}
				}).start();

				callSendCodeApi(mobiles);
			}
		}
	}

	public abstract void callSendCodeApi(String mobiles);

	private void logThrowable(Exception e) {
		LogUtils.w(e);
	}

	private void toast(String msg) {
		Toast.makeText(context, msg, 1000).show();
	}

	protected void setText(TextView tv, String text) {
		if (tv != null) {
			tv.setText(TextUtils.isEmpty(text) ? "" : text);
		}
	}

	private void inputHidden(EditText et) {
		if (et != null) {
			InputMethodManager imm = ManagerUitls.getInputMethodManager();
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0); // 强制隐藏键盘
		}
	}

	public class SmsContentObserver extends ContentObserver {
		public SmsContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Message message = new Message();
			message.what = READ_CODE;
			message.obj = getSmsInPhone();
			handler.sendMessage(message);
		}

		public String getSmsInPhone() {
			try {
				ContentResolver cr = context.getContentResolver();
				String[] projection = new String[] { "body" };
				Uri uri = Uri.parse(SMS_URI_ALL);
				Cursor cur = cr.query(uri, projection, "read = ?", new String[] { "0" }, "date desc");
				try {
					if (cur.moveToFirst()) {
						String body = cur.getString(cur.getColumnIndex("body"));
						return body;
					}
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
			} catch (Exception ex) {
				logThrowable(ex);
			}
			return "";
		}
	}

	public String getCode(String content) {
		Pattern p = Pattern.compile("\\d+");
		Matcher m = p.matcher(content);
		boolean find = m.find();
		return find ? m.group() : "";
	}

	public abstract boolean isTargetSms(String smsContent);

}
