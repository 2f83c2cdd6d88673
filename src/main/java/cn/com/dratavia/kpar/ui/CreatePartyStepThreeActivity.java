/*
 * Final screen of party creation. It loads the party from Cache using the "group_id" intent extra,
 * shows its subject's large image, and offers sharing to WeChat chat, WeChat Moments, QQ Zone and
 * Weibo. Every share uses one link built from partyId and text built from the party's subject.
 * After a share it reports to UserAPI.shareCallBack with a channel number: 1 for Weibo, 2 or 3 for
 * WeChat depending on the callback's isMoment(), and 4 for QQ Zone.
 */
package cn.com.dratavia.kpar.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Party;
import cn.com.dratavia.kpar.model.Subject;
import cn.com.dratavia.kpar.model.SubjectImage;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.utils.PackageUtils;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.qq.QQ;
import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.wechat.WeChat;
import com.bravonix.aframe.core.wechat.WeChatCallBack;
import com.bravonix.aframe.core.weibo.Weibo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class CreatePartyStepThreeActivity extends BaseActivity {
	
	private String partyId;
	private Party party;

	//活动的图片和主题
	@ViewInject(R.id.subjectIv)
	private ImageView				subjectIv;
	
	/**
	 * Never read in this class; share links come from getShareUrl.
	 */
	private String baseUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_party_step_three);
		partyId = getIntent().getStringExtra("group_id");

		// A missing id and a party that is not cached both end the screen with the same toast.
		// Each branch stops after finish(), so the image code never runs on a null party.
		if(TextUtils.isEmpty(partyId)) {
			toast("获取数据失败");
			finish();
		}else{
			party = Cache.getParty(partyId);
			if(party == null){
				toast("获取数据失败");
				finish();
			}else{				
				String groupSubject = party.getGroupSubject();
				Subject subject = KApplication.getInstance().getSubject(groupSubject);
				try {
					// Any failure here, such as a null subject, an empty image list or an element
					// that is not a SubjectImage, falls back to the default picture with no URL.
					BackgroudUtils.setImageView(subjectIv, ((SubjectImage) subject.getImgList().get(0)).getBigUrl(), R.drawable.default_home_pic);
				} catch (Exception e) {
					BackgroudUtils.setImageView(subjectIv, null, R.drawable.default_home_pic);
				}
			}
		}
	}
	
	
	@OnClick(R.id.closeIv)
	private void clickClose(View view) {
		finish();
	}
	
	@OnClick(R.id.wechatLayout)
	private void clickWechat(View view) {
		boolean avilible = PackageUtils.isAvilible("com.tencent.mm");
		if (!avilible) {
			toast("您还没有安装微信");
			return;
		}
		// This is the chat share, so the title is the fixed app name and the subject text becomes
		// the description.
		new WeChat().shareWeb (getShareUrl(), "开趴", getShareContent(), R.drawable.logo, false, new WeChatCallBack(false) {
			
			@Override
			public void callBack(int code) {
				if(code == 0){
					// Only code 0 counts as a success to report. The channel value comes from
					// isMoment() on this callback, giving 2 when it is true and 3 otherwise.
					new UserAPI().shareCallBack(partyId, this.isMoment() ? 2 : 3, 1,null);
				}
			}
		});
	}
	
	@OnClick(R.id.wechatMomentLayout)
	private void clickMoment(View view) {
		boolean avilible = PackageUtils.isAvilible("com.tencent.mm");
		if (!avilible) {
			toast("您还没有安装微信");
			return;
		}
		// A Moments post shows only the title, so the subject text is used as both title and
		// description.
		new WeChat().shareWeb(getShareUrl(), getShareContent(),getShareContent(), R.drawable.logo, true, new WeChatCallBack(true) {
				@Override
				public void callBack(int code) {
					if(code == 0){
						new UserAPI().shareCallBack(partyId, this.isMoment() ? 2 : 3, 1,null);
					}
				}
			});
	}
	
	@OnClick(R.id.qqzoneLayout)
	private void clickQQzone(View view) {
		boolean avilible = PackageUtils.isAvilible("com.tencent.mobileqq");
		if (!avilible) {
			toast("您还没有安装QQ");
			return;
		}
		new QQ(getThisActivity(), KApplication.getInstance())
		.shareToZone("开趴", getShareContent(), getShareUrl(), R.drawable.logo, new IUiListener() {
			@Override
			public void onError(UiError error) {
				toast("分享失败:" + error.errorMessage);
			}

			@Override
			public void onComplete(Object response) {
				toast("分享成功!");
				// Unlike WeChat, QQ reports success through onComplete, and only that path calls
				// shareCallBack.
				new UserAPI().shareCallBack(partyId, 4, 1,null);
			}

			@Override
			public void onCancel() {
				toast("分享取消!");
			}
		});
		
	}
	
	@OnClick(R.id.weiboLayout)
	private void clickWeibo(View view) {
		// There is no install check and no result callback here, so channel 1 is reported as soon
		// as the share is started.
		new Weibo(getThisActivity(), KApplication.getInstance()).share(R.drawable.logo, getShareContent() + "详情猛戳:" + getShareUrl());
		new UserAPI().shareCallBack(partyId, 1, 1,null);
	}
	
	private String getShareUrl() {
		// For partyId "15" this gives a link ending in "share.html?id=15".
		return "http://img.share.example/yunstore/web/share.html?id=" + partyId;
	}
	
	private String getShareContent(){
		
		// Relies on party having been set in onCreate. An unknown subject gives the generic
		// message without a theme name.
		String groupSubject = party.getGroupSubject();
		Subject subject = KApplication.getInstance().getSubject(groupSubject);
		if(subject == null){
			return "我在“开趴”约了一个party，赶紧来参加吧!";
		}else{
			return "我在“开趴”约了一个“" + subject.getName() + "”的主题party，赶紧来参加吧!";
		}
	}
}
