/*
 * Shows a follow list. getView builds a RefreshListView with both pull gestures off and a
 * FollowAdapter, then getList calls PartyAPI. The callback ignores its result, fills users with
 * thirty generated users and refreshes the adapter. Row 0 holds a one-key button, and each later
 * row shows a user with a check icon whose on or off state lives in isClick, keyed by user index.
 * This object listens for both kinds of tap: when Cache.getMe() is null either tap opens login;
 * otherwise a check tap toggles that user and a one-key tap switches tagsView to page 0.
 */
package cn.com.dratavia.kpar.ui.taotao;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.api.PartyAPI;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.temp.TagsView;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class TaotaoFollowView implements View.OnClickListener {

    private TagsView tagsView;
    private FollowAdapter adapter;
    private List<User> users;
    /**
     * Selection state per user, keyed by row position minus one. A missing entry counts as
     * selected, and the array is created by the first user row the adapter draws.
     */
    private SparseArray<Boolean> isClick;

    public TaotaoFollowView(TagsView tagsView) {
        this.tagsView = tagsView;
    }

    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.refresh_listview, null, false);
        RefreshListView rlv = (RefreshListView) v.findViewById(R.id.lv);
        adapter = new FollowAdapter();
        rlv.setAdapter(adapter);
        rlv.setPullRefreshEnable(false);
        rlv.setPullLoadEnable(false);
        getList();
        return v;
    }

    private void getList() {
        new PartyAPI().partyList("北京", 1, "1", 0, "", "", new ModelListCallBack<User>() {
            @Override
            public void callBack(int code, String desc, List<User> list) {
                // The callback's code, desc and list are not read; users is replaced with
                // generated data instead.
                users = getUserTemp();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public View.OnClickListener getOnclickListener() {
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, so one listener serves both the check icons and the one-key
        // button; any other id is ignored.
        switch (v.getId()) {
            case R.id.checkIv:
                clickCheck(v);
                break;
            case R.id.onekeyIb:
                clickOnekey();
                break;
        }
    }

    private void clickCheck(View v) {
        if (Cache.getMe() == null) {
            new KIntent(getContext()).loginAct();
        } else {
            // The tag is the user index that the adapter stores on the icon.
            int position = (int) v.getTag();
            // Flips the stored state, treating a missing entry as selected; a user that has not
            // been drawn yet reads true, so the first tap turns it off.
            Boolean isClicked = !isClick.get(position, true);
            // SparseArray.append replaces the value when the key already exists, so repeated taps
            // keep one entry per user.
            isClick.append(position, isClicked);
            ((ImageView) v).setBackgroundResource(isClicked ? R.drawable.icon_par_selected : R.drawable.icon_par_unselected);
        }
    }

    private void clickOnekey() {
        if (Cache.getMe() == null) {
            new KIntent(getContext()).loginAct();
        } else {
            // Switches the TagsView passed to the constructor to its first page.
            tagsView.setCurrentItem(0);
        }
    }

    protected List<User> getUserTemp() {
        List<User> us = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            User user = new User();
            user.setNickname("用户名" + i);
            us.add(user);
        }
        return us;
    }

    public abstract Context getContext();

    private class FollowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra row for the one-key header, so thirty users give 31 rows.
            return CollectionUtils.size(users) + 1;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                // The header is inflated fresh each time and given no tag. If it comes back later
                // as convertView, the tag check below sees no ViewHandler and inflates a user row
                // instead.
                convertView = inflate(R.layout.row_par_one_key_follow);
                ImageButton onekeyIb = findImageButtonById(convertView, R.id.onekeyIb);
                onekeyIb.setOnClickListener(getOnclickListener());
            } else {
                ViewHandler vh;
                // convertView is reused only when it carries a ViewHandler; a null view or the
                // untagged header forces a new row_par_follow inflate.
                if (convertView == null || (vh = (ViewHandler) convertView.getTag()) == null) {
                    convertView = inflate(R.layout.row_par_follow);
                    vh = new ViewHandler();
                    vh.avatarRiv = (RoundedImageView) convertView.findViewById(R.id.avatarRiv);
                    vh.vipIv = findImageViewById(convertView, R.id.vipIv);
                    vh.nicknameTv = findTextViewById(convertView, R.id.nicknameTv);
                    vh.genderIv = findImageViewById(convertView, R.id.genderIv);
                    vh.playNumTv = findTextViewById(convertView, R.id.playNumTv);
                    vh.likeNumTv = findTextViewById(convertView, R.id.likeNumTv);
                    vh.checkIv = findImageViewById(convertView, R.id.checkIv);
                    convertView.setTag(vh);
                }
                // Row position 1 maps to users index 0.
                User user = users.get(position - 1);
                BackgroudUtils.setImageView(vh.avatarRiv, user.getFaceUrl(), R.drawable.default_avatar);
                setText(vh.nicknameTv, user.getNickname());
                setText(vh.playNumTv, user.getPlayNum());
                setText(vh.likeNumTv, user.getLikeNum());
                vh.genderIv.setBackgroundResource(user.getGender() == 1 ? R.drawable.icon_par_male : R.drawable.icon_par_female);
                boolean isClicked;
                if (isClick == null) {
                    isClick = new SparseArray<>();
                    isClicked = true;
                } else {
                    // A missing entry defaults to selected, so a user drawn for the first time
                    // shows the selected icon.
                    isClicked = isClick.get(position - 1, true);
                }
                // The state is written back so every user that has been drawn has an entry
                // clickCheck can flip.
                isClick.append(position - 1, isClicked);
                vh.checkIv.setBackgroundResource(isClicked ? R.drawable.icon_par_selected : R.drawable.icon_par_unselected);
                // The index is stored on the icon because a recycled row may now belong to another
                // user, and clickCheck reads this tag to pick whose state to toggle.
                vh.checkIv.setTag(Integer.valueOf(position - 1));
                vh.checkIv.setOnClickListener(getOnclickListener());
            }
            return convertView;
        }


        @Override
        public Context getContext() {
            return TaotaoFollowView.this.getContext();
        }

        /**
         * Holds one row's child views, so a reused row skips the lookups.
         */
        private class ViewHandler {
            public RoundedImageView avatarRiv;
            public ImageView vipIv;
            public TextView nicknameTv;
            public ImageView genderIv;
            public TextView playNumTv;
            public TextView likeNumTv;
            public ImageView checkIv;
        }
    }
}
