/*
 * Tests the buy screen for a book never bought: its prices and texts, the scan-to-pay button, and
 * two app-payment buttons. Each payment attempt ends without a purchase, so the stored book status
 * stays "0". Every test starts from a signed-in user and a screen whose price has already shown.
 */
package com.quaderel.xgnyytbx.user;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.alp.PayByQrcodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.base.common.util.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DemoPayTest extends AppTestSupport {

    private DemoPayActivity pay;

    @Before
    public void openBuyScreen() {
        UserState.signIn();
        pay = Robolectric.buildActivity(DemoPayActivity.class).setup().get();
        // the price shows once the book detail (106) has arrived and the buttons are wired
        assertTrue(waitUntil(() -> texts(pay).contains("￥28.90")));
    }

    @Test
    public void showsThePriceAndTextOfTheBookNeverBoughtAndOpensScanToPay() {
        // Passing the whole screen text as the assertion message shows it when a check fails.
        String screen = texts(pay);
        assertTrue(screen, screen.contains("APP激活"));
        assertTrue(screen, screen.contains("定价：￥68.00"));
        assertTrue(screen, screen.contains("￥28.90"));
        assertTrue(screen, screen.contains("第一单元为试用单元。"));
        assertTrue(screen, screen.contains("青少版 1A 包括单词、课文、视频、歌曲和同步测验。"));
        assertEquals("0", AppPrefs.getBookStatus(pay));

        pay.findViewById(R.id.bt6).performClick();
        assertEquals(PayByQrcodeActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void alipayIsCancelledAndTheBookStaysLocked() {
        // Counting alireqpay posts shows that one order request is made before the payment ends as
        // cancelled.
        int orders = SERVER.posted("alireqpay").size();
        pay.findViewById(R.id.bt1).performClick();
        assertTrue(waitUntil(() -> "您取消了支付".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(orders + 1, SERVER.posted("alireqpay").size());
        assertEquals("0", AppPrefs.getBookStatus(pay));
    }

    @Test
    public void wechatPayEndsInNotInstalled() {
        // With no WeChat app present, bt4 ends in the not-installed toast and leaves the status
        // unchanged.
        pay.findViewById(R.id.bt4).performClick();
        assertTrue(waitUntil(() -> "您尚未安装微信，请安装微信后再试。".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("0", AppPrefs.getBookStatus(pay));
    }
}
