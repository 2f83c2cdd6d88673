/*
 * Lets the user tick friends from a JSON list passed in the intent and invite the ticked ones into
 * a group. onCreate closes the screen unless both the group id and the friend JSON are present.
 * Otherwise it registers for "friend" pushes, parses and sorts the users by the pinyin of their
 * nicknames, and builds a map from index letter to first row. Tapping a row flips that user's
 * check flag, and the side bar jumps through the letter map. Push types 11 and 12 add or remove a
 * user, then re-sort and rebuild the map. Submit sends the uids of checked users to
 * GroupAPI.addUserGroup.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dratavia.kpar.api.GroupAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.SideBar;
import cn.com.dratavia.kpar.utils.EmojiUtils;
import cn.com.talvorio.kpar.R;

import com.alibaba.fastjson.JSON;
import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.PinyinUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SelectFriendsActivity extends BaseActivity implements PushObserver {

    @ViewInject(R.id.sideBar)
    private SideBar indexBar;// 字母导航
    @ViewInject(R.id.loadingView)
    private View loadingView;
    @ViewInject(R.id.titleTv)
    private TextView titleTv;

    @ViewInject(R.id.pinyinTv)
    private TextView pinyinTv;// 显示字母
    @ViewInject(R.id.lv)
    private ListView lv;// listview

    private FriendAdapter adapter;

    /**
     * Rows of the list in display order; the adapter reads this field directly, and each User
     * carries its own check flag.
     */
    private List<User> users;
    /**
     * The 27 index labels, "#" then A to Z; a first letter outside this list falls into the "#"
     * bucket.
     */
    private List<String> pinyins;
    /**
     * Maps an index letter to the position of the first sorted row in that bucket; it must be
     * rebuilt whenever users changes order or size.
     */
    private HashMap<String, Integer> pinyinPositions;

    /**
     * Target group for the invitation, read once from the intent.
     */
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_friends_act);
        groupId = getIntent().getStringExtra("group_id");
        String friends = getIntent().getStringExtra("select_friends");

        // With either extra empty there is nothing to show or submit, so the screen finishes
        // before any listener or observer is set up.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(friends)) {
            finish();
        } else {

            // The matching removeObserver is in onDestroy.
            PushSubject.getInstance().addObserver(this, "friend");

            pinyins = getPinyins();
            setText(titleTv, "我的好友");
            users = JSON.parseArray(friends, User.class);
            // Sorting must come before getPinyinPosition, because the stored positions are indices
            // into the sorted list.
            sortFriends();

            getPinyinPosition();

            adapter = new FriendAdapter();
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Any exception from the lookup is swallowed, so a bad tap just does nothing.
                    try {
                        User user = users.get(position);
                        if (user != null) {
                            // Flips the flag on the shared User object and redraws, so the row's
                            // checkbox image follows the new state.
                            user.setCheck(!user.isCheck());
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });

            indexBar.setListView(lv);
            indexBar.setTextView(pinyinTv);
            indexBar.setSideBarPress(new SideBar.SideBarPress() {

                @Override
                public void press(String pinyinStr) {
                    try {
                        // For a letter with no friends the map returns null, and unboxing it to
                        // int throws a NullPointerException; the catch swallows it, so the list
                        // stays where it is.
                        int position = pinyinPositions.get(pinyinStr);
                        lv.setSelection(position);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PushSubject.getInstance().removeObserver(this, "friend");
    }

    /**
     * Builds a fresh list of the index labels on each call.
     */
    private List<String> getPinyins() {
        String[] pinyin = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
                "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
                "V", "W", "X", "Y", "Z" };
        List<String> pinyins = new ArrayList<String>();
        for (int i = 0; i < pinyin.length; i++) {
            pinyins.add(pinyin[i]);
        }
        return pinyins;
    }

    /**
     * Walks the sorted users and records, for each bucket, the index where it first appears. Blank
     * nicknames and first letters not in pinyins go to "#". Example: if the spellings of rows 0 to
     * 2 are "alan", "amy" and "bob", the map becomes {A: 0, B: 2}.
     */
    protected void getPinyinPosition() {
        pinyinPositions = new HashMap<String, Integer>();
        if (!CollectionUtils.isEmpty(users)) {
            for (int i = 0; i < users.size(); i++) {
                String nickname = users.get(i).getNickname();
                String firstSpell = "#";
                if (TextUtils.isNotBlank(nickname)) {
                    firstSpell = PinyinUtils.cn2Spell(nickname).substring(0, 1)
                            .toUpperCase();
                }
                if (!pinyins.contains(firstSpell)) {
                    firstSpell = "#";
                }
                Integer integer = pinyinPositions.get(firstSpell);
                // Only the first row of a bucket is kept; later rows with the same letter leave
                // the entry unchanged.
                if (integer == null) {
                    pinyinPositions.put(firstSpell, i);
                }
            }
        }
    }

    /**
     * Orders users by comparing the lower-cased cn2Spell output of their nicknames with
     * String.compareTo, so the order is by character code of the spelling.
     */
    protected void sortFriends() {
        if (!CollectionUtils.isEmpty(users)) {
            Collections.sort(users, new Comparator<User>() {
                @Override
                public int compare(User lhs, User rhs) {
                    logI(lhs.getNickname());
                    logI(rhs.getNickname());
                    String c1 = PinyinUtils.cn2Spell(lhs.getNickname())
                            .toLowerCase();
                    String c2 = PinyinUtils.cn2Spell(rhs.getNickname())
                            .toLowerCase();
                    return c1.compareTo(c2);
                }
            });
        }
    }

    @OnClick(R.id.backIv)
    private void clickBack(View view) {
        finish();
    }

    /**
     * Row count and contents come straight from the activity's users field, so
     * notifyDataSetChanged picks up any list change.
     */
    private class FriendAdapter extends BaseAdapter {
        @Override
        public Context getContext() {
            return getThisActivity();
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(users);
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
            ViewHandler vh;
            // A new row is inflated only when there is no recycled view; recycled rows carry their
            // ViewHandler in the tag, which avoids repeated lookups.
            if (convertView == null) {
                convertView = inflate(R.layout.row_select_friends);
                vh = new ViewHandler();
                vh.avatarRiv = (RoundedImageView) convertView
                        .findViewById(R.id.avatarRiv);
                vh.nameTv = findTextViewById(convertView, R.id.nameTv);
                vh.checkBoxIv = findImageViewById(convertView, R.id.checkBoxIv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHandler) convertView.getTag();
            }
            User user = users.get(position);

            // Set on every bind, because a recycled row may still show another user's check state.
            vh.checkBoxIv
                    .setBackgroundResource(user.isCheck() ? R.drawable.icon_check_box_checked
                            : R.drawable.icon_check_box_unchecked);
            BackgroudUtils.setImageView(vh.avatarRiv, user.getFaceUrl(),
                    R.drawable.default_avatar);
            EmojiUtils.setEmojiText(vh.nameTv, user.getNickname());

            return convertView;
        }

        private class ViewHandler {
            public ImageView checkBoxIv;
            public RoundedImageView avatarRiv;
            public TextView nameTv;
        }
    }

    @OnClick(R.id.submitTv)
    private void clickSubmit(View view) {
        // An empty friend list and an empty selection get different toasts.
        if (CollectionUtils.isNotBlank(users)) {
            ArrayList<String> ids = new ArrayList<String>();
            for (int i = 0; i < users.size(); i++) {
                User user = users.get(i);
                boolean check = user.isCheck();
                if (check) {
                    ids.add(user.getUid());
                }
            }
            if (CollectionUtils.isNotBlank(ids)) {
                // The loading view is shown before the request, and the callback hides it again
                // whether the request succeeds or fails.
                viewShow(loadingView);
                new GroupAPI().addUserGroup(groupId, ids,
                        new ModelCallBack<String>() {
                            @Override
                            public void callBack(int code, String desc,
                                    String result) {
                                // A code of 0 counts as success and closes the screen; any other
                                // code shows the server's desc.
                                if (code == 0) {
                                    toast("邀请申请已经发出");
                                    finish();
                                } else {
                                    toast("邀请失败:" + desc);
                                }
                                viewHidden(loadingView);
                            }
                        });
            } else {
                toast("您还没有选择好友");
            }
        } else {
            toast("您还没有好友");
        }
    }

    @Override
    public boolean tellObserver(Object content) {
        if (content != null && content instanceof ImMessage) {
            ImMessage message = (ImMessage) content;
            String groupId = message.getGroupId();
            String meId = message.getMeId();
            switch (message.getContentType()) {

            // friend request accepted
            case 11:
                accessApplicationFriend(groupId, meId, message);
                break;

            // friend removed
            case 12:
                deleteFriend(groupId, meId, message);
                break;

            default:
                break;
            }

        }
        return false;
    }

    private void accessApplicationFriend(String groupId, String meId,
            ImMessage message) {

        // Acts only when the message targets the user id held in Cache.
        if (meId.equals(Cache.getMeId())) {

            User user = message.getUser();
            if (users == null) {
                users = new ArrayList<User>();
            }
            // Removing first, which matches by User.equals, keeps an already listed user from
            // appearing twice.
            users.remove(user);
            users.add(user);
            // Re-sorts and rebuilds the letter map so that side-bar jumps match the new order.
            sortFriends();
            sortFriends();
            getPinyinPosition();
            toast(message.getContent());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void deleteFriend(String groupId, String meId, ImMessage message) {

        if (meId.equals(Cache.getMeId())) {

            User user = message.getUser();
            // Nothing is done when the list is null or empty.
            if (CollectionUtils.isNotBlank(users)) {
                users.remove(user);
                sortFriends();
                sortFriends();
                getPinyinPosition();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
