/*
 * Drives the settings screen's two toggle rows. Each tap on ll1 or ll2 flips a stored "0"/"1"
 * preference and swaps the matching icon between radio2 and radio. A freshly built screen reads
 * the stored values back.
 */
package com.quaderel.xgnyytbx.user;

import android.widget.ImageView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.st.ActivitySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.base.common.util.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    /**
     * Reads the resource id the ImageView's drawable was created from, through Robolectric's
     * shadow, so icons compare as plain ints.
     */
    private static int icon(ActivitySettings activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bothTogglesFlipAndPersist() {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // Both toggles start on radio2; after one tap each, both preferences read "1" and the icon
        // becomes radio.
        assertEquals(R.mipmap.radio2, icon(settings, R.id.iv1));
        assertEquals(R.mipmap.radio2, icon(settings, R.id.iv2));

        settings.findViewById(R.id.ll1).performClick();
        settings.findViewById(R.id.ll2).performClick();
        assertEquals("1", AppPrefs.getAppShowQus(settings));
        assertEquals("1", AppPrefs.getAppShengyin(settings));
        assertEquals(R.mipmap.radio, icon(settings, R.id.iv1));

        // a new visit shows the stored state; a second tap turns the sound back on
        ActivitySettings again = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        assertEquals(R.mipmap.radio, icon(again, R.id.iv1));
        assertEquals(R.mipmap.radio, icon(again, R.id.iv2));
        // Only the ll2 row is tapped again, so the sound value goes back to "0" while ll1's value
        // stays "1".
        again.findViewById(R.id.ll2).performClick();
        assertEquals("0", AppPrefs.getAppShengyin(again));
        assertEquals("1", AppPrefs.getAppShowQus(again));
        assertEquals(R.mipmap.radio2, icon(again, R.id.iv2));
    }
}
