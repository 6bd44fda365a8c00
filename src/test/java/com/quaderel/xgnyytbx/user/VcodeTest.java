/*
 * Opens the share-code screen for the UserState user, whose book is unpaid. It posts one
 * book_status request for book 127 and leaves the code text empty. Tapping the copy button then
 * shows the used-up toast and closes the screen.
 */
package com.quaderel.xgnyytbx.user;

import android.widget.TextView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.myu.ActivityVcodeMyUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VcodeTest extends AppTestSupport {

    @Test
    public void anUnpaidUserHasNoShareCodeToCopy() {
        UserState.signIn();
        int asked = SERVER.posted("book_status").size();
        ActivityVcodeMyUser vcode = Robolectric.buildActivity(ActivityVcodeMyUser.class).setup().get();
        // bookStatuss becomes non-null only once the status reply is handled, so waiting on it
        // waits for the request to finish.
        assertTrue(waitUntil(() -> vcode.bookStatuss != null));
        assertEquals("127", SERVER.posted("book_status").get(asked).get("book_id"));
        assertTrue(texts(vcode), texts(vcode).contains("免费在另一个手机上使用"));
        assertEquals("", ((TextView) vcode.findViewById(R.id.tv1)).getText().toString());
        assertFalse(vcode.bookStatuss.isActive());

        vcode.findViewById(R.id.bt1).performClick();
        assertEquals("分享次数已用完！", ShadowToast.getTextOfLatestToast());
        assertTrue(vcode.isFinishing());
    }
}
