package cn.com.dratavia.kpar.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.talvorio.kpar.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 地图: the place at the extras lat and lng. No map engine runs here, so a plain stand-in view
 * shows the place's coordinates instead of a map.
 */
public class MapActivity extends BaseActivity {

    @ViewInject(R.id.mapView)
    private TextView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_act);
        double lat = getIntent().getDoubleExtra("lat", 0);
        double lng = getIntent().getDoubleExtra("lng", 0);
        setText(mapView, "纬度 " + lat + "\n经度 " + lng);
    }

    @OnClick(R.id.backIb)
    private void clickBack(View view) {
        finish();
    }
}
