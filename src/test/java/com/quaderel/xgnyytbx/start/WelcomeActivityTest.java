/*
 * Covers the first launch of WelcomeActivity: the agreement panel, declining it, agreeing to it
 * with the automatic login, a later launch that skips the panel, and the links to the agreement
 * pages. The agreement flag read by AppPrefs.getXieyi persists across activity instances, so a
 * second launch in the same test behaves as a returning user. Login requests are counted through
 * SERVER.posted("userlogin2") before and after a step, so only the change is checked.
 */
package com.quaderel.xgnyytbx.start;

import android.os.Process;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.WelcomeActivity;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.myu.ActivityXieyiMyUser;
import com.quaderel.xgnyytbx.myu.ReloginActivity;
import com.quaderel.xgnyytbx.myu.UserYinsiActivity;

import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.base.common.util.AppPrefs;
import app.base.common.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends StartSupport {

    @Test
    public void firstLaunchShowsTheAgreementAndDeclineExits() {
        // Counted before the launch, so the last check proves that declining posts no login.
        int logins = SERVER.posted("userlogin2").size();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(welcome.findViewById(R.id.xieyi_rl).isShown());
        assertTrue(welcome.findViewById(R.id.ty_bt).isShown());
        assertTrue(welcome.findViewById(R.id.bty_bt).isShown());

        welcome.findViewById(R.id.bty_bt).performClick();
        // The toast goes through the main looper, so idling it first makes it the latest toast;
        // declining also finishes the screen, kills the process and leaves the flag at 0.
        ShadowLooper.idleMainLooper();
        assertEquals("您将无法继续使用本软件！", ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, AppPrefs.getXieyi(welcome));
        assertEquals(logins, SERVER.posted("userlogin2").size());
    }

    @Test
    public void agreeStoresTheDeviceIdLogsInAndOpensRelogin() {
        // Resetting this flag makes the agree step below generate the device id itself, so the id
        // checked afterwards comes from this test.
        AppUtils.deviceIdGenerated = false; // a fresh process
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.ty_bt).performClick();
        assertFalse(welcome.findViewById(R.id.xieyi_rl).isShown());
        assertEquals(1, AppPrefs.getXieyi(welcome));
        // The id generated on agree is the one sent as deviceid in the newest userlogin2 post.
        String deviceId = BaseMyApplication.getInstance().deviceId;
        assertFalse(deviceId.isEmpty());

        Intent next = waitForStarted();
        assertEquals(ReloginActivity.class.getName(), started(next));
        // On this path the logintype extra is "1", and the login reply stores a positive numeric
        // user id and an ifFree of 0.
        assertEquals("1", next.getStringExtra("logintype"));
        List<Map<String, String>> logins = SERVER.posted("userlogin2");
        assertEquals(deviceId, logins.get(logins.size() - 1).get("deviceid"));
        assertTrue(Integer.parseInt(AppPrefs.getUserId(welcome)) > 0);
        assertEquals(0, AppPrefs.getIfFree(welcome));

        // the next launch skips the agreement and logs in at once
        int count = logins.size();
        // With the flag now 1, the panel stays hidden and exactly one more login is posted.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(again.findViewById(R.id.xieyi_rl).isShown());
        assertEquals(ReloginActivity.class.getName(), started(waitForStarted()));
        assertEquals(count + 1, SERVER.posted("userlogin2").size());
    }

    @Test
    public void aLoginReplyWithoutAdSettingsGoesOn() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A hand-built reply passed to appsHandler as message 97, holding only zeros and empty
        // strings after its first cell, must still lead on to ReloginActivity.
        welcome.appsHandler.handleMessage(welcome.appsHandler.obtainMessage(97, new JSONArray("[1001, 0, 0, \"\", \"\", 0]")));
        assertEquals(ReloginActivity.class.getName(), started(waitForStarted()));
    }

    @Test
    public void theAgreementLinksOpenTheirPages() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // xieyi3_tv opens the privacy page and xieyi4_tv opens the user agreement.
        welcome.findViewById(R.id.xieyi3_tv).performClick();
        assertEquals(UserYinsiActivity.class.getName(), started(nextStarted()));
        welcome.findViewById(R.id.xieyi4_tv).performClick();
        assertEquals(ActivityXieyiMyUser.class.getName(), started(nextStarted()));
    }
}
