/*
 * Lists the members of a cached party and opens a member's details on tap. onCreate closes the
 * screen when the intent id is empty, the party is not cached, it has no members, or no user is
 * signed in. The invite button appears only when the signed-in user is in the member list.
 * MemberAdapter draws each row from the cached copy of a user when one exists. Otherwise it draws
 * the party's copy while it fetches fresh info through UserAPI, caches the result and redraws the
 * row if the row still shows that user.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Party;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.dratavia.kpar.utils.EmojiUtils;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class PartyMemeberActivity extends BaseActivity {

    @ViewInject(R.id.lv)
    private RefreshListView lv;
    @ViewInject(R.id.invateBt)
    private Button invateBt;
    @ViewInject(R.id.loadingView)
    private View loadingView;

    private Party party;
    /**
     * Members taken from the cached party; both the adapter and the item click handler index into
     * this list.
     */
    private List<User> userList;
    /**
     * True when userList.contains returns true for the signed-in user; it decides whether the
     * invite button is shown.
     */
    private boolean isMember;

    private MemberAdapter adapter;

    private User me;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.party_memeber_act);

        String id = this.getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }

        party = Cache.getParty(id);
        if (party == null) {
            finish();
            return;
        }

        userList = party.getUserList();
        if (CollectionUtils.isEmpty(userList)) {
            finish();
            return;
        }

        me = Cache.getMe();
        if (me == null) {
            finish();
            return;
        }

        isMember = userList.contains(me);

        invateBt.setVisibility(isMember ? View.VISIBLE : View.GONE);

        // Both pull gestures are switched off, so the list holds exactly the cached members.
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(false);
        adapter = new MemberAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The list position is shifted down by one before indexing userList, so
                    // positions are treated as offset by one leading row. An index outside the
                    // list throws, and the empty catch drops the tap.
                    User user = userList.get(position - 1);
                    getIntents().userDetailAct(user.getUid(), loadingView);
                } catch (Exception e) {

                }
            }
        });
    }

    @OnClick({R.id.backIv})
    private void clickBack(View view) {
        finish();
    }

    @OnClick({R.id.invateBt})
    private void clickInvate(View view) {
        // Passes the current members, the signed-in user's id and the party's group id to the
        // friend picker.
        getIntents().selectFriendsAct(userList, Cache.getMeId(), party.getGroupId(), loadingView);
    }

    private class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return CollectionUtils.size(userList);
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public Context getContext() {
            return getThisActivity();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Holder pattern: a new row is inflated and its views looked up once, then stored as
            // the tag so recycled rows skip the lookups.
            ViewHandler vh;
            if (view == null) {
                view = inflate(R.layout.row_member);

                vh = new ViewHandler();

                vh.avatarRiv = (RoundedImageView) view.findViewById(R.id.avatarRiv);
                vh.nameTv = findTextViewById(view, R.id.nameTv);
                vh.genderIv = findImageViewById(view, R.id.genderIv);
                vh.locTv = findTextViewById(view, R.id.locTv);
                vh.signTv = findTextViewById(view, R.id.signTv);

                view.setTag(vh);

            } else {
                vh = (ViewHandler) view.getTag();
            }

            final User user = userList.get(i);
            // Records which user this row now shows. The callback below compares against it
            // because a recycled row may show another user by the time the reply arrives.
            vh.boundUser = user;

            // A cached user takes precedence over the party's copy and needs no request.
            User cacheUser = Cache.getUser(user.getUid());
            if (cacheUser != null) {
                setView(cacheUser, vh);
            } else {
                // The party's copy is shown at once, so the row is filled while the request runs.
                setView(user, vh);
                final ViewHandler rowVh = vh;
                new UserAPI().userInfo(user.getUid(), new ModelCallBack<User>() {
                    @Override
                    public void callBack(int code, String desc, User t) {
                        if (code == 0 && t != null) {
                            Cache.cacheUser(t);
                            // Identity check: the fetched user is always cached, but the row is
                            // redrawn only if it is still bound to the same User object it was
                            // requested for.
                            if (rowVh.boundUser == user) {
                                setView(t, rowVh);
                            }
                        }
                    }
                });
            }

            return view;
        }

        private void setView(User user, ViewHandler vh) {
            BackgroudUtils.setImageView(vh.avatarRiv, user.getFaceUrl(), R.drawable.default_avatar);

            EmojiUtils.setEmojiText(vh.nameTv, user.getNickname());

            String gender = user.getGender() + "";
            // Gender is compared as text: "2" selects the female icon, and any other value,
            // including a null turned into "null", selects the male icon.
            vh.genderIv.setBackgroundResource("2".equals(gender) ? R.drawable.icon_member_female : R.drawable.icon_member_male);

            String province = user.getProvince();
            String city = user.getCity();
            // Location is added only when both parts are non-blank. Age 25 with a province and
            // city gives "25岁      province-city"; otherwise the text is just "25岁".
            if (TextUtils.isNotBlank(province) && TextUtils.isNotBlank(city)) {
                setText(vh.locTv, user.getAge() + "岁      " + province + "-" + city);
            } else {
                setText(vh.locTv, user.getAge() + "岁");
            }

            String info = user.getInfo();
            // An empty signature falls back to a fixed prompt text.
            setText(vh.signTv, TextUtils.isEmpty(info) ? "构思一个伟大的签名吧" : info);
        }

        /**
         * Row views plus boundUser, the user the row was last bound to, used by the asynchronous
         * refresh.
         */
        private class ViewHandler {
            public RoundedImageView avatarRiv;
            public TextView nameTv;
            public ImageView genderIv;
            public TextView locTv;
            public TextView signTv;
            public User boundUser;
        }
    }
}
