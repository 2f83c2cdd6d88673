/*
 * Tests the room remote in EntertainmentActivity against the seeded backend replacement. The bind
 * helper logs a guest in, opens the remote and answers its scan request with the room's QR code.
 * After that, each tap of a key is checked through toasts, view visibility and the box that Cache
 * holds. Some tests change the cached box or act as a second user to see how the remote reacts.
 */
package cn.com.dratavia.kpar.ui;

import static cn.com.dratavia.kpar.AppRun.click;
import static cn.com.dratavia.kpar.AppRun.open;
import static cn.com.dratavia.kpar.AppRun.text;
import static cn.com.dratavia.kpar.AppRun.toast;
import static cn.com.dratavia.kpar.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import cn.com.dratavia.kpar.AppRun;
import cn.com.dratavia.kpar.api.BoxAPI;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.manager.BoxManager;
import cn.com.dratavia.kpar.model.Box;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.utils.CodeUtils;
import cn.com.talvorio.kpar.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The room's remote: binding by the room's QR code, its keys, comments, shaking and unbinding. */
@RunWith(RobolectricTestRunner.class)
public class BoxTest {

    /** The QR code of room 101 of the seeded KTV 101. */
    static final String ROOM = CodeUtils.userScanPrex + CodeUtils.code("box%OC1011%erp%ERP1011%room%101包厢");

    @Before
    public void setUp() throws Exception {
        // A fresh server per test means each test starts with an unbound room and the seeded party
        // state.
        AppRun.startServer();
    }

    /** Opens the remote as this guest and binds it to room 101 by its code. */
    static EntertainmentActivity bind(String mobile) throws Exception {
        AppRun.login(mobile);
        EntertainmentActivity remote = open(EntertainmentActivity.class, null);
        // The scan tap starts the scanner for a result. answer then returns the QR code as the
        // scanner would, and the binding request follows.
        click(remote, R.id.scanRl);
        AppRun.answer(remote, Activity.RESULT_OK, new Intent().putExtra("qrcode", ROOM));
        AppRun.run(800);
        return remote;
    }

    @Test
    public void bindsUsesTheKeysAndUnbinds() throws Exception {
        EntertainmentActivity remote = bind("13800000002");
        // The room name comes from the code, and a bound remote hides its scan entry.
        assertEquals("101包厢", Cache.getBox().getRoomName());
        assertEquals(View.GONE, remote.findViewById(R.id.scanRl).getVisibility());
        click(remote, R.id.qiegeRl);
        assertEquals("切歌成功", toast());
        click(remote, R.id.tucaoRl);
        type(remote, R.id.tucaoEt, "好听");
        click(remote, R.id.sendTucaoBt);
        assertEquals("弹幕已发送", toast());

        // Unbinding needs the dialog's OK. After that a key no longer acts and shows the scanBoxRl
        // prompt.
        click(remote, R.id.unbandBt);
        AppRun.confirm(remote);
        assertFalse(BoxManager.isBand(Cache.getBox()));
        assertEquals(View.VISIBLE, remote.findViewById(R.id.scanRl).getVisibility());
        click(remote, R.id.qiegeRl);
        assertEquals(View.VISIBLE, remote.findViewById(R.id.scanBoxRl).getVisibility());
    }

    @Test
    public void anOutdatedCodeDoesNotBind() throws Exception {
        AppRun.login("13800000002");
        EntertainmentActivity remote = open(EntertainmentActivity.class, null);
        click(remote, R.id.scanRl);
        // The code differs only in its erp part, ERP9999 instead of ERP1011. The server treats
        // this as outdated and leaves the box unbound.
        String old = CodeUtils.userScanPrex + CodeUtils.code("box%OC1011%erp%ERP9999%room%101包厢");
        AppRun.answer(remote, Activity.RESULT_OK, new Intent().putExtra("qrcode", old));
        AppRun.run(500);
        assertEquals("验证码已过期。请重新扫描绑定", toast());
        assertFalse(BoxManager.isBand(Cache.getBox()));
    }

    @Test
    public void shakingGivesAPunishment() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        // The accelerometer is added before the remote opens, so the remote finds it when it
        // registers its listener.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);
        EntertainmentActivity remote = bind("13800000002");
        assertEquals(View.VISIBLE, remote.findViewById(R.id.kparRl).getVisibility());
        // A reading of 20 on x, on top of 9.8 gravity on z, counts as a shake.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {20, 0, 9.8f}).build());
        // The clock is moved 2 s ahead so that delayed steps after the shake run before the
        // request is waited on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppRun.run(800);
        assertEquals(View.VISIBLE, remote.findViewById(R.id.chengfaRl).getVisibility());
        assertTrue(text(remote, R.id.punishTv).length() > 0);
        // Once a punishment is shown, the remote stops listening to the sensor.
        assertFalse(shadow.hasListener(remote));
    }

    @Test
    public void sendsACheerToTheRoom() throws Exception {
        EntertainmentActivity remote = bind("13800000002");
        click(remote, R.id.daoluanRl);
        DaoluanActivity cheers = AppRun.follow(remote, DaoluanActivity.class);
        android.widget.GridView grid = (android.widget.GridView) cheers.findViewById(R.id.gv);
        // The cheer grid has 4 entries. Tapping the one at position 1 sends it to the room.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        AppRun.run(400);
        assertEquals("气氛已发送", toast());
    }

    @Test
    public void aLostRoomSessionUnbindsTheRemote() throws Exception {
        EntertainmentActivity remote = bind("13800000002");
        Box box = Cache.getBox();
        // A stale erp code in the cached box makes the next key request fail as expired. The
        // remote then unbinds itself and shows the scan entry again.
        box.setErpcode("ERP9999");
        Cache.cacheBox(box);
        click(remote, R.id.qiegeRl);
        assertEquals("验证码已过期。请重新扫描绑定", toast());
        assertFalse(BoxManager.isBand(Cache.getBox()));
        assertEquals(View.VISIBLE, remote.findViewById(R.id.scanRl).getVisibility());
    }

    @Test
    public void aGuestsRemoteShowsTheEndOfTheParty() throws Exception {
        // The host logs in first and is kept as a value, because binding the guest then replaces
        // the cached user.
        User host = AppRun.login("13800000001");
        EntertainmentActivity remote = bind("13800000002");
        // appOf builds each BoxAPI under the host's session and then restores the guest. The host
        // binds the same room and then closes the party.
        AppRun.appOf(host, BoxAPI::new).bindingBox("OC1011", "ERP1011", "101包厢", null);
        AppRun.run(400);
        AppRun.appOf(host, BoxAPI::new).closeParty(null);
        AppRun.run(400);
        // The guest only learns the party ended on its next key press. The box state becomes -1,
        // the remote's keys hide and selectedBt shows.
        click(remote, R.id.qiegeRl);
        assertEquals("派对已经结束", toast());
        assertEquals(-1, Cache.getBox().getState());
        assertEquals(View.GONE, remote.findViewById(R.id.kparRl).getVisibility());
        assertEquals(View.VISIBLE, remote.findViewById(R.id.selectedBt).getVisibility());
    }
}
