/*
 * Checks the way into a unit's test. The home screen's "同步测验" tile starts the unit grid. The grid
 * loads three units, and only the first is unlocked: a locked unit starts the pay screen, and the
 * first starts the test screen once its exercises are loaded. Each test signs in through
 * ExerciseSupport first. The second test switches nightMode on and checks that the tapped unit's
 * id is what the quiz request sends. Server requests are read through SERVER.posted, which gives
 * the posts of one name in order.
 */
package com.quaderel.xgnyytbx.exs;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quaderel.xgnyytbx.ActivityMain;
import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.common.AppData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** "同步测验": the book's test units from the home tile; the first unit opens its test, the others are locked. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseUnitTest extends AppTestSupport {

    @Before
    public void signedInWithBook() {
        ExerciseSupport.signIn();
    }

    @Test
    public void tileListsTheUnitsAndTheFirstUnitOpensItsTest() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        GridView tiles = main.findViewById(R.id.gridView);
        View tile = null;
        // The loop keeps the last tile whose label matches, so if no tile matches, tile stays null
        // and the assertNotNull below fails.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (((TextView) tiles.getChildAt(i).findViewById(R.id.tv)).getText().toString().equals("同步测验")) {
                tile = tiles.getChildAt(i);
            }
        }
        assertNotNull(tile);
        tile.performClick();
        Intent started = waitForStarted();
        assertEquals(ExerciseUnitActivity.class.getName(), started.getComponent().getClassName());

        ExerciseUnitActivity units = Robolectric.buildActivity(ExerciseUnitActivity.class, started).setup().get();
        GridView grid = units.findViewById(R.id.gridView);
        // The rows arrive after setup returns, so the test waits for exactly three of them before
        // reading texts.
        assertTrue(waitUntil(() -> grid.getChildCount() == 3));
        String shown = texts(units);
        assertTrue(shown, shown.contains("同步测验") && shown.contains("Unit1") && shown.contains("Animals")
                && shown.contains("Food"));
        // lock_ll is gone on the first unit and shown on the second; the two clicks below check
        // that the lock shown matches what a tap does.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.lock_ll).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.lock_ll).getVisibility());

        grid.getChildAt(1).performClick();
        assertEquals(DemoPayActivity.class.getName(), nextStarted().getComponent().getClassName());

        grid.getChildAt(0).performClick();
        assertEquals(ActivityExercise.class.getName(), waitForStarted().getComponent().getClassName());
        // the unit's id from its row is what the test, its submit and its history use
        assertEquals("1271", AppData.pageConfig.getId());
        assertEquals("Unit1 Animals", AppData.pageConfig.getTitle());
        assertEquals(11, AppData.readerTabs.size());
        // The last exerlist post is the one this tap sent, so its unitid must equal the unit id
        // the test screen received.
        assertEquals("1271", SERVER.posted("exerlist").get(SERVER.posted("exerlist").size() - 1).get("unitid"));
    }

    @Test
    public void theOldUserModeOpensTheTestOfTheTappedUnit() {
        // signIn sets nightMode back to false before every test, so this switch holds only for
        // this test.
        BaseMyApplication.appSettings.nightMode = true;
        ExerciseUnitActivity units = Robolectric.buildActivity(ExerciseUnitActivity.class).setup().get();
        GridView grid = units.findViewById(R.id.gridView);
        assertTrue(waitUntil(() -> grid.getChildCount() == 3));
        grid.getChildAt(0).performClick();
        assertEquals(ActivityExercise.class.getName(), waitForStarted().getComponent().getClassName());
        assertEquals("1271", SERVER.posted("get_quiz_items").get(SERVER.posted("get_quiz_items").size() - 1).get("unit_id"));
    }
}
