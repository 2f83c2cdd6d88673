/*
 * Lets the user pick a KTV venue near their current location and returns its id to the caller. A
 * Baidu location request starts on create. The first non-null fix that has a city name loads the
 * venue list from PartyAPI into both locs, which is shown, and cacheLocs, which holds the full
 * list. An editor action on the search field filters cacheLocs by name, and clearing the field
 * restores the full list. Tapping a row caches the Ktv and returns "ktv_id" with RESULT_OK. Each
 * row shows a distance worked out from the stored fix and the venue's coordinates.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.api.PartyAPI;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Ktv;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.dratavia.kpar.utils.DistanceUtils;
import cn.com.talvorio.kpar.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.bravonix.aframe.core.baidumap.MLocation;
import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class SelectLocActivity extends BaseActivity {

    /**
     * Last location fix; getDistance reads it for every row.
     */
    private BDLocation bdLocation;
    private MLocation mloc;
    @ViewInject(R.id.lv)
    private RefreshListView lv;

    @ViewInject(R.id.searchLl)
    private LinearLayout searchLl;

    @ViewInject(R.id.searchEt)
    private EditText searchEt;

    private SelectLocAdapter adapter;
    /**
     * Rows currently shown; this is either the same list as cacheLocs or a filtered copy of it.
     */
    private List<Ktv> locs;
    /**
     * Full venue list from the last load; search always filters from this list.
     */
    private List<Ktv> cacheLocs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_loc_act);

        BackgroudUtils.setColorRoundView(searchLl, "#dadadc",
                R.dimen.d43, "#c8c6c6", R.dimen.d3);

        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(false);

        adapter = new SelectLocAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                try {
                    // The click position is shifted down by one; for a tap at position 0 the index
                    // becomes -1, the exception is swallowed, and nothing happens.
                    Ktv ktv = locs.get(position - 1);
                    Cache.cacheKtvInfo(ktv);
                    Intent data = new Intent();
                    data.putExtra("ktv_id", ktv.getKtvId());
                    setResult(RESULT_OK, data);
                    finish();
                } catch (Exception e) {

                }
            }
        });

        mloc = new MLocation();
        mloc.start(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation loc) {
                // Stored before the null check, so a null fix clears any earlier one.
                bdLocation = loc;
                if (bdLocation != null) {
                    String city = bdLocation.getCity();
                    if (TextUtils.isNotBlank(city)) {
                        // Removes the "市" character from the city name before it is sent with the
                        // coordinates as strings.
                        city = city.replace("市", "");
                        new PartyAPI().getKtvList(city,
                                bdLocation.getLatitude() + "",
                                bdLocation.getLongitude() + "",
                                new ModelListCallBack<Ktv>() {
                                    @Override
                                    public void callBack(int code, String desc,
                                            List<Ktv> list) {
                                        // The callback's code is not checked. Both fields point at
                                        // the same list until a search gives locs a filtered copy.
                                        locs = list;
                                        cacheLocs = locs;
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                    }
                    // Updates stop after the first non-null fix, even when it had no city and no
                    // request was sent.
                    mloc.stopLoction();
                }
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String key = s.toString();
                // Only empty text acts here, restoring the full list; non-empty text waits for an
                // editor action.
                if (TextUtils.isEmpty(key)) {
                    locs = cacheLocs;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                switch (actionId) {
                // All of these IME actions run the same filter.
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_SEARCH:
                case EditorInfo.IME_ACTION_SEND:
                case EditorInfo.IME_ACTION_DONE:
                    try {
                        String key = searchEt.getText().toString();
                        // Example: with names ["Star KTV", "Moon KTV"] and key "Star", locs
                        // becomes [Star KTV]. The match is a case-sensitive substring test. When
                        // cacheLocs is null or empty, locs is left unchanged.
                        if (TextUtils.isNotBlank(key)) {
                            if (CollectionUtils.isNotBlank(cacheLocs)) {
                                locs = new ArrayList<Ktv>();
                                for (int i = 0; i < cacheLocs.size(); i++) {
                                    Ktv ktv = cacheLocs.get(i);
                                    if (ktv.getKtvName().contains(key)) {
                                        locs.add(ktv);
                                    }
                                }
                            }
                        } else {
                            locs = cacheLocs;
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // The event is consumed only when filtering finishes; after an exception,
                        // control falls through to default and returns false.
                        return true;

                    } catch (Exception e) {

                    }

                default:
                    break;
                }
                return false;
            }
        });

    }

    @OnClick(R.id.backIv)
    private void clickBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates when the screen is destroyed.
        if (mloc != null) {
            mloc.stopLoction();
        }
        super.onDestroy();
    }

    private class SelectLocAdapter extends BaseAdapter {

        @Override
        public Context getContext() {
            return getThisActivity();
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(locs);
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
            logI("============position:" + position);
            ViewHandler vh;
            if (convertView == null) {
                convertView = inflate(R.layout.row_select_loc);
                vh = new ViewHandler();
                vh.ktvnameTv = findTextViewById(convertView, R.id.ktvnameTv);
                vh.distanceTv = findTextViewById(convertView, R.id.distanceTv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHandler) convertView.getTag();
            }
            // Reads locs at bind time, so a new filter result shows after notifyDataSetChanged.
            Ktv ktv = locs.get(position);
            setText(vh.ktvnameTv, ktv.getKtvName());
            String distance = getDistance(ktv);
            setText(vh.distanceTv, distance);

            return convertView;
        }

        private class ViewHandler {
            public TextView ktvnameTv;
            public TextView distanceTv;
        }
    }

    /**
     * Any exception, for example when no fix has arrived yet and bdLocation is null, leaves the
     * result null, and null is then passed to setText for the distance.
     */
    private String getDistance(Ktv ktv) {
        String distance = null;
        try {
            LatLng latLng1 = new LatLng(bdLocation.getLatitude(),
                    bdLocation.getLongitude());
            LatLng latLng2 = new LatLng(ktv.getLat(), ktv.getLng());
            distance = DistanceUtils.getDistance(latLng1, latLng2);
        } catch (Exception e) {

        }
        return distance;
    }

}
