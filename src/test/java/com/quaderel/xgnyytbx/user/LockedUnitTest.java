package com.quaderel.xgnyytbx.user;

import android.content.Intent;
import android.widget.GridView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.gm.ActivityGameUnitList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.base.common.util.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LockedUnitTest extends AppTestSupport {

    private static Intent tapUnit(ActivityGameUnitList units, int position) {
        GridView grid = units.findViewById(R.id.gridView);
        grid.getAdapter().getView(position, null, grid).performClick();
        return nextStarted();
    }

    @Test
    public void aLockedUnitLeadsToTheBuyScreenWhichNeverActivatesTheBook() {
        UserState.signIn();
        ActivityGameUnitList units = Robolectric.buildActivity(ActivityGameUnitList.class).setup().get();
        GridView grid = units.findViewById(R.id.gridView);
        assertTrue(waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1));

        Intent buy = tapUnit(units, 1);
        assertEquals(DemoPayActivity.class.getName(), buy.getComponent().getClassName());

        DemoPayActivity pay = Robolectric.buildActivity(DemoPayActivity.class, buy).setup().get();
        assertTrue(waitUntil(() -> texts(pay).contains("￥28.90")));
        pay.finish();

        assertEquals("0", AppPrefs.getBookStatus(units));
        assertEquals(DemoPayActivity.class.getName(), tapUnit(units, 1).getComponent().getClassName());
        assertTrue(tapUnit(units, 0).getComponent().getClassName().endsWith("gm.ActivityGameLian"));
    }
}
