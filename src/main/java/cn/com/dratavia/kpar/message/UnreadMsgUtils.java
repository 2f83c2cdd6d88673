/*
 * Counts one user's unread messages in the local database by adding the unread chat messages to
 * the unread system messages.
 */
package cn.com.dratavia.kpar.message;

import cn.com.dratavia.kpar.cache.Db;
import cn.com.dratavia.kpar.model.DbMessage;
import cn.com.dratavia.kpar.model.DbSystemMessage;

import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.db.sqlite.Selector;

/**
 * Unread messages in the local store.
 */
public class UnreadMsgUtils {

    /**
     * This user's unread chat and system messages.
     */
    public static int getTotalUnreadNums(String meId) {
        // Runs two queries over the rows with this meId and isRead 0, then sums the sizes of the
        // two lists; for example, 3 unread DbMessage rows and 2 unread DbSystemMessage rows give
        // 5.
        return CollectionUtils.size(Db.findAll(Selector.from(DbMessage.class).where("meId", "=", meId).and("isRead", "=", 0)))
                + CollectionUtils.size(Db.findAll(Selector.from(DbSystemMessage.class).where("meId", "=", meId).and("isRead", "=", 0)));
    }
}
