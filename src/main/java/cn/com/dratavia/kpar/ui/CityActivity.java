/*
 * Presents a list holding one hard-coded city name. Tapping an entry stores that name through
 * Cache.cacheCity and closes the screen, and the close button finishes without storing anything.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends BaseActivity {
	@ViewInject(R.id.lv)
	private ListView lv;

	/**
	 * Backing data for the adapter; the list position equals the index here.
	 */
	private List<String> citys;
	private CityAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_act);

		citys = new ArrayList<>();
		citys.add("北京");

		adapter = new CityAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any exception from the lookup or from caching is swallowed, so the screen just
				// stays open.
				try {
					String city = citys.get(position);
					Cache.cacheCity(city);
					finish();
				} catch (Exception e) {
				}
			}
		});
	}

	@OnClick(R.id.closeIv)
	private void clickClose(View v) {
		finish();
	}


	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from CollectionUtils.size over citys, and getView indexes citys
			// directly by position.
			return CollectionUtils.size(citys);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHandler vh;
			// Rows are inflated once and their TextView cached in the tag, so recycled views only
			// get new text.
			if (convertView == null) {
				convertView = inflate(R.layout.row_city);
				vh = new ViewHandler();
				vh.cityTv = findTextViewById(convertView, R.id.cityTv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHandler) convertView.getTag();
			}

			String city = citys.get(position);
			setText(vh.cityTv, city);

			return convertView;
		}

		private class ViewHandler {
			public TextView cityTv;
		}
	}
}
