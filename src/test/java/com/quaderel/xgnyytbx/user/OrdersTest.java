/*
 * Checks the order list screen for a signed-in user whose order query comes back empty. Opening it
 * posts exactly one getpays request carrying the user id, shows the empty-orders toast and leaves
 * the list without an adapter.
 */
package com.quaderel.xgnyytbx.user;

import android.widget.ListView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.myu.ActivityOrderMyUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends AppTestSupport {

    @Test
    public void theUserWithoutOrdersSeesTheEmptyList() {
        UserState.signIn();
        // Counting the getpays posts made so far lets the test find its own request by index,
        // whatever was posted before it.
        int asked = SERVER.posted("getpays").size();
        ActivityOrderMyUser orders = Robolectric.buildActivity(ActivityOrderMyUser.class).setup().get();
        assertTrue(waitUntil(() -> "暂无订单记录".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(asked + 1, SERVER.posted("getpays").size());
        assertEquals("1001", SERVER.posted("getpays").get(asked).get("userid"));
        assertTrue(texts(orders), texts(orders).contains("我的订单"));
        assertNull(((ListView) orders.findViewById(R.id.listview)).getAdapter());
    }
}
