/*
 * Walks the rhyme screens for book 126. The home list shows two rhymes: the locked one starts the
 * pay screen, and the open one starts the detail screen, which is then built from that same
 * intent. The detail screen plays a file downloaded into the cache, and its full-screen button
 * passes the title, that file path and the current position to the full-screen player. The second
 * test builds a new detail screen from the same intent with nightMode set to true. That screen's
 * full-screen button passes an http address instead of the cached path.
 */
package com.quaderel.xgnyytbx.media;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.FilmPlayOnActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.tyao.ActivityTongyaoDetail;
import com.quaderel.xgnyytbx.tyao.ActivityTongyaoHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "经典童谣": the book's rhymes, one played, and full screen. */
@RunWith(RobolectricTestRunner.class)
public class RhymeTest extends AppTestSupport {

    @Before
    public void signedIn() {
        BaseMyApplication.appSettings.pageIndex = 1001;
        BaseMyApplication.appSettings.curBookIndex = 126;
        // nightMode starts false here because the second test switches it to true and compares the
        // URL it produces.
        BaseMyApplication.appSettings.nightMode = false;
    }

    @Test
    public void aRhymeIsChosenPlayedAndShownFullScreen() {
        ActivityTongyaoHome home = Robolectric.buildActivity(ActivityTongyaoHome.class).setup().get();
        ListView list = home.findViewById(R.id.listview);
        assertTrue(waitUntil(() -> list.getChildCount() == 2));
        // The two titles appear next to each other in this order, which checks the list order as
        // well as its contents.
        assertTrue(texts(home).contains("Twinkle Twinkle Little Star\nRow Row Row Your Boat"));

        // Rows are found by their title text, not by position, so the test does not depend on
        // where each title sits.
        View locked = MediaSupport.row(list, "Row Row Row Your Boat");
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lock_ll).getVisibility());
        locked.performClick();
        assertEquals(DemoPayActivity.class.getName(), nextStarted().getComponent().getClassName());

        MediaSupport.row(list, "Twinkle Twinkle Little Star").performClick();
        Intent intent = nextStarted();
        assertEquals(ActivityTongyaoDetail.class.getName(), intent.getComponent().getClassName());

        ActivityTongyaoDetail detail = Robolectric.buildActivity(ActivityTongyaoDetail.class, intent).setup().get();
        ShadowVideoView video = shadowOf(detail.videoView);
        assertTrue(waitUntil(() -> video.getVideoPath() != null));
        // The cached file name is the book id 126, an underscore, then the media file name.
        // Wrapping the path in File normalises separators before the comparison.
        assertEquals(new File(BaseMyApplication.cachePath + "126_r18011.mp4").getPath(), video.getVideoPath());
        // A non-empty file shows the video was actually downloaded, not just named.
        assertTrue(new File(video.getVideoPath()).length() > 0);
        assertTrue(texts(detail).contains("Twinkle Twinkle Little Star"));

        MediaSupport.prepared(detail.videoView, detail.controller);
        // The position set here, 1500 ms, must come back as the time extra on the full-screen
        // intent.
        detail.videoView.seekTo(1500);
        detail.findViewById(R.id.qp_bt).performClick();
        Intent full = nextStarted();
        assertEquals(FilmPlayOnActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("Twinkle Twinkle Little Star", full.getStringExtra("title"));
        assertEquals(video.getVideoPath(), full.getStringExtra("url"));
        assertEquals(1500, full.getIntExtra("time", -1));
    }

    @Test
    public void anOldUsersFullScreenStreamsTheCachedRhymeFromTheMediaServer() {
        ActivityTongyaoHome home = Robolectric.buildActivity(ActivityTongyaoHome.class).setup().get();
        ListView list = home.findViewById(R.id.listview);
        assertTrue(waitUntil(() -> list.getChildCount() == 2));
        MediaSupport.row(list, "Twinkle Twinkle Little Star").performClick();
        Intent intent = nextStarted();
        ActivityTongyaoDetail detail = Robolectric.buildActivity(ActivityTongyaoDetail.class, intent).setup().get();
        // The first detail screen is awaited until it has a video path, so the rhyme is in the
        // cache before the second screen is built.
        assertTrue(waitUntil(() -> shadowOf(detail.videoView).getVideoPath() != null));

        BaseMyApplication.appSettings.nightMode = true;
        // A fresh screen built from the same intent picks up the changed setting.
        ActivityTongyaoDetail old = Robolectric.buildActivity(ActivityTongyaoDetail.class, intent).setup().get();
        old.findViewById(R.id.qp_bt).performClick();
        // The address ends in the same media file name as the cache file, without the 126_ prefix.
        assertEquals("http://media.example/upload/diandu/mp4/r18011.mp4", nextStarted().getStringExtra("url"));
    }
}
