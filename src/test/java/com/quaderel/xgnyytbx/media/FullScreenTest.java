/*
 * Opens the full-screen player the way a caller does: a bundle with a title, a file path and a
 * start time in milliseconds. It checks that the title is shown, the orientation is landscape, and
 * the video view got the path. Because the host plays no video, it fires the prepared callback by
 * hand and then checks the position and playing state. Tapping the back area must finish the
 * screen.
 */
package com.quaderel.xgnyytbx.media;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.FilmPlayOnActivity;
import com.quaderel.xgnyytbx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen player the song, rhyme, video, phonics and alphabet screens open. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenTest extends AppTestSupport {

    @Test
    public void playsTheVideoFullScreenFromWhereTheCallerWasAndGoesBack() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Hello Song");
        bundle.putString("url", "/data/cache/126_s1701.mp4");
        // The caller's playback position; the player is expected to resume from here, so it is
        // checked against getCurrentPosition after preparation.
        bundle.putInt("time", 2500);
        Intent intent = new Intent().putExtras(bundle);
        FilmPlayOnActivity player = Robolectric.buildActivity(FilmPlayOnActivity.class, intent).setup().get();

        assertEquals("Hello Song", ((TextView) player.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals("/data/cache/126_s1701.mp4", video.getVideoPath());

        // Only after this callback are the start time and playback checked, since nothing prepares
        // the video by itself on the host.
        MediaSupport.prepared(player.videoView, player.controller);
        assertEquals(2500, player.videoView.getCurrentPosition());
        assertTrue(player.videoView.isPlaying());

        player.findViewById(R.id.left_ll).performClick();
        assertTrue(player.isFinishing());
    }
}
