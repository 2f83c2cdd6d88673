/*
 * Fragment that inflates party_fragment and hands it to a TagsView, which asks for one page view
 * per position. Position 0 and every position above 1 get a PartyView, and position 1 gets a
 * HostView. Each page takes its Context from the fragment's current activity, which is read at the
 * moment the page asks for it.
 */
package cn.com.dratavia.kpar.ui.party;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dratavia.kpar.temp.TagsView;
import cn.com.dratavia.kpar.ui.fragment.MainFragment;
import cn.com.talvorio.kpar.R;

public class PartyFragment extends MainFragment {

    private TagsView tagsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflate(R.layout.party_fragment, inflater, container);
        // A new page object and view are built on each getPagerView call, so nothing is carried
        // over between two calls for the same position.
        tagsView = new TagsView(v, "#ffffff", "#b2b2b2") {
            @Override
            protected View getPagerView(int position) {
                // Position 0 gives a PartyView, 1 gives a HostView, and any other value, for
                // example 2, falls through to another PartyView.
                return position == 0 ? new PartyView() {
                    @Override
                    public Context getContext() {
                        return PartyFragment.this.getActivity();
                    }
                }.getView() : position == 1 ? new HostView() {
                    @Override
                    public Context getContext() {
                        return PartyFragment.this.getActivity();
                    }
                }.getView() : new PartyView(){
                    @Override
                    public Context getContext() {
                        return PartyFragment.this.getActivity();
                    }
                }.getView();
            }
        };
        return v;
    }
}
