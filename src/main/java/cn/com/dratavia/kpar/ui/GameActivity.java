/*
 * Lets the user pick which games belong to the cached box. A left list shows themes, a right list
 * shows the games of the selected theme, and a keyword search shows its results in a third list.
 * Theme game lists are looked up first in an in-memory map keyed by theme id, then in the
 * persistent cache, and are refreshed from the server in the background. Tapping a game's time
 * area toggles it in the box's game list by uploading the new id list, and the box is updated,
 * cached and both game lists redrawn only after the server accepts. The visibility of loadingView
 * acts as a busy flag that blocks a second search or toggle while one is in flight, and the
 * adapters read the activity's list fields directly, so a field must be replaced before its
 * adapter is notified.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.api.BoxAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Box;
import cn.com.dratavia.kpar.model.Game;
import cn.com.dratavia.kpar.model.GameTheme;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.dratavia.kpar.utils.AnimationUtils;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so that one listener can be attached to every row's time area and
 * image button; onClick dispatches on the clicked view's id.
 */
public class GameActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.themeLv)
    private RefreshListView themeLv;
    @ViewInject(R.id.gameLv)
    private RefreshListView gameLv;
    @ViewInject(R.id.searchEt)
    private EditText searchEt;
    @ViewInject(R.id.deleteInputIb)
    private ImageButton deleteInputIb;
    @ViewInject(R.id.cancelInputBt)
    private Button cancelInputBt;
    /**
     * Besides showing progress, its visibility is tested before starting a search or a game
     * toggle, so only one such request runs at a time.
     */
    @ViewInject(R.id.loadingView)
    private View loadingView;
    @ViewInject(R.id.searchLv)
    private RefreshListView searchLv;
    @ViewInject(R.id.noItemLl)
    private LinearLayout noItemLl;
    /**
     * Search bar container; its right margin is set to 0 when search results appear and back to
     * d64 when the search is cancelled.
     */
    @ViewInject(R.id.searchLl)
    private LinearLayout searchLl;

    /**
     * Themes read from the cache; a theme's index here is its row position minus the list header.
     */
    private List<GameTheme> gameThemes;
    private ThemeAdapter themeAdapter;
    private GameAdapter gameAdapter;
    /**
     * Index into gameThemes of the selected theme; ThemeAdapter highlights it and getGames reads
     * it.
     */
    private int themeCurrentIndex = 0;
    /**
     * List bound by GameAdapter; callers assign a new list rather than mutating it, then notify
     * the adapter.
     */
    private List<Game> games;
    /**
     * Read once in onCreate; onResume finishes the activity when it is null, and
     * updateSelectedGames dereferences it without a check.
     */
    private Box box;
    private SearchGameAdapter searchGameAdapter;
    /**
     * Latest non-empty search result, bound by SearchGameAdapter.
     */
    private List<Game> searchGames;
    /**
     * Created lazily; maps a theme id to the list last stored for it, whether from the cache or
     * from the server.
     */
    private Map<String, List<Game>> gameGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.games_act);
        box = Cache.getBox();
        BackgroudUtils.setColorRoundView(searchLl, "#323232", R.dimen.d46);

        gameThemes = Cache.getGameThemes();

        searchLv.setPullRefreshEnable(false);
        searchLv.setPullLoadEnable(false);

        themeLv.setPullRefreshEnable(false);
        themeLv.setPullLoadEnable(false);
        themeAdapter = new ThemeAdapter();
        themeLv.setAdapter(themeAdapter);
        themeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //index start from head view
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the third theme arrives as position 3 and selects index 2.
                int index = position - 1;
                // Re-tapping the selected theme does nothing; otherwise getGames replaces games
                // before both adapters refresh, so the highlight and the game list change
                // together.
                if (index != themeCurrentIndex) {
                    themeCurrentIndex = index;
                    getGames();
                    if (themeAdapter != null) {
                        themeAdapter.notifyDataSetChanged();
                    }
                    if (gameAdapter != null) {
                        gameAdapter.notifyDataSetChanged();
                    }
                }

            }
        });

        // The first theme's list comes only from the cache here, without the server request
        // getGames would make. If that cached list is empty, reselecting the theme later finds no
        // usable group entry and fetches it. With no themes, games stays null.
        if (CollectionUtils.isNotBlank(gameThemes)) {
            String id = gameThemes.get(0).getId();
            games = Cache.getGames(id);
            addToGameGroup(id, games);
        }

        gameLv.setPullRefreshEnable(false);
        gameLv.setPullLoadEnable(false);
        gameAdapter = new GameAdapter();
        gameLv.setAdapter(gameAdapter);


        // Only toggles the clear button, showing it while the text is not blank.
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isNotBlank(s.toString())) {
                    viewShow(deleteInputIb);
                } else {
                    viewHidden(deleteInputIb);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // These IME actions all start a search; any other action falls through to the
                // default branch and is ignored.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_UNSPECIFIED:
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_SEND:
                    case EditorInfo.IME_ACTION_DONE:
                        // Skipped while loading is visible, so a search never overlaps another
                        // search or a pending game toggle.
                        if (loadingView.getVisibility() != View.VISIBLE) {
                            inputHidden(searchEt);
                            String key = searchEt.getText().toString();
                            if (TextUtils.isNotBlank(key)) {
                                viewShow(loadingView);
                                new BoxAPI().searchGame(key, new ModelListCallBack<Game>() {
                                    @Override
                                    public void callBack(int code, String desc, List<Game> list) {
                                        // A null or empty result hides the result list and slides
                                        // the no-item banner in over d259 in 400 ms. A background
                                        // thread then waits 1.5 s and posts the slide-out back to
                                        // the UI thread, since views may only be animated there.
                                        if (CollectionUtils.isEmpty(list)) {
                                            viewHidden(searchLv);
                                            AnimationUtils.setTranslateTopIn(noItemLl, getIntDimension(R.dimen.d259), 400);

                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Thread.sleep(1500);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }

                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            AnimationUtils.setTranslateTopOut(noItemLl, getIntDimension(R.dimen.d259), 400);
                                                        }
                                                    });
                                                }
                                            }).start();

                                        } else {
                                            // Non-empty result: the cancel button appears and the
                                            // search bar's right margin drops to 0;
                                            // clickCancelInput reverses both.
                                            viewShow(cancelInputBt);
                                            ViewUtils.setRightMargin(searchLl, 0);
                                            viewHidden(noItemLl);
                                            viewShow(searchLv);

                                            searchGames = list;
                                            // The adapter is created and attached on the first
                                            // result; later results only swap searchGames and
                                            // notify it.
                                            if (searchGameAdapter == null) {
                                                searchGameAdapter = new SearchGameAdapter();
                                                searchLv.setAdapter(searchGameAdapter);
                                            } else {
                                                searchGameAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        // Reached in both branches, clearing the busy flag
                                        // whatever the result.
                                        viewHidden(loadingView);
                                    }
                                });
                            } else {
                                toast("还没有输入要搜索的关键词吆~");
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false does not consume the action, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen when no box was cached, because toggling a game needs it.
        if (box == null) {
            this.finish();
        }
    }

    /**
     * Makes games hold the list of the selected theme. If the in-memory group has no non-empty
     * list for the theme id, the cached list is used and stored in the group, and a server request
     * is sent whose reply may replace it later. Any exception, for example from a null theme list
     * or an out-of-range index, is swallowed, and games keeps its old value.
     */
    protected void getGames() {
        try {
            final String id = gameThemes.get(themeCurrentIndex).getId();

            List<Game> list = getGamesFromGameGroup(id);
            if (CollectionUtils.isEmpty(list)) {
                list = Cache.getGames(id);
                addToGameGroup(id, list);
                // Captures the selection at request time. If the user switches from theme 2 to
                // theme 3 before the reply, the reply still updates the cache and group for theme
                // 2 but leaves games alone.
                final int index = themeCurrentIndex;

                new BoxAPI().subjectResList(id, new ModelListCallBack<Game>() {
                    @Override
                    public void callBack(int code, String desc, List<Game> list) {
                        // A successful, non-empty server result overwrites both the persistent
                        // cache and the in-memory group for this theme id. It becomes the
                        // displayed list only if this theme is still the one selected.
                        if (!isOk(code) || CollectionUtils.isEmpty(list)) {
                            return;
                        }
                        Cache.cacheGames(id, list);
                        addToGameGroup(id, list);

                        if (index != themeCurrentIndex) {
                            return;
                        }
                        games = list;

                        if (gameAdapter != null) {
                            gameAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            // Runs in both branches, so the cached list, possibly empty, is shown at once, before
            // any server answer.
            games = list;
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.deleteInputIb)
    private void clickDeleteInput(View view) {
        // Only empties the field; the search results stay visible until cancel is pressed.
        setText(searchEt, "");
    }

    /**
     * Gives the inner adapters the activity as the click listener to attach to row views.
     */
    public View.OnClickListener getOnClickListener() {
        return this;
    }

    /**
     * Both row views carry their Game as the view tag, which the handlers below read back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timeRl:
                clickGame(v);
                break;
            case R.id.gameImageIb:
                clickGameImage(v);
                break;
            default:
                break;
        }
    }

    /**
     * infoUrl is a comma-separated list of picture paths. Each non-blank piece is passed through
     * selectMusicPic, and the pager opens at the first picture. Example: "a,,b" splits into "a",
     * "" and "b", giving two pictures. Input of ",," splits into an empty array, so the no-picture
     * toast is shown.
     */
    private void clickGameImage(View v) {
        Game game = (Game) v.getTag();
        String infoUrl = game.getInfoUrl();
        if (!TextUtils.isEmpty(infoUrl)) {
            String infoPic[] = infoUrl.split(",");
            ArrayList<String> infoPicUrl = new ArrayList<String>();
            for (String url : infoPic) {
                if (TextUtils.isNotBlank(url)) {
                    infoPicUrl.add(KApplication.getInstance().selectMusicPic(url));
                }
            }
            if (CollectionUtils.isEmpty(infoPicUrl)) {
                toast("此游戏没有图片!");
            } else {
                // Fills a presized array because the pager call takes String[].
                String[] picArray = new String[infoPicUrl.size()];
                picArray = infoPicUrl.toArray(picArray);
                new KIntent(getThisActivity()).imagePagerAct(picArray, 0);
            }

        } else {
            toast("此游戏没有图片!");
        }
    }

    private void clickGame(View v) {
        Game game = (Game) v.getTag();
        updateSelectedGames(game);
    }

    @OnClick(R.id.cancelInputBt)
    private void clickCancelInput(View view) {
        setText(searchEt, "");
        viewHidden(searchLv);
        viewHidden(cancelInputBt);
        ViewUtils.setRightMargin(searchLl, getIntDimension(R.dimen.d64));
        inputHidden(searchEt);
    }

    @OnClick(R.id.backIb)
    private void clickBack(View view) {
        this.finish();
    }

    /**
     * Membership uses Game.equals through contains. A null box or game list throws inside the try,
     * so the game counts as unselected.
     */
    private boolean isSelectedGame(Game game) {
        boolean ok = false;
        try {
            ok = box.getGameList().contains(game);
        } catch (Exception e) {
        }
        return ok;
    }

    /**
     * Works on a copy of the box's list, so the box stays unchanged unless the server accepts the
     * new id list. The tapped game is removed if present and appended if not. On success the box
     * gets the copy, is cached, and both game lists redraw their selection icons. On failure a
     * toast is shown. A tap arriving while loading is visible is ignored.
     */
    private void updateSelectedGames(final Game game) {
        if (loadingView.getVisibility() != View.VISIBLE) {
            viewShow(loadingView);

            final List<Game> games = new ArrayList<Game>();
            if (box.getGameList() != null) {
                games.addAll(box.getGameList());
            }
            // contains and remove rely on Game.equals; remove drops only the first matching entry.
            boolean contains = games.contains(game);
            if (contains) {
                games.remove(game);
            } else {
                games.add(game);
            }
            String gameIds = getGameIds(games);
            new BoxAPI().uploadGame(gameIds, new ModelCallBack<String>() {
                @Override
                public void callBack(int code, String desc, String data) {
                    if (isOk(code)) {
                        box.setGameList(games);
                        Cache.cacheBox(box);
                        if (searchGameAdapter != null) {
                            searchGameAdapter.notifyDataSetChanged();
                        }
                        if (gameAdapter != null) {
                            gameAdapter.notifyDataSetChanged();
                        }
                    } else {
                        toast("修改失败，请稍后再试");
                    }
                    viewHidden(loadingView);
                }
            });
        }
    }

    /**
     * Builds the upload string with List.toString, so ids "3" and "7" become "[3, 7]". Null games
     * are skipped. An empty list, or one with only null games, returns null, and that null is what
     * gets uploaded when the last game is removed.
     */
    private String getGameIds(List<Game> games) {
        String gameIds = null;
        if (!CollectionUtils.isEmpty(games)) {
            List<String> ids = new ArrayList<String>();
            for (int i = 0; i < games.size(); i++) {
                Game game = games.get(i);
                if (game != null) {
                    ids.add(game.getId());
                }
            }

            if (CollectionUtils.isNotBlank(ids)) {
                gameIds = ids.toString();
            }
        }
        return gameIds;
    }

    /**
     * Rows bind by position from gameThemes; getItem and getItemId return fixed values because the
     * click handler uses the position only.
     */
    private class ThemeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return CollectionUtils.size(gameThemes);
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
        public Context getContext() {
            return getThisActivity();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHandler viewHandler;
            // Inflates a row and stores its holder in the tag the first time; recycled rows reuse
            // the holder from the tag.
            if (convertView == null) {
                convertView = inflate(R.layout.row_game_theme);
                viewHandler = new ViewHandler();
                viewHandler.themeTv = findTextViewById(convertView, R.id.themeTv);
                convertView.setTag(viewHandler);
            } else {
                viewHandler = (ViewHandler) convertView.getTag();
            }

            GameTheme gameTheme = gameThemes.get(position);
            setText(viewHandler.themeTv, gameTheme.getName());

            // The selected theme gets the light background with dark text, and every other theme
            // gets the reverse scheme.
            if (position == themeCurrentIndex) {
                viewHandler.themeTv.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHandler.themeTv.setTextColor(Color.parseColor("#353535"));
            } else {
                viewHandler.themeTv.setBackgroundColor(Color.parseColor("#ba2930"));
                viewHandler.themeTv.setTextColor(Color.parseColor("#ffffff"));
            }
            return convertView;
        }

        private class ViewHandler {
            public TextView themeTv;
        }
    }

    /**
     * Binds games. Every bind resets the tag and listener, because a recycled row still carries
     * the previous game.
     */
    private class GameAdapter extends BaseAdapter {

        @Override
        public Context getContext() {
            return getThisActivity();
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(games);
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
            ViewHandler viewHandler;
            // A recycled view with no holder tag is inflated anew rather than cast.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflate(R.layout.row_game);
                viewHandler = new ViewHandler();
                viewHandler.nameTv = findTextViewById(convertView, R.id.nameTv);
                viewHandler.gameImageIb = findImageButtonById(convertView, R.id.gameImageIb);
                viewHandler.infoTv = findTextViewById(convertView, R.id.infoTv);
                viewHandler.timeRl = findRelativeLayoutById(convertView, R.id.timeRl);
                viewHandler.timeTv = findTextViewById(convertView, R.id.timeTv);
                convertView.setTag(viewHandler);
            } else {
                viewHandler = (ViewHandler) convertView.getTag();
            }
            Game game = games.get(position);
            setText(viewHandler.nameTv, game.getName());
            setText(viewHandler.infoTv, game.getInfo());
            setText(viewHandler.timeTv, game.getGtime() + "分钟");
            // Selection is read from the box on each bind, so notifying after a box update redraws
            // the added and chosen icons.
            if (isSelectedGame(game)) {
                viewHandler.timeTv.setTextColor(Color.parseColor("#5d5d5d"));
                viewHandler.timeRl.setBackgroundResource(R.drawable.icon_game_choosed);
            } else {
                viewHandler.timeTv.setTextColor(Color.parseColor("#ffffff"));
                viewHandler.timeRl.setBackgroundResource(R.drawable.icon_game_add);
            }
            viewHandler.timeRl.setClickable(true);
            viewHandler.timeRl.setTag(game);
            viewHandler.timeRl.setOnClickListener(getOnClickListener());

            // With no picture list the image button is hidden, and its tag and listener are set
            // only when it is shown.
            if (TextUtils.isEmpty(game.getInfoUrl())) {
                viewHidden(viewHandler.gameImageIb);
            } else {
                viewShow(viewHandler.gameImageIb);
                viewHandler.gameImageIb.setTag(game);
                viewHandler.gameImageIb.setOnClickListener(getOnClickListener());
            }

            return convertView;
        }
    }

    /**
     * Binds searchGames with the same row layout and the same binding as GameAdapter, but reuses
     * any non-null convertView without checking its tag.
     */
    private class SearchGameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return CollectionUtils.size(searchGames);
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
        public Context getContext() {
            return getThisActivity();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHandler viewHandler;
            if (convertView == null) {
                convertView = inflate(R.layout.row_game);
                viewHandler = new ViewHandler();
                viewHandler.nameTv = findTextViewById(convertView, R.id.nameTv);
                viewHandler.gameImageIb = findImageButtonById(convertView, R.id.gameImageIb);
                viewHandler.infoTv = findTextViewById(convertView, R.id.infoTv);
                viewHandler.timeRl = findRelativeLayoutById(convertView, R.id.timeRl);
                viewHandler.timeTv = findTextViewById(convertView, R.id.timeTv);
                convertView.setTag(viewHandler);
            } else {
                viewHandler = (ViewHandler) convertView.getTag();
            }

            Game game = searchGames.get(position);
            setText(viewHandler.nameTv, game.getName());
            setText(viewHandler.infoTv, game.getInfo());
            setText(viewHandler.timeTv, game.getGtime() + "分钟");
            if (isSelectedGame(game)) {
                viewHandler.timeTv.setTextColor(Color.parseColor("#5d5d5d"));
                viewHandler.timeRl.setBackgroundResource(R.drawable.icon_game_choosed);
            } else {
                viewHandler.timeTv.setTextColor(Color.parseColor("#ffffff"));
                viewHandler.timeRl.setBackgroundResource(R.drawable.icon_game_add);
            }
            viewHandler.timeRl.setClickable(true);
            viewHandler.timeRl.setTag(game);
            viewHandler.timeRl.setOnClickListener(getOnClickListener());

            if (TextUtils.isEmpty(game.getInfoUrl())) {
                viewHidden(viewHandler.gameImageIb);
            } else {
                viewShow(viewHandler.gameImageIb);
                viewHandler.gameImageIb.setTag(game);
                viewHandler.gameImageIb.setOnClickListener(getOnClickListener());
            }

            return convertView;
        }
    }

    /**
     * Row holder shared by GameAdapter and SearchGameAdapter; ThemeAdapter uses its own nested
     * holder.
     */
    private class ViewHandler {
        public ImageButton gameImageIb;
        public TextView nameTv;
        public ImageView infoIv;
        public TextView infoTv;
        public TextView timeTv;
        public RelativeLayout timeRl;
    }

    /**
     * Success test for all three BoxAPI callbacks: code 0 means success.
     */
    private boolean isOk(int code) {
        return code == 0;
    }

    /**
     * Replaces any list already stored for the id, including with an empty or null list.
     */
    private void addToGameGroup(String id, List<Game> list) {
        if (gameGroup == null) {
            gameGroup = new HashMap<String, List<Game>>();
        }
        gameGroup.put(id, list);
    }

    /**
     * Returns null when the map has not been created yet or has no entry for the id.
     */
    private List<Game> getGamesFromGameGroup(String id) {
        return gameGroup != null ? gameGroup.get(id) : null;
    }
}
