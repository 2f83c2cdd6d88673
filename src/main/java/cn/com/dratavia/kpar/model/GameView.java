package cn.com.dratavia.kpar.model;

import android.view.View;
import cn.com.dratavia.kpar.ui.view.SlideView;

/**
 * A game row of the host's list.
 */
public class GameView {

    public int type;

    public Game game;

    public SlideView slideView;

    public View convertView;

    /**
     * type: 3 playing, 4 paused, 5 other games.
     */
    public GameView(int type) {
        this.type = type;
    }
}
