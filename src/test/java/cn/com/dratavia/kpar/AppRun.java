package cn.com.dratavia.kpar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.User;
import cn.com.talvorio.kpar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import kparserver.KparServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in the tests and the start: the backend replacement on the app's port, the main
 * looper turned while the app's background work answers, and pictures of the screens.
 */
public class AppRun {

    public static KparServer server;

    private static User user;

    /** Starts the backend replacement anew, with only its seed. */
    public static synchronized void startServer() throws Exception {
        // Each test sandbox loads its own copy of this class, so the running server is kept where
        // all of them see it.
        Object running = System.getProperties().get(KparServer.class.getName());
        if (running != null) {
            running.getClass().getMethod("stop").invoke(running);
        }
        server = null;
        for (int tries = 1; server == null; tries++) {
            try {
                server = new KparServer(KparServer.PORT, Path.of("stubs/server")).start();
            } catch (java.net.BindException e) {
                // The old server's last connections may still hold the port for a moment.
                if (tries == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        System.getProperties().put(KparServer.class.getName(), server);
    }

    /** Logs a seeded user in through the app's login call, as me. */
    public static User login(String mobile) throws Exception {
        user = null;
        new UserAPI().login(mobile, "123456", new ModelCallBack<User>() {
            @Override
            public void callBack(int code, String desc, User t) {
                user = t;
            }
        });
        run(800);
        Cache.cacheMe(user);
        return user;
    }

    /** An API of the other user's app: made under that user's session, then me again. */
    public static <T> T appOf(User other, java.util.function.Supplier<T> api) {
        User me = Cache.getMe();
        Cache.cacheMe(other);
        try {
            return api.get();
        } finally {
            Cache.cacheMe(me);
        }
    }

    /** The push connection of me, as the app starts it; destroy it at the end. */
    public static org.robolectric.android.controller.ServiceController<cn.com.dratavia.kpar.push.PushServer> push() {
        User me = Cache.getMe();
        Intent start = new Intent().putExtra("uid", me.getUid()).putExtra("token", me.getCookie());
        return Robolectric.buildService(cn.com.dratavia.kpar.push.PushServer.class, start).create().startCommand(0, 1);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent == null ? new Intent(RuntimeEnvironment.getApplication(), type) : intent).setup().get();
        run(500);
        return activity;
    }

    public static Intent intent(Class<?> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** Taps the view, then lets the app answer. */
    public static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        run(400);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Answers the screen the activity started for a result, as that screen would. */
    public static Intent answer(Activity activity, int resultCode, Intent data) throws InterruptedException {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, data);
        run(400);
        return started;
    }

    /** A picture file, as a camera or the gallery gives one. */
    public static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        java.nio.file.Files.copy(Path.of("stubs/server/files/avatar.png"), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** The list's row at this position (its header row counts), as the list would show it. */
    public static View row(Activity activity, int listId, int position) {
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /** The screen that the activity started last, opened. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null || !type.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but was " + started);
        }
        return open(type, started);
    }

    /** Taps OK on the screen's dialog, then lets the app answer. */
    public static void confirm(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.dialogView).findViewById(R.id.okBt).performClick();
        run(500);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Lets the app run for about this long, delivering what its threads post to the main thread,
     * and on while its requests are still out (a slow machine), for 10 s at most.
     */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end || requestsOut() > 0 && System.currentTimeMillis() < end + 10000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int requestsOut() {
        try {
            java.lang.reflect.Field executor = com.lidroid.xutils.HttpUtils.class.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            return ((java.util.concurrent.ThreadPoolExecutor) executor.get(null)).getActiveCount();
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /** Opens the screen the activity started last, if any. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a picture of the activity's screen to target/screens/name.png. */
    public static void picture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
