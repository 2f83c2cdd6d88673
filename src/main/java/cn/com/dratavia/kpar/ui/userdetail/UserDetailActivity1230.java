/*
 * User detail screen that shows tabbed pages inside rootLl. Tab 0 is an empty pull-to-refresh list
 * built by TaotaoView with this activity as context, and every other tab inflates row_application.
 * The back icon closes the activity.
 */
package cn.com.dratavia.kpar.ui.userdetail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.dratavia.kpar.temp.TagsView;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.talvorio.kpar.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 用户详情
 * 
 */
public class UserDetailActivity1230 extends BaseActivity {

	@ViewInject(R.id.rootLl)
	private LinearLayout rootLl;

	private TagsView tagsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before TagsView is constructed so the layout containing rootLl exists when the
		// pager is built on it.
		setContentView(R.layout.user_detail_act_1230);

		tagsView = new TagsView(rootLl, R.dimen.d80, "#fdfdfd", "#c0c0c0") {
			@Override
			protected View getPagerView(int position) {
				switch (position) {
				case 0:
					return new TaotaoView() {
						@Override
						public Context getContext() {
							return getThisActivity();
						}
					}.getView();
				}
				// Each non-zero position gets a freshly inflated copy of the same layout.
				View view = UserDetailActivity1230.this.inflate(R.layout.row_application);
				return view;
			}
		};
	}

	@OnClick(R.id.backIv)
	private void clickBack(View view) {
		finish();
	}

}
