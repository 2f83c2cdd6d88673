package cn.com.dratavia.kpar.manager;

import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Box;
import cn.com.dratavia.kpar.model.CurrentGames;

import com.bravonix.aframe.core.uitls.TextUtils;

/**
 * The KTV room box this user is bound to, kept in the cache.
 */
public class BoxManager {

    /**
     * Bound once a box with an open code is kept, also after its party ended (state -1).
     */
    public static boolean isBand(Box box) {
        return box != null && TextUtils.isNotBlank(box.getOpencode());
    }

    public static void delete() {
        Cache.cacheBox(null);
    }

    /**
     * Takes the room's games and their state into the box and keeps it.
     */
    public static Box setGameList(Box box, CurrentGames currentGames) {
        if (box != null && currentGames != null) {
            box.setGameList(currentGames.getGameList());
            box.setNowPlay(currentGames.getNowPlay());
            box.setNowPause(currentGames.getNowPause());
            box.setCtime(currentGames.getCtime());
            box.setState(currentGames.getState());
            Cache.cacheBox(box);
        }
        return box;
    }

    public static void setGameState(int state) {
        Box box = Cache.getBox();
        if (box != null) {
            box.setState(state);
            Cache.cacheBox(box);
        }
    }

    public static void handleStartGame(String gameId) {
        Box box = Cache.getBox();
        if (box != null) {
            box.setNowPlay(gameId);
            box.setNowPause(null);
            box.setState(0);
            Cache.cacheBox(box);
        }
    }

    public static void handlePauseGame(String gameId) {
        Box box = Cache.getBox();
        if (box != null) {
            box.setNowPlay(null);
            box.setNowPause(gameId);
            box.setState(1);
            Cache.cacheBox(box);
        }
    }

    /**
     * The ended game is neither playing nor paused any more.
     */
    public static void handleEndGame(String gameId) {
        Box box = Cache.getBox();
        if (box != null && gameId != null) {
            if (gameId.equals(box.getNowPlay())) {
                box.setNowPlay(null);
            }
            if (gameId.equals(box.getNowPause())) {
                box.setNowPause(null);
            }
            Cache.cacheBox(box);
        }
    }
}
