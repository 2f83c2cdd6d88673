/*
 * Lets the user search for other users by a typed keyword, and invite friends by SMS, QQ or
 * WeChat. A search sends the keyword to UserAPI.find. The callback stores the returned list in the
 * shared field us, which both UserAdapter and the item click handler read by position. The screen
 * switches between two panels: the search panel and the result list. The overridden finish() uses
 * that visibility to step back from the results to search before it actually closes the activity.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.dratavia.kpar.utils.EmojiUtils;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.qq.QQ;
import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.bravonix.aframe.core.wechat.WeChat;
import com.bravonix.aframe.core.wechat.WeChatCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class AddFriendActivity extends BaseActivity {
	@ViewInject(R.id.lv)
	private RefreshListView lv;
	@ViewInject(R.id.phoneEt)
	private EditText phoneEt;
	@ViewInject(R.id.searchLl)
	private LinearLayout searchLl;
	@ViewInject(R.id.phoneLl)
	private LinearLayout phoneLl;
	@ViewInject(R.id.qqLl)
	private LinearLayout qqLl;
	@ViewInject(R.id.wechatLl)
	private LinearLayout wechatLl;
	@ViewInject(R.id.loadingView)
	private View loadingView;

	private UserAdapter adapter;

	/**
	 * Holds the latest search result. It is replaced on every callback, even a failed one, and is
	 * read directly by the adapter and the click listener.
	 */
	private List<User> us;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.add_friend_act);
		// Each of the listed IME actions (unspecified, go, search, send, done) starts a search and
		// consumes the event. Any other action returns false, so the editor handles it as usual.
		phoneEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				switch (actionId) {
				case EditorInfo.IME_ACTION_UNSPECIFIED:
				case EditorInfo.IME_ACTION_GO:
				case EditorInfo.IME_ACTION_SEARCH:
				case EditorInfo.IME_ACTION_SEND:
				case EditorInfo.IME_ACTION_DONE:
					search();
					flag = true;
				}
				return flag;
			}
		});

		// Pull-to-refresh and pull-to-load are both off because the list only ever shows the
		// result of one search.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
		adapter = new UserAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The click position is shifted down by one before indexing us, so the row
					// clicked at position 1 maps to the first user. An index out of range or a
					// null list throws, and the empty catch turns that tap into a no-op.
					User u = us.get(position - 1);
					new KIntent(getThisActivity()).userDetailAct(u.getUid(), loadingView);
				} catch (Exception e) {
				}
			}
		});
	}

	private void search() {
		String phone = phoneEt.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			toast("请输入要搜索的关键字");
		} else {
			inputHidden(phoneEt);
			// The loading view works as a busy flag. A new request starts only while it is GONE,
			// so pressing search again during a request does nothing. Every branch of the callback
			// hides it again.
			if (loadingView.getVisibility() == View.GONE) {
				viewShow(loadingView);
				UserAPI api = new UserAPI();
				api.find(phone, new ModelListCallBack<User>() {

					@Override
					public void callBack(int code, String desc, List<User> list) {
						us = list;
						if (code == 0) {
							// A successful call with an empty result is handled like a failure:
							// the user sees a toast and the search panel instead of an empty list.
							if (CollectionUtils.isEmpty(us)) {
								toast("没有相关的用户");
								viewShow(searchLl);
								viewHidden(lv);
							} else {
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								viewShow(lv);
								viewHidden(searchLl);
							}
						} else {
							toast(desc);
							viewShow(searchLl);
							viewHidden(lv);
						}
						viewHidden(loadingView);
					}
				});
			}
		}
	}

	@OnClick(R.id.phoneLl)
	private void clickPhone(View v) {
		// An "smsto:" URI with no recipient opens the SMS composer, with the invite text and
		// download link already in the body.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", getShareContent() + "下载地址:" + getShareUrl());
		startActivity(intent);
	}

	@OnClick(R.id.qqLl)
	private void clickQQ(View v) {
		QQ qq = new QQ(getThisActivity(), KApplication.getInstance());
		qq.share(getThisActivity(), "开趴", getShareContent(), getShareUrl(), R.drawable.logo);
	}

	@OnClick(R.id.wechatLl)
	private void clickWechat(View v) {
		WeChat weChat = new WeChat();
		String shareUrl = getShareUrl();
		String shareTitle = "开趴";
		String shareContent = getShareContent();
		int iconRid = R.drawable.logo;
		boolean isMoments = false;
		// isMoments is false and the callback body is empty, so the share result is ignored.
		weChat.shareWeb(shareUrl, shareTitle, shareContent, iconRid, isMoments, new WeChatCallBack(false) {

			@Override
			public void callBack(int code) {
			}
		});
	}

	private String getShareUrl() {
		return "http://www.app-share.example";
	}

	private String getShareContent() {
		return "我在“开趴”约了一个主题party，赶紧来参加吧!";
	}

	@OnClick(R.id.back)
	private void clickBack(View v) {
		finish();
	}

	/**
	 * Any call to finish(), including the back button, first returns from visible results to the
	 * search panel and clears the keyword. Only a second call, made with the list hidden, closes
	 * the activity.
	 */
	@Override
	public void finish() {
		if (lv.getVisibility() == View.VISIBLE) {
			viewHidden(lv);
			viewShow(searchLl);
			phoneEt.setText("");
		} else {
			super.finish();
		}
	}

	/**
	 * Rows are read straight from us by position, which is why getItem and getItemId return
	 * placeholders.
	 */
	private class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CollectionUtils.size(us);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Context getContext() {
			return getThisActivity();
		}

		@Override
		public View getView(int position, View arg1, ViewGroup parent) {
			View v = arg1;
			ViewHandler vh;
			// A new row view is inflated only when none is recycled. Its child views are cached in
			// a ViewHandler stored as the view's tag, so recycled rows skip the findViewById
			// lookups.
			if (v == null) {
				v = inflate(R.layout.row_friends);
				vh = new ViewHandler();
				vh.avatarRiv = (RoundedImageView) v.findViewById(R.id.avatarRiv);
				vh.nameTv = findTextViewById(v, R.id.nameTv);
				v.setTag(vh);
			} else {
				vh = (ViewHandler) v.getTag();
			}

			// Here position indexes us without the one-row shift used by the click listener.
			User u = us.get(position);
			BackgroudUtils.setImageView(vh.avatarRiv, u.getFaceUrl(), R.drawable.default_avatar);
			EmojiUtils.setEmojiText(vh.nameTv, u.getNickname());
			return v;
		}

		private class ViewHandler {
			public RoundedImageView avatarRiv;
			public TextView nameTv;
		}

	}
}
