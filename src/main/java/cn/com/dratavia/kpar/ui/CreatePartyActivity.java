/*
 * Drives a one-screen form for creating a party. The user picks a start time on a date wheel, then
 * a KTV location through a separate activity, then a theme on a theme wheel, and each step is
 * blocked until the earlier ones are done. Once all three are set, getMealList fetches the meal
 * packages for that venue and time window and builds one row per package, which the user can
 * select or open for detail. On submit, the form values and the device city are sent to create the
 * party, which is then reloaded in detail, cached and passed to the next step before this screen
 * closes.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.KRequestCode;
import cn.com.dratavia.kpar.api.PartyAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.Meal;
import cn.com.dratavia.kpar.model.Party;
import cn.com.dratavia.kpar.model.Subject;
import cn.com.dratavia.kpar.push.im.utils.BandSuccessMsgPushUtils;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.view.wheel.IosDateWheel;
import cn.com.dratavia.kpar.ui.view.wheel.ThemeWheel;
import cn.com.dratavia.kpar.ui.view.wheelview.WheelView.OnItemChangeListener;
import cn.com.talvorio.kpar.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bravonix.aframe.core.baidumap.MLocation;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity itself is the listener given to the meal rows inflated in getMealList, and onClick
 * routes their clicks by view id.
 */
public class CreatePartyActivity extends BaseActivity implements OnClickListener
{

