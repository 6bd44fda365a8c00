/*
 * Exercises the user center page, opened for the UserState user. Rows are found in the list
 * adapter by their label text, and each click is checked through the next started intent, the
 * latest dialog, or whether the page finishes. Tests cover row navigation, rows hidden for free
 * users or when a switch is set to "off", and the signed update link. They also cover the share
 * hand-off to WeChat, the served contact text, and logout and account removal behind confirmation
 * dialogs.
 */
package com.quaderel.xgnyytbx.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.myu.ActivityCenterMyUser;
import com.quaderel.xgnyytbx.myu.ContactUsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.base.common.util.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends AppTestSupport {

    private ActivityCenterMyUser page;

    @Before
    public void openUserPage() {
        UserState.signIn();
        page = Robolectric.buildActivity(ActivityCenterMyUser.class).setup().get();
    }

    /**
     * Idling the main looper first lets a dialog posted by the click be shown before the latest
     * dialog is taken; the cast expects an AlertDialog.
     */
    private static AlertDialog confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Builds each row afresh from the adapter, without a recycled view, and returns the first one
     * whose tv text equals label; an AssertionError fails the test when no row matches.
     */
    private View row(String label) {
        ListView list = page.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (label.equals(((TextView) row.findViewById(R.id.tv)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Collects every row's tv text in adapter order, so a test can check which rows exist.
     */
    private List<String> labels() {
        ListView list = page.findViewById(R.id.listview);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv)).getText().toString());
        }
        return labels;
    }

    @Test
    public void rowsOpenTheirScreensByClassName() {
        assertTrue(texts(page), texts(page).contains("C1001-B127"));
        row("联系我们").performClick();
        assertEquals(ContactUsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void freeUsersAndTheBookSwitchHideTheirRows() {
        // Both preferences are written and then the page is rebuilt, so its rows reflect the new
        // values; the page from openUserPage is replaced.
        AppPrefs.setIfFree(page, 1);
        AppPrefs.setAppKg(page, "off");
        page = Robolectric.buildActivity(ActivityCenterMyUser.class).setup().get();
        List<String> labels = labels();
        assertFalse(labels.toString(), labels.contains("APP激活") || labels.contains("我的订单")
                || labels.contains("重新登录") || labels.contains("更换课本"));
        assertTrue(labels.toString(), labels.contains("联系我们") && labels.contains("推荐给朋友"));
    }

    @Test
    public void updateOpensTheSignedDownloadUrl() {
        row("下载更新").performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String url = view.getData().toString();
        // Only the prefix and the presence of userid and signal are checked, so the signal value
        // itself may change.
        assertTrue(url, url.startsWith("https://portal.example/v3/Ufiles/downloadmax?"));
        assertTrue(url, url.contains("userid=1001") && url.contains("&signal="));
    }

    @Test
    public void recommendHandsTheShareToWechatWhichIsNotInstalled() {
        // Clearing fontName first makes the later startsWith check prove that this click set it.
        BaseMyApplication.appSettings.fontName = null;
        row("推荐给朋友").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the share request is made (its state kept for WXEntryActivity); without WeChat nothing opens
        assertTrue(String.valueOf(BaseMyApplication.appSettings.fontName), BaseMyApplication.appSettings.fontName.startsWith("Share"));
        assertNull(nextStarted());
        assertFalse(page.isFinishing());
    }

    @Test
    public void contactUsShowsTheServedContactText() {
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertTrue(waitUntil(() -> texts(contact).contains("联系我们\n客服支持QQ:12345678")));
    }

    @Test
    public void logoutAsksThenClosesEveryScreen() {
        // The first round cancels through the negative button and the page stays open; the second
        // round confirms.
        page.findViewById(R.id.logout_bt).performClick();
        AlertDialog confirm = confirm();
        assertEquals("取消", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(page.isFinishing());

        page.findViewById(R.id.logout_bt).performClick();
        confirm = confirm();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(page.isFinishing());
        // A confirmed logout finishes the page but leaves the stored user id at 1001.
        assertEquals("1001", AppPrefs.getUserId(page));
    }

    @Test
    public void accountRemovalClearsTheUserThenLogsOut() {
        page.findViewById(R.id.useroff_bt).performClick();
        AlertDialog confirm = confirm();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("", AppPrefs.getBook(page));
        // Right after confirming, the stored book is already empty while the page is still open;
        // it finishes only later, which waitUntil waits for.
        assertFalse(page.isFinishing());
        assertTrue(waitUntil(page::isFinishing));
    }
}
