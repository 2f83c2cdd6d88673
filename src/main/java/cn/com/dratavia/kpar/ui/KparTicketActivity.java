/*
 * Lists the user's KTV tickets from PartyAPI.myMealList in a paged list managed by
 * ListMoreActivity. That base class calls getList with a page number and receives each result
 * through dealList. Page numbers are kept as strings: "1" is the default, and each getLastId call
 * advances to the next one. Tapping a ticket caches it and opens its QR code screen by id, and
 * that screen reads the ticket back from the cache.
 */
package cn.com.dratavia.kpar.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.api.PartyAPI;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.KparTicket;
import cn.com.dratavia.kpar.ui.base.ListMoreActivity;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 *KTV卡片
 */
public class KparTicketActivity extends ListMoreActivity<KparTicket> {

	/**
	 * Page last requested. initLastId resets it to 1, and getLastId increments it before
	 * returning, giving "2", "3" and so on.
	 */
	private int page = 1 ;
	
	@Override
	protected void onCreateBefore(Bundle savedInstanceState) {
		setContentView(R.layout.kpar_ticket_act);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sets one colour, the same red used for the price background, on the list's text views.
		lv.setAllTextViewColor("#ba2930");
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// List positions are one ahead of the data, so position 1 is list index 0. A
					// position with no ticket throws, and the empty catch ignores it.
					KparTicket kparTicket = list.get(position - 1);
					// The ticket must be cached before the QR screen starts, since that screen
					// looks it up by id and closes when it is missing.
					Cache.cacheKparTicket(kparTicket);
					getIntents().kparTicketQrcodeAct(kparTicket.getId());
				} catch (Exception e) {
				}
			}
		});
	} 
	@Override
	protected int getRowLayoutResource() {
		return R.layout.row_kpar_ticket;
	}

	@Override
	protected void getList(final String index) {
		// The requested index is handed back to dealList along with the result.
		new PartyAPI().myMealList(index,new ModelListCallBack<KparTicket>() {
			
			@Override
			public void callBack(int code, String desc, List<KparTicket> list) {
				dealList(index, list);
			}
		});
	}
	
	@Override
	protected void setViewHandler(int position, Object obj, KparTicket t) {
		ViewHandler vh = (ViewHandler) obj ; 
		BackgroudUtils.setColorRoundView(vh.priceTv,"#ba2930",R.dimen.d10);
		setText(vh.ktvnameTv,t.getKtvName());
		// The price is shown with a yen sign, and the creation time is followed by "领取".
		setText(vh.priceTv,"￥" + t.getNewPrice());
		setText(vh.createTimeTv,t.getCtime() + " 领取");
		setText(vh.nameTv,t.getName());
		BackgroudUtils.setImageView(vh.avatarRiv, KApplication.getInstance().selectMusicPic(t.getKtvImg()), R.drawable.default_avatar);
	}

	@Override
	protected Object getViewHandler(View convertView) {
		ViewHandler vh = new ViewHandler() ;
		vh.avatarRiv = (RoundedImageView) convertView.findViewById(R.id.avatarRiv);
		vh.ktvnameTv = (TextView) convertView.findViewById(R.id.ktvnameTv);
		vh.priceTv = (TextView) convertView.findViewById(R.id.priceTv);
		vh.createTimeTv = (TextView) convertView.findViewById(R.id.createTimeTv);
		vh.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
		return vh;
	}

	@Override
	protected String getLastId() {
		page ++ ;
		return page + "";
	}

	@Override
	protected void initLastId() {
		page = 1 ;
	}

	@Override
	protected String getDefaultLastId() {
		return "1" ;
	}

	@OnClick(R.id.backBt)
	private void clickBack(View view){
		finish();
	}
	
	
	/**
	 * Holds the row's views, found once in getViewHandler and filled in setViewHandler.
	 */
	private class ViewHandler{
		public RoundedImageView avatarRiv;
		public TextView ktvnameTv;
		public TextView priceTv;
		public TextView createTimeTv;
		public TextView nameTv;
	}
}
