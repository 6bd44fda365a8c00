/*
 * Covers the QR payment screen for the user and book that UserState stores. Setup waits until both
 * code images hold 300-pixel-wide bitmaps. The tests then check the posted sale price, reuse of
 * the kept codes when the screen opens again, and that both payment checks report unpaid without
 * activating the book or starting a screen.
 */
package com.quaderel.xgnyytbx.user;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.PayByQrcodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.base.common.util.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayByQrcodeTest extends AppTestSupport {

    private PayByQrcodeActivity qr;

    /**
     * True only when the image view holds a BitmapDrawable exactly 300 pixels wide; any other
     * drawable or width counts as not shown yet.
     */
    private static boolean shows(PayByQrcodeActivity activity, int id) {
        ImageView view = activity.findViewById(id);
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 300;
    }

    @Before
    public void openQrScreen() {
        UserState.signIn();
        qr = Robolectric.buildActivity(PayByQrcodeActivity.class).setup().get();
        assertTrue(waitUntil(() -> shows(qr, R.id.iv) && shows(qr, R.id.iv2)));
    }

    @Test
    public void showsTheWechatAndAlipayCodesForThisUserAndBook() {
        // The setup's request is the last one posted, hence asked - 1; its saleprice matches the
        // 2890 sale price UserState stored on the book.
        int asked = SERVER.posted("getpaycode").size();
        assertEquals("2890", SERVER.posted("getpaycode").get(asked - 1).get("saleprice"));
        // opened again within 90 minutes, the same user and book see the kept codes without asking again
        PayByQrcodeActivity again = Robolectric.buildActivity(PayByQrcodeActivity.class).setup().get();
        assertTrue(shows(again, R.id.iv) && shows(again, R.id.iv2));
        // An unchanged count proves the second screen sent no new getpaycode request.
        assertEquals(asked, SERVER.posted("getpaycode").size());
    }

    @Test
    public void bothChecksReportUnpaidAndNothingIsActivated() {
        qr.findViewById(R.id.bt1).performClick();
        assertTrue(waitUntil(() -> "支付未成功，请稍后再试。".equals(ShadowToast.getTextOfLatestToast())));
        // Both buttons end with the same toast text, so resetting first makes the second wait see
        // bt2's own toast rather than bt1's.
        ShadowToast.reset();
        qr.findViewById(R.id.bt2).performClick();
        assertTrue(waitUntil(() -> "支付未成功，请稍后再试。".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("0", AppPrefs.getBookStatus(qr));
        assertNull(nextStarted());
    }
}