	/**
	 * These sizes are read from dimension resources in onCreate. The tag for the next step to fill
	 * is enlarged and its label gets a bottom margin, while a finished tag shrinks back with no
	 * margin.
	 */
	private int unfocusTagSize;
	private int focusTagMargin;
	private int focusTagSize;
	@ViewInject(R.id.timeCompleteView)
	private View timeCompleteView;// 时间完成的View
	@ViewInject(R.id.timeIb)
	private ImageButton timeIb;
	@ViewInject(R.id.timeTagTv)
	private TextView timeTagTv;
	@ViewInject(R.id.locIb)
	private ImageButton locIb;
	@ViewInject(R.id.locTagTv)
	private TextView locTagTv;
	@ViewInject(R.id.locCompleteView)
	private View locCompleteView;// 位置完成的View
	@ViewInject(R.id.locCompleteView1)
	private View locCompleteView1;// 位置完成的View
	@ViewInject(R.id.themeIb)
	private ImageButton themeIb;
	@ViewInject(R.id.themeTagTv)
	private TextView themeTagTv;
	@ViewInject(R.id.themeCompleteView)
	private View themeCompleteView;// 主题完成的View
	@ViewInject(R.id.themeRl)
	private RelativeLayout themeRl;
	@ViewInject(R.id.timeWheelViewRl)
	private RelativeLayout timeWheelViewRl;
	@ViewInject(R.id.howLongWheelViewRl)
	private RelativeLayout howLongWheelViewRl;
	@ViewInject(R.id.nameEt)
	private EditText nameEt;
	@ViewInject(R.id.infoEt)
	private EditText infoEt;
	private IosDateWheel dateWheel;
	private ThemeWheel themeWheel;
	/**
	 * Holds the text from the date wheel and stays empty until a time is confirmed. getBeginTime
	 * parses it, and every later step first checks that it is not blank.
	 */
	private String startTime;
	/**
	 * Set only from the location activity's result. The theme button, the meal fetch and submit
	 * all refuse to continue while it is empty.
	 */
	private String ktvId;
	@ViewInject(R.id.loadingView)
	private View loadingView;
	/**
	 * The chosen theme. Its length, taken as minutes, sets the end of the time window.
	 */
	private Subject subject;
	@ViewInject(R.id.moreTicketIv)
	private ImageView moreTicketIv;
	@ViewInject(R.id.moreTicketTv)
	private TextView moreTicketTv;
	@ViewInject(R.id.moreTicketLl)
	private LinearLayout moreTicketLl;
	@ViewInject(R.id.ticketTotalLl)
	private LinearLayout ticketTotalLl;
	@ViewInject(R.id.tickesLl)
	private LinearLayout tickesLl;
	/**
	 * True while all meal rows are shown. Each meal-list response resets it to false, to match the
	 * collapsed rows.
	 */
	private boolean isMore;
	/* 选中的套餐 */
	private String mealId;
	/**
	 * The meal that will be submitted, kept alongside mealId. Submit requires it to be non-null
	 * and takes the price, head count and id from it.
	 */
	private Meal meal;
	/**
	 * Group id and name come from the launching intent. A non-blank name prefills the party name
	 * field, and the id is sent with the create request.
	 */
	private String groupId;
	private String groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_party_step_one_act);
		groupId = getIntent().getStringExtra("group_id");
		groupName = getIntent().getStringExtra("group_name");
		logI("=========groupId:" + groupId);
		logI("=========groupName:" + groupName);
		if (TextUtils.isNotBlank(groupName))
		{
			setText(nameEt, groupName);
			// Moves the cursor to the end of the prefilled name.
			nameEt.setSelection(groupName.length());
		}
		focusTagSize = getIntDimension(R.dimen.d249);
		unfocusTagSize = getIntDimension(R.dimen.d170);
		focusTagMargin = getIntDimension(R.dimen.d20);
		// Time is the first step, so its tag starts enlarged.
		setTagFocus(timeIb, timeTagTv);
		// Both wheels get empty change listeners, and their values are read only when OK is
		// pressed.
		dateWheel = new IosDateWheel(timeWheelViewRl, new OnItemChangeListener()
		{

			@Override
			public void onItemChange(int currentIndex, String currentItem)
			{
			}
		});
		themeWheel = new ThemeWheel(themeRl, new OnItemChangeListener()
		{

			@Override
			public void onItemChange(int currentIndex, String currentItem)
			{
			}
		});
	}

	private void setTagFocus(ImageButton ib, TextView tv)
	{
		ViewUtils.setWH(ib, focusTagSize, focusTagSize);
		ViewUtils.setBottomMargin(tv, focusTagMargin);
	}

	private void setTagUnFocus(ImageButton ib, TextView tv)
	{
		ViewUtils.setWH(ib, unfocusTagSize, unfocusTagSize);
		ViewUtils.setBottomMargin(tv, 0);
	}

	@OnClick(R.id.timeIb)
	private void clickTimeIb(View view)
	{
		dateWheel.showWheelView();
	}

	@OnClick(R.id.timeCancelBt)
	private void clickTimeCancelBt(View view)
	{
		dateWheel.hiddenWheelView();
	}

	@OnClick({ R.id.createLl, R.id.timeOkBt })
	private void clickTimeOkBt(View view)
	{
		// Both createLl and timeOkBt land here. A blank string leaves every step unchanged and
		// only hides the wheel.
		startTime = dateWheel.getCurrentTimeStr();
		if (TextUtils.isNotBlank(startTime))
		{
			setTagUnFocus(timeIb, timeTagTv);
			timeIb.setBackgroundResource(R.drawable.icon_create_party_time_press);
			timeCompleteView.setBackgroundColor(Color.parseColor("#4fb7fb"));
			// Focus moves to location only when no venue is chosen yet. Re-picking the time after
			// a venue keeps the layout and reloads meals for the new window.
			if (TextUtils.isEmpty(ktvId))
			{
				setTagFocus(locIb, locTagTv);
			}
			getMealList();
		}
		dateWheel.hiddenWheelView();
	}

	@OnClick(R.id.locIb)
	private void clickLocIb(View view)
	{
		if (TextUtils.isEmpty(startTime))
		{
			toast("请先选择开始时间");
			return;
		}
		new KIntent(getThisActivity()).selectLocAct();
	}

	@OnClick(R.id.themeIb)
	private void clickThemeIb(View view)
	{
		if (TextUtils.isEmpty(startTime))
		{
			toast("请先选择开始时间");
			return;
		}
		if (TextUtils.isEmpty(ktvId))
		{
			toast("请先选择地点");
			return;
		}
		// The subject list is fetched only when the wheel is not yet initialised. On code 0 the
		// list goes into Cache, and the wheel is shown whether the request succeeded or not.
		if (themeWheel.isInit())
		{
			themeWheel.showWheelView();
		} else
		{
			viewShow(loadingView);
			new PartyAPI().subjectList(new ModelListCallBack<Subject>()
			{

				@Override
				public void callBack(int code, String desc, List<Subject> list)
				{
					if (code == 0)
					{
						Cache.cacheSubjectList(list);
					}
					themeWheel.showWheelView();
					viewHidden(loadingView);
				}
			});
		}

	}

	@OnClick(R.id.themeCancel)
	private void clickThemeCancel(View view)
	{
		themeWheel.hiddenWheelView();
	}

	@OnClick(R.id.themeOk)
	private void clickThemeOk(View view)
	{
		subject = themeWheel.getCurrentSubject();
		if (subject != null)
		{
			setTagUnFocus(themeIb, themeTagTv);
			themeIb.setBackgroundResource(R.drawable.icon_create_party_theme_press);
			themeCompleteView.setBackgroundColor(Color.parseColor("#4fb7fb"));
			getMealList();
		}
		themeWheel.hiddenWheelView();
	}

	@OnClick(R.id.backIb)
	private void clickBack(View view)
	{
		finish();
	}

	/**
	 * 获取套餐列表
	 */
	private void getMealList()
	{
		// Runs only when time, venue and theme are all set. Each of the three completion paths
		// calls this, so the list loads once the last step is filled and reloads whenever any of
		// them changes.
		if (!TextUtils.isNotBlank(startTime) || !TextUtils.isNotBlank(ktvId) || subject == null)
		{
			return;
		}
		viewShow(loadingView);
		long beginTime = getBeginTime();
		// For example, a start parsed as 20:00 with a theme length of 120 gives an end 7,200,000
		// ms later, at 22:00. Both ends are sent in "yyyy-MM-dd HH:mm" form.
		long endTime = beginTime + (subject.getLength() * 60 * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String stime = sdf.format(new Date(beginTime));
		String etime = sdf.format(new Date(endTime));
		new PartyAPI().mealList(ktvId, stime, etime, new ModelListCallBack<Meal>()
		{

			@Override
			public void callBack(int code, String desc, List<Meal> list)
			{
				// Any earlier selection is dropped on every response, because the old rows are
				// either replaced or hidden with the whole list.
				CreatePartyActivity.this.mealId = null;
				CreatePartyActivity.this.meal = null;
				CreatePartyActivity.this.isMore = false;
				int size = CollectionUtils.size(list);
				if (size == 0)
				{
					viewHidden(ticketTotalLl);
				} else
				{
					viewShow(ticketTotalLl);
					// Only the first two rows show by default. With five meals, rows 0 and 1 stay
					// visible and the toggle reads "更多3个套餐".
					if (size <= 2)
					{
						viewHidden(moreTicketLl);
					} else
					{
						viewShow(moreTicketLl);
						setText(moreTicketTv, "更多" + (size - 2) + "个套餐");
						moreTicketIv.setBackgroundResource(R.drawable.arrow_create_party_more);
					}
					tickesLl.removeAllViews();
					for (int i = 0; i < size; i++)
					{
						Meal meal = list.get(i);
						// 套餐信息
						View ticketView = inflate(R.layout.row_create_party_ticket);
						View ticketDividerView = ticketView.findViewById(R.id.ticketDividerView);
						ImageView selectedIv = (ImageView) ticketView.findViewById(R.id.selectedIv);
						// The Meal is stored as the tag on both the select icon and the row body,
						// so the click handlers can get it back. updateSelectedMeal also reads it
						// from the select icon.
						selectedIv.setTag(meal);
						selectedIv.setOnClickListener(getOnClickListener());
						selectedIv.setBackgroundResource(R.drawable.icon_create_party_unselected);
						TextView ticketNameTv = (TextView) ticketView.findViewById(R.id.ticketNameTv);
						setText(ticketNameTv, meal.getName());
						TextView ticketPriceTv = (TextView) ticketView.findViewById(R.id.ticketPriceTv);
						setText(ticketPriceTv, "￥" + meal.getNewPrice());
						TextView oriPriceTv = (TextView) ticketView.findViewById(R.id.oriPriceTv);
						setText(oriPriceTv, meal.getOldPrice());
						oriPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						// Row 1 is the last visible row when collapsed, so its divider is hidden.
						// A list with a single row keeps that row's divider.
						if (i == 1)
						{
							viewHidden(ticketDividerView);
						}
						tickesLl.addView(ticketView);
						if (i > 1)
						{
							viewHidden(ticketView);
						}
						View mealLl = ticketView.findViewById(R.id.mealLl);
						mealLl.setTag(meal);
						mealLl.setOnClickListener(getOnClickListener());
					}
				}
				viewHidden(loadingView);
			}
		});
	}

	/**
	 * 获取监听器
	 */
	private OnClickListener getOnClickListener()
	{
		return this;
	}

	@Override
	public void onClick(View v)
	{
		// Only the select icon and the row body are routed; any other id falls through.
		switch (v.getId())
		{
		case R.id.selectedIv:
			clickSelected(v);
			break;
		case R.id.mealLl:
			clickMeal(v);
			break;
		default:
			break;
		}
	}

	private void clickSelected(View v)
	{
		// Tapping the already-selected meal clears the selection, and tapping another meal
		// replaces it. Only one row is marked at a time, because updateSelectedMeal repaints every
		// row against mealId.
		meal = (Meal) v.getTag();
		if (meal.getId().equals(mealId))
		{
			// 取消
			mealId = null;
			meal = null;
		} else
		{
			mealId = meal.getId();
		}
		updateSelectedMeal();
	}

	private void clickMeal(View v)
	{
		Meal meal = (Meal) v.getTag();
		// The meal is put into Cache before the detail screen opens. A MEAL_DETAIL result later
		// sets mealId and reads the meal back through Cache.getMeal.
		Cache.cacheMeal(meal);
		new KIntent(getThisActivity()).mealDetailAct(ktvId, meal.getId());
	}

	@OnClick(R.id.moreTicketLl)
	private void clickMoreTicket(View view)
	{
		// With five rows, expanding shows every row, hides only row 4's divider and sets the label
		// to "收起". Collapsing hides rows 2 to 4, hides row 1's divider and restores "更多3个套餐".
		isMore = !isMore;
		for (int i = 0; i < tickesLl.getChildCount(); i++)
		{
			View ticketView = tickesLl.getChildAt(i);
			View ticketDividerView = ticketView.findViewById(R.id.ticketDividerView);
			if (i == (isMore ? tickesLl.getChildCount() - 1 : 1))
			{
				viewHidden(ticketDividerView);
			} else
			{
				viewShow(ticketDividerView);
			}
			if (isMore)
			{
				viewShow(ticketView);
			} else
			{
				if (i > 1)
				{
					viewHidden(ticketView);
				} else
				{
					viewShow(ticketView);
				}
			}
		}
		if (isMore)
		{
			setText(moreTicketTv, "收起");
			moreTicketIv.setBackgroundResource(R.drawable.arrow_create_party_shou);
		} else
		{
			setText(moreTicketTv, "更多" + (tickesLl.getChildCount() - 2) + "个套餐");
			moreTicketIv.setBackgroundResource(R.drawable.arrow_create_party_more);
		}
	}

	private long getBeginTime()
	{
		// Parses the wheel text with the "yyyy年M月d日H时m分" pattern. On any parse exception the
		// result stays 0, so the window starts at the epoch.
		long l = 0;
		try
		{
			l = new SimpleDateFormat("yyyy年M月d日H时m分").parse(startTime).getTime();
		} catch (Exception e)
		{
		}
		return l;
	}

	@OnClick(R.id.submitBt)
	private void clickSubmit(View view)
	{
		// The checks run in step order and stop at the first missing value with a toast. The
		// loading view is shown only after all of them pass.
		if (TextUtils.isEmpty(startTime))
		{
			toast("请选择开始时间");
			return;
		}
		if (TextUtils.isEmpty(ktvId))
		{
			toast("请选择ktv");
			return;
		}
		if (subject == null)
		{
			toast("请选择主题");
			return;
		}
		if (meal == null)
		{
			toast("请选择套餐");
			return;
		}
		String name = nameEt.getText().toString();
		if (TextUtils.isEmpty(name))
		{
			toast("请输入趴名");
			return;
		}
		String info = infoEt.getText().toString();
		if (TextUtils.isEmpty(info))
		{
			toast("请输入趴场简介");
			return;
		}
		viewShow(loadingView);
		final HashMap<String, String> params = new HashMap<String, String>();
		long beginTime = getBeginTime();
		// Times are sent here as millisecond values, unlike the formatted strings sent to the meal
		// list.
		params.put("stime", beginTime + "");
		params.put("etime", (beginTime + (subject.getLength() * 60 * 1000)) + "");
		params.put("ktvId", ktvId);
		params.put("name", name);
		params.put("info", info);
		params.put("sid", subject.getId());
		// Per-person cost is the package price divided by its head count using integer division. A
		// price of "300" for 4 people gives 75, and "100" for 3 gives 33. newPrice must be a plain
		// integer string for parseInt.
		int cost = Integer.parseInt(meal.getNewPrice()) / meal.getPernum();
		params.put("cost", cost + "");
		params.put("mid", meal.getId());
		params.put("groupId", groupId);
		// The create request waits for one location fix. The listener stops location updates on
		// its first callback before doing anything else.
		final MLocation mloc = new MLocation();
		mloc.start(new BDLocationListener()
		{
			@Override
			public void onReceiveLocation(BDLocation loc)
			{
				mloc.stopLoction();
				// Without a city the create request is not sent, and the loading view is cleared.
				if (loc.getCity() == null)
				{
					toast("创建失败");
					viewHidden(loadingView);
					return;
				}
				// Every "市" character is removed from the city name before it is put into the
				// request.
				String city = loc.getCity().replace("市", "");
				params.put("city", city);
				new PartyAPI().createParty(params, new ModelCallBack<Party>()
				{

					@Override
					public void callBack(int code, String desc, Party t)
					{
						if (code == 0)
						{
							final String id = t.getId();
							new PartyAPI().partyDetail(id, new ModelCallBack<Party>()
							{

								@Override
								public void callBack(int code, String desc, Party t)
								{
									// The party already exists at this point, so the toast and cache
									// flag happen whatever partyDetail returns, and the system message
									// whenever a detail came back. The activity finishes either way.
									toast("趴场创建成功");
									Cache.cacheCreatePartySuccess(1);
									if (t != null)
									{
										createConversation(t);
									}
									if (code == 0)
									{
										// The detail is given the new id and the theme id before
										// it is cached and the third step is opened with that id.
										t.setId(id);
										t.setGroupSubject(subject.getId());
										Cache.cacheParty(t);
										new KIntent(getThisActivity()).createPartyStepThreeAct(id);
									}
									finish();

								}
							});
						} else
						{
							toast("创建失败");
							viewHidden(loadingView);
						}
					}

				});
			}

		});

	}

	/**
	 * 创建群聊的系统消息
	 */
	private void createConversation(Party t)
	{
		// Builds a system message with content type -2, the current user's id and the party's
		// group id, and hands it to BandSuccessMsgPushUtils.
		ImMessage msg = new ImMessage();
		msg.setCreateTime(System.currentTimeMillis());
		msg.setContent("群组创建成功");
		msg.setContentType(-2);
		msg.setMeId(Cache.getMeId());
		msg.setGroupId(t.getGroupId());
		BandSuccessMsgPushUtils.handleMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled, so a cancelled location pick keeps the previous ktvId.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == KRequestCode.SELECT_LOC)
			{
				if (data != null)
				{
					// A blank ktv_id still replaces the stored venue but leaves the location step
					// unfinished.
					ktvId = data.getStringExtra("ktv_id");
					if (TextUtils.isNotBlank(ktvId))
					{
						setTagUnFocus(locIb, locTagTv);
						locCompleteView.setBackgroundColor(Color.parseColor("#4fb7fb"));
						locCompleteView1.setBackgroundColor(Color.parseColor("#4fb7fb"));
						locIb.setBackgroundResource(R.drawable.icon_create_party_loc_press);
						// The theme tag is enlarged only while no theme is chosen.
						if (subject == null)
						{
							setTagFocus(themeIb, themeTagTv);
						}
						getMealList();
					}
				}
			} else if (requestCode == KRequestCode.MEAL_DETAIL)
			{
				if (data != null)
				{
					// mealId comes from the detail screen's result, and the Meal is looked up
					// through Cache. The rows are then repainted to match.
					mealId = data.getStringExtra("meal_id");
					meal = Cache.getMeal(mealId);
					updateSelectedMeal();
				}
			}
		}
	}

	private void updateSelectedMeal()
	{
		// Only the row whose tag id equals mealId is drawn as selected. When mealId is null, every
		// row is drawn unselected.
		for (int i = 0; i < tickesLl.getChildCount(); i++)
		{
			View ticketView = tickesLl.getChildAt(i);
			ImageView selectedIv = (ImageView) ticketView.findViewById(R.id.selectedIv);
			Meal meal = (Meal) selectedIv.getTag();
			if (meal.getId().equals(mealId))
			{
				selectedIv.setBackgroundResource(R.drawable.icon_create_party_selected);
			} else
			{
				selectedIv.setBackgroundResource(R.drawable.icon_create_party_unselected);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first closes whichever wheel is open, checking the time wheel before the theme
		// wheel. It leaves the screen only when neither wheel is visible.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (timeWheelViewRl.getVisibility() == View.VISIBLE)
			{
				dateWheel.hiddenWheelView();
				return true;
			}
			if (themeRl.getVisibility() == View.VISIBLE)
			{
				themeWheel.hiddenWheelView();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
