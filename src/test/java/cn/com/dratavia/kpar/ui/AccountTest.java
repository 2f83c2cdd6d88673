/*
 * Drives the account screens against the seeded backend replacement through AppRun. Each test
 * opens an activity, types into its fields and taps its buttons. It then checks the toast that
 * AppRun reads and the user kept by Cache. Seeded phone numbers map to fixed uids, such as
 * 13800000002 to 1002.
 */
package cn.com.dratavia.kpar.ui;

import static cn.com.dratavia.kpar.AppRun.click;
import static cn.com.dratavia.kpar.AppRun.open;
import static cn.com.dratavia.kpar.AppRun.toast;
import static cn.com.dratavia.kpar.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.com.dratavia.kpar.AppRun;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.User;
import cn.com.talvorio.kpar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in, registering, resetting and changing the password, and the first profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Each test gets a freshly seeded server and no cached user, so no session or account change
     * carries over between tests.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
        Cache.cacheMe(null);
    }

    @Test
    public void logsInWithPhoneAndPassword() throws Exception {
        // A null intent makes open build a plain intent for the activity.
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.nameEt, "13800000002");
        type(login, R.id.passwordEt, "123456");
        click(login, R.id.loginBt);
        assertEquals("登录成功!", toast());
        assertEquals("1002", Cache.getMe().getUid());
        // After a successful login the screen closes itself.
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // The checks run in order: empty phone, a non-digit character, a number one digit short,
        // then an empty password. Only after these does the server answer.
        click(login, R.id.loginBt);
        assertEquals("请输入手机号!", toast());
        type(login, R.id.nameEt, "1380000000a");
        click(login, R.id.loginBt);
        assertEquals("请输入正确的手机号", toast());
        type(login, R.id.nameEt, "1380000000");
        click(login, R.id.loginBt);
        assertEquals("请输入正确的手机号", toast());
        type(login, R.id.nameEt, "13800000002");
        click(login, R.id.loginBt);
        assertEquals("密码不能为空", toast());
        // The eye button switches to the plain-text password field, so the password is typed into
        // passwordOpenEt.
        click(login, R.id.eyeIb);
        type(login, R.id.passwordOpenEt, "wrong");
        click(login, R.id.loginBt);
        assertEquals("手机号或密码错误", toast());
        // A refused login must leave no cached user.
        assertNull(Cache.getMe());
    }

    @Test
    public void registersWithAnSmsCodeThenCompletesTheProfile() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        type(register, R.id.phoneEt, "13900000009");
        // The code button has the server send an SMS. smsCode reads that code back from the
        // server.
        click(register, R.id.codeBt);
        assertEquals("发送成功", toast());
        type(register, R.id.codeEt, AppRun.server.smsCode("13900000009"));
        type(register, R.id.passwordEt, "abcd");
        click(register, R.id.registerBt);
        assertEquals("注册成功", toast());
        // A successful registration goes on to CompleteInfoActivity.
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(CompleteInfoActivity.class.getName(), next.getComponent().getClassName());

        CompleteInfoActivity info = open(CompleteInfoActivity.class, next);
        // Submitting the profile without a picture is refused with a toast. The registration has
        // already cached a user with a uid.
        click(info, R.id.submitBt);
        assertEquals("请选择一张图片做为头像", toast());
        User me = Cache.getMe();
        assertTrue(me.getUid().length() > 0);
    }

    @Test
    public void registrationChecksItsFieldsInOrder() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        click(register, R.id.registerBt);
        assertEquals("请输入手机号!", toast());
        type(register, R.id.phoneEt, "13900000009");
        click(register, R.id.registerBt);
        assertEquals("请输入验证码!", toast());
        type(register, R.id.codeEt, "123456");
        click(register, R.id.registerBt);
        assertEquals("请输入密码!", toast());
        // Three characters fail the 4-14 length rule. Four pass, and the server then rejects the
        // code.
        type(register, R.id.passwordEt, "abc");
        click(register, R.id.registerBt);
        assertEquals("密码必须4-14位", toast());
        type(register, R.id.passwordEt, "abcd");
        click(register, R.id.registerBt);
        assertEquals("验证码错误", toast());
    }

    @Test
    public void resetsAForgottenPassword() throws Exception {
        // A password reset with a valid SMS code lets the same number, seeded as uid 1003, log in
        // with the new password.
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, null);
        type(forget, R.id.phoneEt, "13800000003");
        click(forget, R.id.codeBt);
        type(forget, R.id.codeEt, AppRun.server.smsCode("13800000003"));
        type(forget, R.id.passwordEt, "newpass");
        click(forget, R.id.submitBt);
        assertEquals("重置成功，请重新登录", toast());
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.nameEt, "13800000003");
        type(login, R.id.passwordEt, "newpass");
        click(login, R.id.loginBt);
        assertEquals("1003", Cache.getMe().getUid());
    }

    @Test
    public void changesThePassword() throws Exception {
        // AppRun.login caches the session, so the password screen acts for uid 1002.
        AppRun.login("13800000002");
        Activity update = open(UpdatePasswordActivity.class, null);
        // With empty fields, the old password is checked first.
        click(update, R.id.submitBt);
        assertEquals("请输入旧密码", toast());
        type(update, R.id.passwordEt, "123456");
        type(update, R.id.newPasswordEt, "654321");
        click(update, R.id.submitBt);
        assertEquals("密码修改成功", toast());
    }

    @Test
    public void anExpiredSessionLogsOutAndClosesTheOtherScreens() throws Exception {
        AppRun.login("13800000002");
        open(MainActivity.class, null);
        SettingActivity settings = open(SettingActivity.class, null);
        // Re-caching the changed user makes the next request carry the expired cookie.
        Cache.getMe().setCookie("expired");
        Cache.cacheMe(Cache.getMe());
        final boolean[] answered = {false};
        // The API call is made directly, not through a screen, to show that any request answered
        // as expired logs the user out. It closes open screens such as settings, and its own
        // callback still runs.
        new UserAPI().askFriend("1001", new ModelCallBack<String>() {
            @Override
            public void callBack(int code, String desc, String t) {
                answered[0] = true;
            }
        });
        AppRun.run(600);
        assertNull(Cache.getMe());
        assertTrue(settings.isFinishing());
        assertTrue(answered[0]);
    }

    @Test
    public void signingInThroughAnotherAppNeedsThatApp() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // No WeChat app is installed in the test sandbox, so tapping it only shows a toast. The QQ
        // and Weibo buttons also leave no session, and login stays open.
        click(login, R.id.wechatIb);
        assertEquals("您还没有安装微信", toast());
        click(login, R.id.qqIb);
        click(login, R.id.weiboIb);
        assertNull(Cache.getMe());
        assertFalse(login.isFinishing());
    }
}
