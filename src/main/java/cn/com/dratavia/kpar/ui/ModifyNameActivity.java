/*
 * Fills the edit box from the group_name extra and, on submit, sends the trimmed name for the
 * group in group_id to GroupAPI. The loading view is more than a spinner. While it is visible,
 * further submits are ignored, so only one request is in flight at a time. On success, the cached
 * GroupInfo takes the new name and the screen closes. On failure, the server's description is
 * shown and the screen stays open.
 */
package cn.com.dratavia.kpar.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.dratavia.kpar.api.GroupAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.GroupInfo;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改群名: renames the group of the extra group_id, starting from group_name.
 */
public class ModifyNameActivity extends BaseActivity {

    @ViewInject(R.id.nameEt)
    private EditText nameEt;

    @ViewInject(R.id.loadingView)
    private View loadingView;

    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_name_act);
        groupId = getIntent().getStringExtra("group_id");
        setText(nameEt, getIntent().getStringExtra("group_name"));
    }

    @OnClick(R.id.backIb)
    private void clickBack(View view) {
        finish();
    }

    @OnClick(R.id.submitBt)
    private void clickSubmit(View view) {
        // Trimming means a name of only spaces counts as empty and is rejected.
        final String name = nameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            toast("群名不能为空");
        } else if (loadingView.getVisibility() != View.VISIBLE) {
            inputHidden(nameEt);
            viewShow(loadingView);
            new GroupAPI().modifyName(groupId, name, new ModelCallBack<String>() {
                @Override
                public void callBack(int code, String desc, String t) {
                    viewHidden(loadingView);
                    if (code == 0) {
                        // If the group is not in the cache, only the server copy changes here.
                        // Otherwise the cached copy is updated so that screens reading the cache
                        // see the new name.
                        GroupInfo groupInfo = Cache.getGroupInfo(groupId);
                        if (groupInfo != null) {
                            groupInfo.setGroupName(name);
                            Cache.cacheGroupInfo(groupInfo);
                        }
                        toast("修改成功");
                        finish();
                    } else {
                        toast(desc);
                    }
                }
            });
        }
    }
}
