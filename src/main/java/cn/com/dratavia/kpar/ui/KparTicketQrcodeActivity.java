/*
 * Shows a QR code for one cached KTV ticket whose id arrives in the "kpar_ticket_id" extra. A
 * missing id, or a ticket absent from the cache, shows a toast and closes the screen. Otherwise
 * the venue name becomes the title, and a coupon page URL carrying the id is encoded into a bitmap
 * sized from the image view's layout width.
 */
package cn.com.dratavia.kpar.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.KparTicket;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * KTV卡片二维码
 */
public class KparTicketQrcodeActivity extends BaseActivity {

	@ViewInject(R.id.qrcodeIv)
	private ImageView qrcodeIv;
	
	@ViewInject(R.id.titleTv)
	private TextView titleTv;
	
	private String kparTicketId ;
	
	private KparTicket kparTicket ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kpar_ticket_qrcode_act);
		
		kparTicketId = getIntent().getStringExtra("kpar_ticket_id");
		
		if(TextUtils.isEmpty(kparTicketId)){
			toast("获取数据失败");
			finish();
		}else{
			kparTicket = Cache.getKparTicket(kparTicketId);
			if(kparTicket == null){
				toast("获取数据失败");
				finish();
			}else{
				setText(titleTv, kparTicket.getKtvName());
				
				String ticketUrl = "http://images.example/yunstore/web/coupons.html?id=" + kparTicketId;
				
				try {
					// Needs the layout to give qrcodeIv a fixed pixel width. An encoding failure
					// is only logged, and the view stays empty.
					Bitmap twoDCode = createTwoDCode(qrcodeIv.getLayoutParams().width, ticketUrl);
					qrcodeIv.setImageBitmap(twoDCode);
				} catch (WriterException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@OnClick(R.id.backBt)
	private void clickBack(View view){
		finish();
	}
	
	public Bitmap createTwoDCode(int wh, String url) throws WriterException {
		int BLACK = 0xff000000;

		// The code is drawn at the width divided by 0.75, so a 300-pixel view gets a 400 by 400
		// bitmap.
		int biaoshi = (int) ((double) wh / 0.75);

		BitMatrix matrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, biaoshi, biaoshi);

		// The int array starts as zeros, which are fully transparent pixels. Only dark modules are
		// set to opaque black, so light modules let the background show; ARGB_8888 keeps that
		// alpha.
		int[] pixels = new int[biaoshi * biaoshi];
		// 下面这里按照二维码的算法，逐个生成二维码的图片，
		// 两个for循环是图片横列扫描的结果
		for (int y = 0; y < biaoshi; y++) {
			int offset = y * biaoshi;
			for (int x = 0; x < biaoshi; x++) {
				if (matrix.get(x, y))
					pixels[offset + x] = BLACK;
			}
		}
		// 生成二维码图片的格式，使用ARGB_8888
		Bitmap bitmap = Bitmap.createBitmap(biaoshi, biaoshi, Bitmap.Config.ARGB_8888);
		// The stride equals the width because pixels holds rows back to back, with row y starting
		// at y * biaoshi.
		bitmap.setPixels(pixels, 0, biaoshi, 0, 0, biaoshi, biaoshi);
		return bitmap;

	}

}
