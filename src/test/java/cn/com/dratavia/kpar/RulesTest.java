package cn.com.dratavia.kpar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.dratavia.kpar.push.utils.PushUtils;
import cn.com.dratavia.kpar.utils.VersionUtils;

import com.bravonix.aframe.core.uitls.CollectionUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the chats, the update offer and the paged grids rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void aFriendChatHasOneIdFromBothSidesAndIsNoGroup() {
        assertEquals("12_345", PushUtils.createFriendConversationId("345", "12"));
        assertEquals("12_345", PushUtils.createFriendConversationId("12", "345"));
        assertEquals("1002_1003", PushUtils.createFriendConversationId("1003", "1002"));
        assertNull(PushUtils.createFriendConversationId("", "1002"));
        assertFalse(PushUtils.isGroup("1002_1003", "1003", "1002"));
        assertTrue(PushUtils.isGroup("9001", "1003", "1002"));
        assertTrue(PushUtils.isGroup("9001", "1003", (String) null));
    }

    @Test
    public void onlyANewerVersionIsOffered() {
        // The app is version 1.0.
        assertTrue(VersionUtils.needUpdate("1.0.1"));
        assertTrue(VersionUtils.needUpdate("1.10"));
        assertFalse(VersionUtils.needUpdate("1.0.0"));
        assertFalse(VersionUtils.needUpdate("0.9"));
        assertFalse(VersionUtils.needUpdate(""));
    }

    @Test
    public void pagesAndRowsRoundUp() {
        assertEquals(0, CollectionUtils.size(null, 4));
        assertEquals(1, CollectionUtils.size(Arrays.asList(1, 2, 3, 4), 4));
        assertEquals(2, CollectionUtils.size(Arrays.asList(1, 2, 3, 4, 5), 4));
    }
}
