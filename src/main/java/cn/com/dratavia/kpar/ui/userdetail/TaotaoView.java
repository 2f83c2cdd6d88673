/*
 * Inflates a pull-to-refresh list layout using a context that each subclass supplies through
 * getContext, and getView keeps the found list in lv.
 */
package cn.com.dratavia.kpar.ui.userdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

public abstract class TaotaoView {

	private RefreshListView lv;

	public View getView() {

		View view = LayoutInflater.from(getContext()).inflate(R.layout.refresh_listview, null, false);

		lv = (RefreshListView) view.findViewById(R.id.lv);

		return view;
	}

	public abstract Context getContext();
}
