package tmp;

import android.app.Activity;
import android.content.Intent;

import cn.com.dratavia.kpar.AppRun;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmokeTest {
    static User got;
    @Test
    public void openAll() throws Exception {
        AppRun.startServer();
        new UserAPI().login("13800000002", "123456", new ModelCallBack<User>() {
            @Override public void callBack(int code, String desc, User user) { got = user; }
        });
        AppRun.run(1500);
        Cache.cacheMe(got);
        String[] names = System.getProperty("screens", "").split(",");
        StringBuilder failures = new StringBuilder();
        for (String n : names) {
            if (n.isEmpty()) continue;
            String[] parts = n.split(":");
            try {
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName("cn.com.dratavia.kpar.ui." + parts[0]);
                Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), c);
                for (int i = 1; i + 1 < parts.length; i += 2) intent.putExtra(parts[i], parts[i + 1]);
                Activity a = Robolectric.buildActivity(c, intent).setup().get();
                AppRun.run(1500);
                AppRun.picture(a, parts[0]);
                System.out.println("OK " + parts[0]);
            } catch (Throwable t) {
                failures.append(n).append(": ").append(t).append('\n');
                t.printStackTrace();
            }
        }
        System.out.println("FAILURES:\n" + failures);
    }
}
