/*
 * Opens the user agreement page and the privacy page directly, waits for each page's text to load
 * into tvView, and checks that the server was asked for each document in that order.
 */
package com.quaderel.xgnyytbx.start;

import android.content.Intent;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.myu.ActivityXieyiMyUser;
import com.quaderel.xgnyytbx.myu.UserYinsiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AgreementPagesTest extends StartSupport {

    @Test
    public void theAgreementAndThePrivacyPagesShowTheirTexts() {
        ActivityXieyiMyUser xieyi = start(ActivityXieyiMyUser.class, new Intent(RuntimeEnvironment.getApplication(), ActivityXieyiMyUser.class));
        assertEquals("用户服务协议", text(xieyi, R.id.title_tv));
        assertTrue(waitUntil(() -> text(xieyi, R.id.tvView).contains("欢迎使用本软件")));

        UserYinsiActivity yinsi = start(UserYinsiActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserYinsiActivity.class));
        assertEquals("用户隐私政策", text(yinsi, R.id.title_tv));
        assertTrue(waitUntil(() -> text(yinsi, R.id.tvView).contains("不会向第三方出售您的个人信息")));

        // The two latest gethtml posts belong to these pages, agreement first, so the filename
        // parameters are read from the end of the list, since other requests may come before them.
        List<Map<String, String>> asked = SERVER.posted("gethtml");
        assertEquals("license", asked.get(asked.size() - 2).get("filename"));
        assertEquals("privacy", asked.get(asked.size() - 1).get("filename"));

        // left_ll works as the back button and finishes the page.
        yinsi.findViewById(R.id.left_ll).performClick();
        assertTrue(yinsi.isFinishing());
    }
}
