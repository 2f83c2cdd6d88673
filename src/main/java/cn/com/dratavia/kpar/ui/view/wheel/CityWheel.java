/*
 * Drives a two-column province/city picker whose city list follows the chosen province, writing
 * "province city" into the given TextView. init builds the province wheel. Each province change
 * builds a new city wheel from the matching entry of the city table and refreshes the label.
 * getProvince and getCity report the selection only after init has run.
 */
package cn.com.dratavia.kpar.ui.view.wheel;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.ui.view.wheelview.WheelView;
import cn.com.dratavia.kpar.utils.CitysUitls;
import cn.com.talvorio.kpar.R;

public class CityWheel extends Wheel {

    private MyWheelView cityWv;
    private String[] provinceArray;
    private TextView cityTv;

    private View cityWvView;
    private MyWheelView provinceWv;
    private View provinceWvView;

    private String[] getProvinceArray() {
        return CitysUitls.PROVINCES;
    }

    /**
     * CITIES is indexed in step with PROVINCES, so a province's position selects its city list.
     */
    private String[] getCityArray(int index) {
        return CitysUitls.CITIES[index];
    }

    public CityWheel(RelativeLayout wheel, TextView tv) {
        super(wheel);
        this.cityTv = tv;

        provinceWvView = wheel.findViewById(R.id.provinceWv);
        cityWvView = wheel.findViewById(R.id.cityWv);

    }

    @Override protected void init() {
        super.init();

        provinceArray = getProvinceArray();

        provinceWv = new MyWheelView(provinceWvView, false, showItemNum, itemHeight, provinceArray, new WheelView.OnItemChangeListener() {
            @Override public void onItemChange(int index, String item) {
                String[] city = getCityArray(index);

                // Replaces the city wheel on every province change, so getCurretnCity reads from
                // the new list.
                cityWv = getCityWheelView(city);
                updateCityTv();
            }
        });

    }

    private MyWheelView getCityWheelView(String[] city) {
        return new MyWheelView(cityWvView, false, showItemNum, itemHeight, city, new WheelView.OnItemChangeListener() {
            @Override public void onItemChange(int index, String item) {
                updateCityTv();
            }
        });
    }

    /**
     * Returns a fixed default province until the province wheel exists; getCurretnCity does the
     * same for the city.
     */
    private String getCurretnProvince() {
        String province = "北京";
        if (provinceWv != null) {
            province = provinceWv.getCurrentItem();
        }
        return province;
    }

    private String getCurretnCity() {
        String city = "东城区";
        if (cityWv != null) {
            city = cityWv.getCurrentItem();
        }
        return city;
    }

    private void updateCityTv() {
        String city = getCurretnCity();
        String province = getCurretnProvince();

        if (cityTv != null) {
            cityTv.setText(province + " " + city);
        }
    }

    /**
     * Null before init; afterwards the province currently selected.
     */
    public String getProvince() {
        if (!isInit) {
            return null;
        }
        return getCurretnProvince();
    }

    public String getCity() {
        if (!isInit) {
            return null;
        }
        return getCurretnCity();
    }

}
