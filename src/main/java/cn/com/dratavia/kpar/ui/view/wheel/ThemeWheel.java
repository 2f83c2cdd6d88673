/*
 * Offers the cached subjects in a non-looping picker wheel and tracks the selected one. The wheel
 * is built in init, which the base class runs on the first show, so the subject list is read then
 * and not at construction; each change updates currentSubject before it is forwarded to the
 * caller's listener.
 */
package cn.com.dratavia.kpar.ui.view.wheel;

import android.view.View;
import android.widget.RelativeLayout;

import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Subject;
import cn.com.dratavia.kpar.ui.view.wheelview.WheelView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.CollectionUtils;

import java.util.List;

public class ThemeWheel extends Wheel {

    private WheelView.OnItemChangeListener callBack;
    private List<Subject> subjectList;
    private String[] subs;
    private Wheel.MyWheelView themeWheel;
    private Subject currentSubject;
    private View themeWv;

    public ThemeWheel(RelativeLayout wheelRl, WheelView.OnItemChangeListener callBack) {
        super(wheelRl);
        themeWv = wheelRl.findViewById(R.id.themeWv);
        this.callBack = callBack;
    }

    @Override
    protected void init() {
        super.init();
        subjectList = Cache.getSubjectList();
        CollectionUtils.log(subjectList);
        // Names are copied in list order, so a wheel index is also the index into subjectList.
        subs = new String[subjectList.size()];
        for (int i = 0; i < subjectList.size(); i++) {
            subs[i] = subjectList.get(i).getName();
        }
        themeWheel = new Wheel.MyWheelView(themeWv, false, showItemNum, itemHeight, subs, new WheelView.OnItemChangeListener() {

            @Override
            public void onItemChange(int index, String value) {
                // Updated before forwarding, so a listener that calls getCurrentSubject already
                // sees the new choice.
                currentSubject = subjectList.get(index);
                callBack.onItemChange(index, value);
            }
        });
    }

    /**
     * Null until the wheel reports its first change.
     */
    public Subject getCurrentSubject() {
        return currentSubject;
    }

}
