/*
 * Exercises ReloginActivity in two roles. Reached through the welcome chain after a fresh login,
 * it shows the go button, which leads on to LoginActivity; opened from the user page, it hides
 * that button. Each sign-in button sets appSettings.fontName to a prefix that depends on the role.
 * Failed sign-ins end in toasts or in a dialog.
 */
package com.quaderel.xgnyytbx.start;

import android.app.Dialog;
import android.content.Intent;

import com.quaderel.xgnyytbx.LoginActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.myu.ReloginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import app.base.common.util.AppPrefs;
import base.app.core.WordGroupItem.ApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReloginActivityTest extends StartSupport {

    @Test
    public void aFreshInstallTriesToSignInPolitelyAndGoesOnToLogin() {
        // agreeAndLogIn returns the Intent the welcome screen started, so ReloginActivity gets the
        // extras the real chain passes.
        ReloginActivity relogin = start(ReloginActivity.class, agreeAndLogIn());
        assertTrue(relogin.findViewById(R.id.go_bt).isShown());

        // WeChat is not installed: the QR-code sign-in is asked for, and the stand-in has none
        int asked = SERVER.posted("qrcode").size();
        relogin.findViewById(R.id.wx_bt).performClick();
        // This path sets the UserLogin prefix; the user-page test below expects ReLogin instead.
        assertTrue(BaseMyApplication.appSettings.fontName.startsWith("UserLogin"));
        assertTrue(waitUntil(() -> "暂时无法使用微信登录，请稍后再试。".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(asked + 1, SERVER.posted("qrcode").size());

        relogin.findViewById(R.id.ali_bt).performClick();
        assertTrue(waitUntil(() -> "暂时无法使用支付宝登录，请稍后再试。".equals(ShadowToast.getTextOfLatestToast())));
        // The failed sign-in leaves no user id stored.
        assertEquals("", AppPrefs.getAliUserId(relogin));

        relogin.findViewById(R.id.go_bt).performClick();
        assertTrue(relogin.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void fromTheUserPageAnAccountWithoutPaidRecordsGoesBackToLogin() {
        agreeAndLogIn();
        ReloginActivity relogin = start(ReloginActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReloginActivity.class));
        // Started with a bare Intent, as from the user page, the go button stays hidden.
        assertFalse(relogin.findViewById(R.id.go_bt).isShown());
        relogin.findViewById(R.id.wx_bt).performClick();
        assertTrue(BaseMyApplication.appSettings.fontName.startsWith("ReLogin"));

        // what a finished WeChat authorisation asks for: the account's paid records (none here)
        ApiClient.getInstance(relogin.loginHandler).queryWxPay("code");
        // The reply goes to relogin.loginHandler, so the dialog it raises belongs to this screen.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog records = ShadowDialog.getLatestDialog();
        assertEquals("您没有付费记录，无需重新登录。", ((TextView) records.findViewById(R.id.tvTitle)).getText().toString());
        // Cancelling the no-records dialog finishes ReloginActivity and starts LoginActivity.
        records.findViewById(R.id.btCancel).performClick();
        assertTrue(relogin.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(nextStarted()));
    }
}
