/*
 * Plays a list of word entries one after another, showing each entry's three text fields and image
 * and playing its audio clip on a single MediaPlayer. onCreate parses the list, shows the first
 * entry, starts its audio and attaches a completion listener. After a delay, that listener repeats
 * the entry, moves to the next one through play, or stops at the end. play, the button handlers
 * and the callbacks share play_index, now_read_times and if_playing, and the prepared and
 * completion callbacks check if_playing before starting or advancing. Images and audio come from a
 * fixed remote location when myuser.nightMode is set. Otherwise they come from a local file named
 * by curBookIndex and the file name, or through the application's proxy when that file is absent.
 */
package com.quaderel.xgnyytbx.wd;

import app.base.common.util.AppPrefs;
import app.data.common.AppData;
import common.app.core.util.ToastUtil;
import app.core.data.model.WordEntry;
import com.gyf.immersionbar.ImmersionBar;
import common.data.json.JsonUtil;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.cjc.ActivityWordRdSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * onCreate uses the injected views right after super.onCreate, so they must already be bound by
 * then.
 */
@ContentView(R.layout.word_order_play_activity)
public class ActivityWordOPlay extends BaseActivity {

    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.right_ll)
    public LinearLayout right_ll;
    @ViewInject(R.id.right_tv)
    public TextView right_tv;
    /**
     * Play/pause button whose label also serves as state: the click handler compares it with the
     * finished label to choose between restarting from the first entry and toggling pause.
     */
    @ViewInject(R.id.bt1)
    public Button bt1;

    @ViewInject(R.id.bt2)
    public Button bt2;

    @ViewInject(R.id.bt3)
    public Button bt3;

    /**
     * Shows the position as a one-based "n/total", e.g. "2/10" while play_index is 1.
     */
    @ViewInject(R.id.index_tv)
    public TextView index_tv;

    @ViewInject(R.id.iv_ll)
    public LinearLayout iv_ll;

    @ViewInject(R.id.iv)
    public ImageView iv;

    @ViewInject(R.id.tv1)
    public TextView tv1;

    @ViewInject(R.id.tv2)
    public TextView tv2;

    @ViewInject(R.id.tv3)
    public TextView tv3;

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;


    /**
     * Zero-based index into wordArrayList of the entry being shown; the completion handler
     * advances it and the replay branch of bt1 sets it back to 0.
     */
    private int play_index=0;
    /**
     * Each screen has its own player, made in onCreate and released at destroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Starts true so the first clip plays without a tap. Pause, the settings link, onResume while
     * audio plays, the end of the list and onDestroy all clear it. The prepared and completion
     * callbacks return early when it is false, so clearing it lets the current clip finish but
     * stops the next one.
     */
    private boolean if_playing=true;
    /**
     * Parsed once in onCreate; every later read indexes it with play_index.
     */
    public List<WordEntry> wordArrayList;
    public ImageOptions imageOptions;

    /**
     * Milliseconds waited after a clip ends before the next one loads; onResume replaces the
     * default from preferences.
     */
    private int time_jg=2000;
    /**
     * Number of times each entry is played before moving on; with 2, an entry plays, repeats once,
     * then advances.
     */
    private int read_times=2;
    /**
     * Repeats already done for the current entry; it returns to 0 on advancing, on resume and when
     * bt1 restarts paused playback.
     */
    private int now_read_times=0;

    /**
     * Pads the toolbar below the status bar and uses dark status bar icons to suit a light title
     * bar.
     */
    @Override
    public void initImmersionBar() {
        //设置共同沉浸式样式
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title_tv.setText("单词趣背");

        right_tv.setText("跟读设置");
        right_ll.setVisibility(View.VISIBLE);

        // Images get 5dp rounded corners, fit inside the view, and fall back to the launcher icon
        // when loading fails.
        imageOptions = new ImageOptions.Builder().setRadius(DensityUtil.dip2px(5)).setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setFailureDrawableId(R.mipmap.ic_launcher).build();

        String wordArrayString= AppData.emptyString;

        // On null or empty data the screen closes and mediaPlayer stays null, which onResume and
        // onDestroy check for.
        if(wordArrayString==null||wordArrayString.equals("")){
            ToastUtil.show("数据错误！");
            finish();
        }else {

            wordArrayList= JsonUtil.parseList(wordArrayString, WordEntry.class);
            int list_size=wordArrayList.size();

            index_tv.setText("1/"+list_size);

            mediaPlayer=new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置音频流

            // Here tv2 and tv3 are set only when their values are non-null, while play sets all
            // three fields as they are.
            tv1.setText(wordArrayList.get(play_index).getKind());

            if(wordArrayList.get(play_index).getKeyword()!=null){
                tv2.setText(wordArrayList.get(play_index).getKeyword());

            }
            if(wordArrayList.get(play_index).getSortKey()!=null){
                tv3.setText(wordArrayList.get(play_index).getSortKey());

            }

            // The first image is taken from entry 0, which is also play_index at this point.
            String url = "";
            if(myuser.nightMode){
                url = "http://files.example/upload/word/img/"+wordArrayList.get(0).getCategory();
            }
            else{
                String declocalurl = BaseMyApplication.localFilePath+myuser.curBookIndex
                        +"_"+wordArrayList.get(0).getCategory();
                File local_file=new File(declocalurl);
                if(local_file.exists()){
                    url=declocalurl;
                }else{
                    url=BaseMyApplication.getProxy().getProxyUrl(wordArrayList.get(0).path
                            +"&filename="+wordArrayList.get(0).getCategory());
                }
            }
            x.image().bind(iv,url,imageOptions,null);

            if(mediaPlayer!=null){
                if(!mediaPlayer.isPlaying()) {
                    // The hint file is preferred and the url file is used only when the hint is
                    // null or empty. When both are missing the method returns before the
                    // completion listener is attached, so nothing plays or advances.
                    if (wordArrayList.get(play_index).getHint() != null && !wordArrayList.get(play_index).getHint().equals("")) {

                        try {
                            if(wordArrayList.get(play_index).getCatalog()==null) {
                                if(myuser.nightMode){
                                    mediaPlayer.setDataSource("http://files.example/upload/word/mp3/" + wordArrayList.get(play_index).getHint());
                                }else{
                                    // Offline, a downloaded copy is looked up as localFilePath +
                                    // user id + "_" + file name. When it is absent, the proxy gets
                                    // the entry's subCaption with the file name appended as a
                                    // filename parameter.
                                    String declocalurl = BaseMyApplication.localFilePath+myuser.curBookIndex
                                            +"_"+wordArrayList.get(play_index).getHint();
                                    File local_file=new File(declocalurl);
                                    if(local_file.exists()){
                                        mediaPlayer.setDataSource(declocalurl);
                                    }else{
                                        mediaPlayer.setDataSource(BaseMyApplication.getProxy().getProxyUrl(wordArrayList.get(play_index).subCaption
                                                +"&filename="+wordArrayList.get(play_index).getHint()));
                                    }

                                }
                            }else{
                                // entries with a catalog are not handled here and end in an exception
                                wordArrayList.get(play_index).getCatalog().loadHintAudio();
                                throw null;
                            }
                            // prepareAsync returns at once; the prepared listener then starts
                            // playback only if if_playing is still true.
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    if (if_playing == false) {
                                        return;
                                    }
                                    mp.start();
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }else if(wordArrayList.get(play_index).getUrl() != null && !wordArrayList.get(play_index).getUrl().equals("")){
                        try {
                            if(wordArrayList.get(play_index).getCatalog()==null) {
                                if(myuser.nightMode){
                                    mediaPlayer.setDataSource("http://files.example/upload/word/mp3/" + wordArrayList.get(play_index).getUrl());
                                }else{
                                    // Same local lookup as for the hint file, but the proxy
                                    // fallback builds on the entry's header instead of its
                                    // subCaption.
                                    String declocalurl = BaseMyApplication.localFilePath+myuser.curBookIndex
                                            +"_"+wordArrayList.get(play_index).getUrl();
                                    File local_file=new File(declocalurl);
                                    if(local_file.exists()){
                                        mediaPlayer.setDataSource(declocalurl);
                                    }else{
                                        mediaPlayer.setDataSource(BaseMyApplication.getProxy().getProxyUrl(wordArrayList.get(play_index).header
                                                +"&filename="+wordArrayList.get(play_index).getUrl()));
                                    }

                                }
                            }else{
                                // entries with a catalog are not handled here and end in an exception
                                wordArrayList.get(play_index).getCatalog().loadUrlAudio();
                                throw null;
                            }
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    if (if_playing == false) {
                                        return;
                                    }
                                    mp.start();
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else{
                        return;
                    }

                    // This listener is attached only here, and play reuses this same player, so
                    // each later clip ends here too and the list keeps going. With read_times 2
                    // and three entries: entry 0 ends with the count at 0, so it becomes 1 and
                    // entry 0 replays. At its next end the count is 1, so play_index becomes 1 and
                    // the count returns to 0. Entry 2 repeats the same way, and the last-entry
                    // branch then stops with the finished label.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(final MediaPlayer mp) {
                            // The time_jg pause between plays waits on the main looper, so taps
                            // are handled during it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // On the last entry the clip repeats until read_times plays
                                    // are done; then playback stops instead of advancing.
                                    if(play_index>=wordArrayList.size()-1){
                                        // Reached only when play_index is already past the last entry, so
                                        // playback stops without repeating.
                                        if(play_index!=wordArrayList.size()-1){
                                            if_playing=false;
                                            bt1.setText("重放");
                                            return;
                                        }

                                        // Checked after the wait so that a pause pressed during the
                                        // time_jg gap stops the next clip from loading.
                                        if(if_playing==false){
                                            return;
                                        }

                                        // With read_times of 1 or less this test already holds on
                                        // the first end, so each entry plays once.
                                        if(now_read_times>=read_times-1){
                                            if_playing=false;
                                            bt1.setText("重放");
                                            return;
                                        }else {
                                            now_read_times++;
                                        }


                                    }else{
                                        if(if_playing==false){
                                            return;
                                        }

                                        // Advancing happens only after read_times plays of the
                                        // current entry; until then the same entry is loaded
                                        // again.
                                        if(now_read_times>=read_times-1){
                                            play_index++;
                                            now_read_times=0;
                                        }else {
                                            now_read_times++;
                                        }


                                    }


                                    // play reloads the views and the audio source for play_index,
                                    // which may be the same entry for a repeat.
                                    play(mp);
                                }
                            }, time_jg);
                        }
                    });
                }
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // if_playing is cleared so that a pause still waiting between plays does not go on.
        if_playing = false;
        if(mediaPlayer!=null){
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // A released MediaPlayer cannot be used again; the delayed completion runnable checks
            // if_playing before calling play, so clearing the flag above keeps it from reaching
            // this player.
            mediaPlayer.release();
        }
    }

    /**
     * Runs on first start and again on return from the settings screen. A playing clip is paused
     * and if_playing is cleared, so playback resumes only through bt1. The repeat count and gap
     * are reloaded from AppPrefs, and the count for the current entry starts over.
     */
    @Override
    public void onResume(){
        super.onResume();
        if(mediaPlayer!=null){
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                if_playing = false;
            }
        }

        read_times= AppPrefs.getWordRdCs(this);
        time_jg=AppPrefs.getWordRdJg(this);

        now_read_times=0;

    }

    /**
     * Shows the entry at play_index and loads its audio into the given player. It only resets the
     * player, sets the source and calls prepareAsync. Starting the clip and stepping to the next
     * one are left to the prepared and completion listeners attached in onCreate.
     */
    public void play(MediaPlayer mediaPlayer){

        index_tv.setText((play_index+1)+"/"+wordArrayList.size());

        tv1.setText(wordArrayList.get(play_index).getKind());
        tv2.setText(wordArrayList.get(play_index).getKeyword());
        tv3.setText(wordArrayList.get(play_index).getSortKey());

        // The image changes only when the entry has a non-empty category; otherwise the previous
        // entry's image stays.
        if(wordArrayList.get(play_index).getCategory()!=null&&!wordArrayList.get(play_index).getCategory().equals("")){

            if(wordArrayList.get(play_index).getCatalog()!=null){
                // entries with a catalog are not handled here and end in an exception
                wordArrayList.get(play_index).getCatalog().loadImage();
                throw null;
            }else{
                String url="";
                if(myuser.nightMode){
                    url = "http://files.example/upload/word/img/"+wordArrayList.get(play_index).getCategory();
                }else{
                    String declocalurl = BaseMyApplication.localFilePath+myuser.curBookIndex
                            +"_"+wordArrayList.get(play_index).getCategory();
                    File local_file=new File(declocalurl);
                    if(local_file.exists()){
                        url=declocalurl;
                    }else{
                        url=BaseMyApplication.getProxy().getProxyUrl(wordArrayList.get(play_index).path
                                +"&filename="+wordArrayList.get(play_index).getCategory());
                    }
                }
                x.image().bind(iv,url,imageOptions,null);

            }

        }


        // Same preference as in onCreate, hint file first, then url file. When both are missing
        // nothing is loaded and the player is not reset, so if that entry was reached from the
        // completion handler, no new completion follows and the sequence stops there.
        if(wordArrayList.get(play_index).getHint() != null && !wordArrayList.get(play_index).getHint().equals("")) {

            try {
                // reset returns the player to its idle state, which setDataSource requires after
                // an earlier clip was prepared or played.
                mediaPlayer.reset();
                if(wordArrayList.get(play_index).getCatalog()==null) {
                    String data = "";
                    if(myuser.nightMode){
                        data = "http://files.example/upload/word/mp3/" + wordArrayList.get(play_index).getHint();
                    }else{
                        String declocalurl = BaseMyApplication.localFilePath+myuser.curBookIndex
                                +"_"+wordArrayList.get(play_index).getHint();
                        File local_file=new File(declocalurl);
                        if(local_file.exists()){
                            data=declocalurl;
                        }else{
                            data=BaseMyApplication.getProxy().getProxyUrl(wordArrayList.get(play_index).subCaption
                                    +"&filename="+wordArrayList.get(play_index).getHint());
                        }
                    }

                    mediaPlayer.setDataSource(data);
                    mediaPlayer.prepareAsync();
                }else{
                    // entries with a catalog are not handled here and end in an exception
                    wordArrayList.get(play_index).getCatalog().loadHintAudio();
                    throw null;
                }


            } catch (IOException e) {
                e.printStackTrace();
            }

        }else if(wordArrayList.get(play_index).getUrl() != null && !wordArrayList.get(play_index).getUrl().equals("")){
            try {
                mediaPlayer.reset();
                if(wordArrayList.get(play_index).getCatalog()==null) {
                    String data = "";
                    if(myuser.nightMode){
                        data = "http://files.example/upload/word/mp3/" + wordArrayList.get(play_index).getUrl();
                    }else{
                        String declocalurl = BaseMyApplication.localFilePath+myuser.curBookIndex
                                +"_"+wordArrayList.get(play_index).getUrl();
                        File local_file=new File(declocalurl);
                        if(local_file.exists()){
                            data=declocalurl;
                        }else{
                            data=BaseMyApplication.getProxy().getProxyUrl(wordArrayList.get(play_index).header
                                    +"&filename="+wordArrayList.get(play_index).getUrl());
                        }
                    }

                    mediaPlayer.setDataSource(data);
                    mediaPlayer.prepareAsync();
                }else{
                    // entries with a catalog are not handled here and end in an exception
                    wordArrayList.get(play_index).getCatalog().loadUrlAudio();
                    throw null;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void setListener() {
        super.setListener();
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finished label means the run reached its end, so playback restarts from
                // entry 0.
                if(bt1.getText().toString().equals("重放")){

                    play_index=0;
                    play(mediaPlayer);

                    bt1.setText("暂停");
                    if_playing=true;

                }else {
                    if (if_playing == false) {
                        // Resuming calls play, so the current entry starts again from its
                        // beginning. The repeat count is then cleared, so the entry gets its full
                        // read_times plays again.
                        if_playing = true;
                        bt1.setText("暂停");
                        play(mediaPlayer);

                        now_read_times=0;

                    } else {
                        // Only the flag and label change: the current clip plays to its end, and
                        // the callbacks then stop before loading the next one.
                        if_playing = false;
                        bt1.setText("播放");
                    }
                }
            }
        });

        // Pauses at once and opens the settings screen; onResume applies the new repeat count and
        // gap on return.
        right_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if_playing=false;
                bt1.setText("播放");
                mediaPlayer.pause();
                Intent intent=new Intent(ActivityWordOPlay.this,ActivityWordRdSettings.class);
                startActivity(intent);
            }
        });

        // The back area simply closes the screen, and onDestroy then releases the player.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
