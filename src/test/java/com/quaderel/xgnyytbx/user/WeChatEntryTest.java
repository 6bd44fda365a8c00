/*
 * Tests how the WeChat callback activities react to each response kind. WXEntryActivity checks an
 * auth reply's state against fontName on the shared AppSettings. A matching ReLogin state posts
 * findpay and a matching UserLogin state posts access_token; a mismatched state or a share result
 * only shows a toast and finishes. WXPayEntryActivity checks a successful pay report with the
 * server and returns to login, and it finishes when the user cancels.
 */
package com.quaderel.xgnyytbx.user;

import android.content.Intent;
import android.os.Message;
import android.widget.ListView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.LoginActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.wxapi.WXEntryActivity;
import com.quaderel.xgnyytbx.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.base.common.util.AppPrefs;
import app.main.core.UserHelper.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeChatEntryTest extends AppTestSupport {

    private AppSettings user;

    @Before
    public void signIn() {
        user = UserState.signIn();
    }

    /**
     * Builds a successful auth reply with a fixed code, so the tests can find "code1" in the
     * posted requests.
     */
    private static SendAuth.Resp auth(String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code1";
        resp.state = state;
        return resp;
    }

    /**
     * Waits for the next started intent and matches its component class name; false when nothing
     * was started.
     */
    private static boolean opened(Class<?> screen) {
        Intent next = waitForStarted();
        return next != null && screen.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void reLoginWithoutPaidRecordsGoesOnAsGuest() {
        // The state kept in fontName must equal the reply's state for the login to go on.
        user.fontName = "ReLogin1234";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        int asked = SERVER.posted("findpay").size();
        entry.onResp(auth("ReLogin1234"));
        assertTrue(opened(LoginActivity.class));
        assertEquals("登录成功。您还没有付费，将以访客（Guest）身份使用App。", ShadowToast.getTextOfLatestToast());
        assertEquals("code1", SERVER.posted("findpay").get(asked).get("code"));
        assertEquals("0", AppPrefs.getBookStatus(entry));
    }

    @Test
    public void paidRecordsFromTheServerAreListedToPickFrom() throws Exception {
        user.fontName = "ReLogin1234";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // Calls the handler directly with message 122 and a one-record array instead of a server
        // reply, so only the building of the record dialog is exercised.
        Message reply = entry.loginHandler.obtainMessage(122, new JSONArray()
                .put(new JSONArray("[7, 1002, 127, \"新概念英语青少版 1A\", \"1A\", \"2024-09-01 10:00:00\", \"\", 3]")));
        entry.loginHandler.handleMessage(reply);
        ListView records = ShadowDialog.getLatestDialog().findViewById(R.id.lvPayBook);
        assertEquals(2, records.getAdapter().getCount()); // the header and one record
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void userLoginAsksForTheTokenAndAnErrorReplyEndsHere() {
        user.fontName = "UserLogin99";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(auth("UserLogin99"));
        assertTrue(waitUntil(entry::isFinishing));
        // Takes the last access_token post, since earlier posts may already sit in the log.
        assertEquals("code1", SERVER.posted("access_token").get(SERVER.posted("access_token").size() - 1).get("code"));
        assertEquals("微信认证失败！", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void aForeignStateOrAShareEndHere() {
        user.fontName = "ReLogin1234";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // This state shares the ReLogin prefix but differs in its digits, which is enough for it
        // to be rejected.
        entry.onResp(auth("ReLogin0000"));
        assertEquals("微信验证失败。", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        // A share reply succeeds while fontName still holds the login state, so share handling
        // does not depend on that value.
        WXEntryActivity share = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        share.onResp(shared);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void aWechatPayReportIsCheckedWithTheServerWhichSaysUnpaid() {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(paid);
        assertTrue(waitUntil(() -> "支付出现问题，请稍后再试。".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(opened(LoginActivity.class));
        assertEquals("0", AppPrefs.getBookStatus(entry));

        // A user-cancelled pay report only finishes the activity.
        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.onResp(resp);
        assertTrue(cancelled.isFinishing());
    }
}
