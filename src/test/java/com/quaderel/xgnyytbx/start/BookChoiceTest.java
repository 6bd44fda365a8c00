/*
 * Walks the book choice: a list of book types, a grid of books for the chosen type, and the way
 * back through LoginActivity to ActivityMain with the picked book stored. Two tests feed handler
 * messages by hand, one with hand-built book rows and one with an empty type list, to control
 * exactly what the screens receive. Flows that need a logged-in device begin with agreeAndLogIn.
 */
package com.quaderel.xgnyytbx.start;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quaderel.xgnyytbx.ActivityMain;
import com.quaderel.xgnyytbx.LoginActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.bk.BookActivity;
import com.quaderel.xgnyytbx.bk.BookDetailActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.base.common.util.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookChoiceTest extends StartSupport {

    /**
     * Logs in, opens BookActivity and waits until its list holds exactly two types. The null check
     * comes first because the adapter can still be missing while the types load.
     */
    private static BookActivity bookTypes() {
        agreeAndLogIn();
        BookActivity types = start(BookActivity.class, new Intent(RuntimeEnvironment.getApplication(), BookActivity.class));
        assertTrue(waitUntil(() -> types.listview.getAdapter() != null && types.listview.getAdapter().getCount() == 2));
        return types;
    }

    @Test
    public void pickATypeThenABookAndMainOpensWithIt() {
        BookActivity types = bookTypes();
        // Position 1, the second type, is the one tapped; its gradetype extra names the type that
        // the detail screen then lists and uses as its title.
        View row = types.listview.getAdapter().getView(1, null, types.listview);
        assertEquals("小学", ((TextView) row.findViewById(R.id.tv)).getText().toString());
        row.performClick();
        Intent detailIntent = nextStarted();
        assertEquals("小学", detailIntent.getStringExtra("gradetype"));

        BookDetailActivity detail = start(BookDetailActivity.class, detailIntent);
        assertEquals("小学", text(detail, R.id.title_tv));
        assertTrue(waitUntil(() -> detail.gridView.getAdapter() != null && detail.gridView.getAdapter().getCount() == 1));
        View cell = detail.gridView.getAdapter().getView(0, null, detail.gridView);
        assertEquals("青少版", ((TextView) cell.findViewById(R.id.tv)).getText().toString());
        // Tapping a book stores its id both in AppPrefs as text and in appSettings.curBookIndex as
        // an int, finishes the detail screen and starts LoginActivity.
        cell.performClick();
        assertEquals("127", AppPrefs.getBookId(detail));
        assertEquals(127, BaseMyApplication.appSettings.curBookIndex);
        assertTrue(detail.isFinishing());

        Intent loginIntent = nextStarted();
        assertEquals(LoginActivity.class.getName(), started(loginIntent));
        start(LoginActivity.class, loginIntent);
        // LoginActivity opens ActivityMain by itself, so the main title shows the book just
        // picked.
        ActivityMain main = start(ActivityMain.class, waitForStarted());
        assertEquals("新概念英语青少版 1A", text(main, R.id.title_tv));
    }

    @Test
    public void aBookWithoutAListNameShowsNoTitleInAReusedCell() throws Exception {
        // Opened with the extra only; the rows are then delivered by hand as message 105, and the
        // sixth cell of each row is the name shown in tv, empty for the second book.
        BookDetailActivity detail = start(BookDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("gradetype", "小学"));
        detail.booksHandler.handleMessage(detail.booksHandler.obtainMessage(105, new JSONArray(
                "[[127, \"新概念英语\", \"1A\", \"a.jpg\", \"\", \"青少版\"], [128, \"新概念英语\", \"1B\", \"b.jpg\", \"\", \"\"]]")));
        View cell = detail.gridView.getAdapter().getView(0, null, detail.gridView);
        // Passing the first cell back as convertView for position 1 reuses it, and the empty tv
        // shows the earlier label is overwritten rather than kept.
        cell = detail.gridView.getAdapter().getView(1, cell, detail.gridView);
        assertEquals("", ((TextView) cell.findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void anEmptyTypeListShowsNoData() {
        BookActivity types = bookTypes();
        // An empty array sent as message 104 replaces the two types, and idling the main looper
        // runs the handler before the checks.
        types.typesHandler.obtainMessage(104, new JSONArray()).sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals(0, types.listview.getAdapter().getCount());
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
    }
}
