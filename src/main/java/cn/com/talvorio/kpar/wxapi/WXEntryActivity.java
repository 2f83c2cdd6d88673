package cn.com.talvorio.kpar.wxapi;

import com.bravonix.aframe.core.ui.base.WeixinCallBackActivity;

/**
 * 微信授权界面
 */
public class WXEntryActivity extends WeixinCallBackActivity
{

}
