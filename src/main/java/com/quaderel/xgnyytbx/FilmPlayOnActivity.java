/*
 * Plays a video full screen in landscape. Orientation is requested before super.onCreate, which
 * then runs the hooks: initImmersionBar hides the system bars and initData reads the extras,
 * attaches a MediaController and starts loading the path. Playback begins only in the prepared
 * callback, which seeks to the passed position first.
 */
package com.quaderel.xgnyytbx;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 全屏播放: plays the "url" extra (a file path or a URL) full screen in landscape from the "time"
 * extra (ms), with the "title" extra above it. Back returns to the calling screen.
 */
@ContentView(R.layout.film_play_on_activity)
public class FilmPlayOnActivity extends BaseActivity {

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.video_view)
    public VideoView videoView;

    public MediaController controller;
    /**
     * Start position in milliseconds, taken from the "time" extra.
     */
    private int time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so the view is built for landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initImmersionBar() {
        // Hides both the status bar and the navigation bar.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        title_tv.setText(bundle.getString("title"));
        // getInt gives 0 when "time" is absent, so playback then starts at the beginning.
        time = bundle.getInt("time");
        controller = new MediaController(this);
        // Anchors the controls to the video so they appear over it.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoPath(bundle.getString("url"));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Continues from where the calling screen paused.
                videoView.seekTo(time);
                videoView.start();
                // Shows the controls at once so the user sees that playback is under way.
                controller.show();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Brings the controls back at the end so the user can replay or seek.
                controller.show();
            }
        });
    }

    @Override
    public void setListener() {
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
