/*
 * Shows a grid of Qifen items fetched with BoxAPI.happyList; tapping one sends its id with
 * BoxAPI.happy and toasts the outcome. The screen only opens when BoxManager.isBand accepts the
 * cached Box; otherwise it finishes immediately. While it is open it observes "kpar"/"music_order"
 * pushes through PushSubject, registered in onCreate and removed in onDestroy, and closes itself
 * on certain push codes. The adapter reads the shared qifens list directly, and the list callback
 * replaces that list and refreshes the grid.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.api.BoxAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.manager.BoxManager;
import cn.com.dratavia.kpar.model.Box;
import cn.com.dratavia.kpar.model.KparMessage;
import cn.com.dratavia.kpar.model.MusicMessage;
import cn.com.dratavia.kpar.model.Qifen;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class DaoluanActivity extends BaseActivity implements PushObserver {

	@ViewInject(R.id.gv)
	private GridView		gv;

	private List<Qifen>	qifens;

	private DaoluanAdapter		adapter;
	private Box					box;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daoluan_act);
		
		box = Cache.getBox();
		
		if(!BoxManager.isBand(box)){
			finish();
		}else{
			PushSubject.getInstance().addObserver(this, "kpar", "music_order");
			adapter = new DaoluanAdapter();
			gv.setAdapter(adapter);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					 // Taps made before the list loads, or outside its range, throw inside this
					 // block and are silently ignored.
					 try {
						Qifen qifen = qifens.get(position);
						if(qifen != null){
							new BoxAPI().happy(qifen.getId(), new ModelCallBack<String>() {
	
								@Override
								public void callBack(int code, String desc,String t) {
									if(code == 0){
										toast("气氛已发送");
									}else{
										toast("发送失败:"+desc);
									}
								}
							});
						}
					} catch (Exception e) {}
				}
			});
			
			new BoxAPI().happyList(new ModelListCallBack<Qifen>() {
	
				@Override
				public void callBack(int code, String desc,List<Qifen> list) {
					// The list is stored whatever the result code is, so a failed load can leave
					// qifens without entries.
					qifens = list;
					// The adapter is checked before the refresh.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PushSubject.getInstance().removeObserver(this, "kpar", "music_order");
	}

	@OnClick(R.id.backLayout)
	private void clickBack(View view) {
		finish();
	}

	@Override
	public boolean tellObserver(Object content) {
		if(content != null){
			if(content instanceof MusicMessage){
				MusicMessage mm = (MusicMessage) content;
				// Music push code 201 closes the screen.
				if(mm.getCode()  == 201){
					finish();
				}
			}else if (content instanceof KparMessage){
				KparMessage km = (KparMessage) content;
				// Because && binds tighter than ||, the screen closes on code 121 in any state, or
				// on 122 unless the state is 2. For example, code 122 with state 2 keeps it open.
				if(km.getCode() == 121 || km.getCode() == 122 && km.getState() != 2){
					finish();
				}
			}
		}
		// Returns false for every message, whether or not the screen closed.
		return false;
	}
	
	private class DaoluanAdapter extends BaseAdapter {

		@Override
		public Context getContext() {
			return getThisActivity();
		}

		@Override
		public int getCount() {
			return CollectionUtils.size(qifens);
		}

		@Override
		public Object getItem(int position) {
			// Rows are read by position straight from qifens, so getItem and getItemId are not
			// used for data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHandler vh = null;
			// Recycled rows reuse the holder stored in the tag instead of looking up their views
			// again.
			if (convertView == null) {
				convertView = inflate(R.layout.row_daoluan);
				vh = new ViewHandler();
				vh.picIv = findImageViewById(convertView, R.id.picIv);
				vh.nameTv = findTextViewById(convertView, R.id.nameTv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHandler) convertView.getTag();
			}

			Qifen qifen = qifens.get(position);

			setText(vh.nameTv, qifen.getName());
			// The icon URL passes through selectMusicPic before loading, with the default avatar
			// as the placeholder.
			BackgroudUtils.setImageView(vh.picIv, KApplication.getInstance().selectMusicPic(qifen.getIconUrl()), R.drawable.default_avatar);

			return convertView;
		}

		private class ViewHandler {

			public ImageView	picIv;
			public TextView		nameTv;

		}

	}
}
