/*
 * Base fragment that reads its main-screen index from the "main_index" argument and converts
 * dimension resources to pixels.
 */
package cn.com.dratavia.kpar.ui.fragment;

import android.os.Bundle;

import cn.com.dratavia.kpar.ui.base.BaseFragment;

public class MainFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getArguments();
		// Expects arguments to be set before creation.
		mainIndex = extras.getInt("main_index");
	}

	public int getMainIndex() {
		return mainIndex;
	}

	public void setMainIndex(int mainIndex) {
		this.mainIndex = mainIndex;
	}

	protected int getIntDimension(int id) {
		// Truncates toward zero, so 12.7px becomes 12.
		return (int) getDimension(id);
	}

	protected float getDimension(int id) {
		return getActivity().getResources().getDimension(id);
	}

	private int mainIndex;
}
