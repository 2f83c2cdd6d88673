/*
 * Looks up the package in the cache by the meal_id extra and fills in its name, new price, old
 * price and price per person. If the cache has no such package, the screen shows a toast and
 * closes. Choosing the package hands the same id back to the opener as the activity result.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Meal;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.talvorio.kpar.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 套餐详情: the KTV package of the extra meal_id, from the cache. Choosing it returns meal_id.
 */
public class MealDetailActivity extends BaseActivity {

    @ViewInject(R.id.mealNameTv)
    private TextView mealNameTv;

    @ViewInject(R.id.newPriceTv)
    private TextView newPriceTv;

    @ViewInject(R.id.oriPriceTv)
    private TextView oriPriceTv;

    @ViewInject(R.id.infoTv)
    private TextView infoTv;

    private String mealId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meal_detail_act);
        mealId = getIntent().getStringExtra("meal_id");
        Meal meal = Cache.getMeal(mealId);
        if (meal == null) {
            toast("获取数据失败");
            finish();
        } else {
            setText(mealNameTv, meal.getName());
            setText(newPriceTv, "￥" + meal.getNewPrice());
            setText(oriPriceTv, "原价 ￥" + meal.getOldPrice());
            // The per-person price divides the new price, parsed as a whole number, by the head
            // count with integer division: 300 for 4 gives 75, and 299 for 4 gives 74.
            setText(infoTv, meal.getPernum() + "人套餐，人均 ￥" + Integer.parseInt(meal.getNewPrice()) / meal.getPernum());
        }
    }

    @OnClick(R.id.backIb)
    private void clickBack(View view) {
        finish();
    }

    @OnClick(R.id.submitBt)
    private void clickChoose(View view) {
        // RESULT_OK with meal_id tells the opener which package was chosen. Leaving by the back
        // button sets no result here.
        setResult(RESULT_OK, new Intent().putExtra("meal_id", mealId));
        finish();
    }
}
