/*
 * Plays a unit's word videos and lets the user switch words from a grid. onCreate reads the unit
 * from the intent and asks ApiClient for its words, with wordsHandler receiving the result. The
 * handler either takes a ready Word list or builds Words from rows of a JSON array, then fills the
 * grid and calls init(0). init is the single place that changes the selection. It checks the lock,
 * works out the video path, marks one word enabled, restarts the VideoView and refreshes the grid.
 * The words list, now_index, videourl and title are shared between the handler, init, onResume and
 * the full-screen button. init depends on words and gridImgAdapter, and it is reached only after
 * the handler has set both.
 */
package com.quaderel.xgnyytbx.dupin;

import base.app.core.WordGroupItem.ApiClient;
import common.app.core.util.ToastUtil;
import com.quaderel.xgnyytbx.ety.Word;
import common.app.core.adapter.BaseListAdapter;
import app.base.common.util.AppPrefs;
import com.gyf.immersionbar.ImmersionBar;
import common.data.json.JsonUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.FilmPlayOnActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.bk.Book;
import com.quaderel.xgnyytbx.vw.MyGridView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.pindu_main_activity)
public class ActivityMainPd extends BaseActivity {

    @ViewInject(R.id.video_view)
    private VideoView videoView;
    /**
     * Created only when a unit_id is present; on completion it is shown again so the user can
     * replay.
     */
    private MediaController controller;

    /**
     * Path or URL of the current word's video, set by init and passed on to the full-screen
     * player.
     */
    private String videourl;

    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    /**
     * Heading of the current word, sent as the full-screen player's title.
     */
    private String title;

    @ViewInject(R.id.tt_tv)
    private TextView tt_tv;
    @ViewInject(R.id.qp_bt)
    private Button qp_bt;

    @ViewInject(R.id.gridView)
    private MyGridView gridView;
    private WordGridAdapter gridImgAdapter;
    /**
     * Null until wordsHandler receives a result; index positions match grid positions.
     */
    private  ArrayList<Word> words;

    private String name="",unit_id="";
    private Book book;

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;


    /**
     * -1 means no word has been selected yet, and onResume then leaves the video alone.
     */
    private int now_index=-1;

    @Override
    public void initImmersionBar() {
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
        Intent bIntent = this.getIntent();
        name = bIntent.getStringExtra("name");
        if(name!=null && name.length()>0)
            title_tv.setText(name);
        unit_id = bIntent.getStringExtra("unit_id");

        // With no unit_id, a toast is shown and finish() is called. finish() does not return from
        // onCreate, so the book parse and the layout post below still run.
        if(unit_id!=null && unit_id.length()>0){
            title_tv.setText(name);

            // The myuser.nightMode flag picks which ApiClient loader fetches the words; either way
            // the result is posted to wordsHandler.
            if(myuser.nightMode){
                ApiClient.getInstance(wordsHandler).loadUnitWords(AppPrefs.getUserId(this), unit_id);
            }
            else{
                ApiClient.getInstance(wordsHandler).loadWordList(unit_id, 0);
            }


            controller=new MediaController(this);
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    controller.show();
                }
            });
        }else{
            ToastUtil.show("结果异常");
            this.finish();
        }

        // The adapter and init read the book's active flag, so it must be parsed before words
        // arrive and rows are bound.
        book = JsonUtil.fromJson(AppPrefs.getBook(this), Book.class);

        // Posted so it runs after layout, once layout params exist. The height is a quarter of the
        // screen height, for example 1920 / 4 = 480 pixels.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                int height = BaseMyApplication.getInstance().screenHeight/4;
                android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                lp.height = height;
                videoView.setLayoutParams(lp);
            }
        });

    }



    /**
     * Bound to the main looper, so the grid and video are updated on the UI thread whichever
     * thread the loader posts from.
     */
    public Handler wordsHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            if(msg == null) {
                return;
            }
            switch (msg.what) {
                // Code 4 carries a ready list of Word. The first word is enabled so it is
                // highlighted when the grid first draws.
                case 4:
                    words = (ArrayList<Word>) msg.obj;
                    if (words != null && words.size() > 0) {
                        words.get(0).setEnabled(true);

                        gridImgAdapter=new WordGridAdapter(ActivityMainPd.this,words);
                        gridView.setAdapter(gridImgAdapter);

                        init(0);

                    }
                    break;
                // Code 131 carries a JSON array of rows. Each row is itself an array whose fields
                // are read by position, 0 to 13, and optInt/optString give 0 or "" for missing
                // entries.
                case 131:
                    JSONArray array = (JSONArray)msg.obj;
                    if (array != null) {
                        words = new ArrayList<Word>();
                        for(int i=0;i<array.length();i++){
                            Word step = new Word();
                            JSONArray tempjarr = array.optJSONArray(i);
                            int id = tempjarr.optInt(0, 0);
                            String newName = tempjarr.optString(1, "");
                            String url = tempjarr.optString(2, "");
                            String replay_speed = tempjarr.optString(3, "");
                            String top = tempjarr.optString(4, "");
                            String newfilename = tempjarr.optString(5, "");
                            String oldfilename = tempjarr.optString(6, "");

                            String description = tempjarr.optString(7, "");

                            String shortname = tempjarr.optString(8, "");
                            String link = tempjarr.optString(9, "");
                            String course_id = tempjarr.optString(10, "");
                            String category_id = tempjarr.optString(11, "");
                            String unit_id = tempjarr.optString(12, "");
                            tempjarr.optString(13, "");

                            step.setMediaType("511");
                            // The local unit_id below shadows the field, so the activity's unit id
                            // is reached through ActivityMainPd.this. The row's own unit id, index
                            // 12, goes to the payload.
                            step.setBody(ActivityMainPd.this.unit_id);
                            step.setOwner(String.valueOf(id));
                            step.setHeading(newName);
                            step.setDescription(replay_speed);

                            step.setCaption(top);
                            step.host = newfilename;
                            step.setSourceUrl(oldfilename);
                            step.tagLine = description;
                            // The category holds the video file name; init appends it to the
                            // remote path, the cache file name and the proxy request.
                            step.setCategory(shortname);
                            // init reads this public sourceUrl field as the base of the download
                            // URL.
                            step.sourceUrl = link;
                            step.setVersion(shortname);
                            step.setRegion(course_id);
                            step.extra = category_id;
                            step.setPayload(unit_id);
                            // Each '|' becomes a line break, so "a|b" is stored as "a\r\nb".
                            step.setDetail(url.replace("|", "\r\n"));

                            words.add(step);
                        }
                        // An empty array leaves the grid without an adapter, and init is not
                        // called.
                        if(words.size()>0){
                            words.get(0).setEnabled(true);
                            gridImgAdapter=new WordGridAdapter(ActivityMainPd.this,words);
                            gridView.setAdapter(gridImgAdapter);
                            init(0);
                        }
                    }
                    break;
                default:
                    ToastUtil.show("结果异常！");
                    break;
            }
        }
    };

    public class WordGridAdapter extends BaseListAdapter {

        public WordGridAdapter(Context c, ArrayList<Word> list) {
            super(c, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ActivityMainPd.WordViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.tt_item, null);
                TextView textView = (TextView) convertView.findViewById(R.id.tv);
                LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.ll);

                holder = new ActivityMainPd.WordViewHolder(textView, layout);
                convertView.setTag(holder);
            } else {
                holder = (ActivityMainPd.WordViewHolder) convertView.getTag();
            }
            //试听锁按钮
            int minIndex = 3;

            if(position>=minIndex && !book.isActive() && !AppPrefs.getBookStatus(ActivityMainPd.this).equals("1") && AppPrefs.getIfFree(getApplicationContext())!=1)
            {
                holder.layout.setVisibility(LinearLayout.VISIBLE);
            }
            else{
                holder.layout.setVisibility(LinearLayout.GONE);
            }
            final Word record = (Word) dataList.get(position);

            holder.textView.setText(record.getHeading());
            // Only the word marked enabled by init gets the solid colour; every other word keeps
            // the white ripple background.
            if (record.isEnabled()) {
                holder.textView.setBackgroundColor(Color.parseColor("#18A79B"));
            } else {
                holder.textView.setBackgroundResource(R.drawable.ripple_white_bg);
            }

            // A click goes to init, which repeats the lock check and opens the pay screen for
            // locked words.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    init(position);

                }
            });
            return convertView;
        }
    }

    public class WordViewHolder {
        public LinearLayout layout;
        public TextView textView;
        public WordViewHolder(TextView textView, LinearLayout layout) {
            this.textView = textView;
            this.layout = layout;
        }
    }

    /**
     * now_index is updated even when the word is locked, so onResume, which only checks for -1,
     * can restart the previously loaded video after returning from the pay screen.
     */
    private void init(int index) {
        now_index = index;

        //试听锁按钮
        int minIndex = 3;
        if(!book.isActive() && !AppPrefs.getBookStatus(ActivityMainPd.this).equals("1") && now_index>=minIndex && AppPrefs.getIfFree(getApplicationContext())!=1)
        {
            startActivity(new Intent(ActivityMainPd.this, DemoPayActivity.class));
        }
        else{

            Word word = words.get(index);
            tt_tv.setText(word.getHeading());
            title = word.getHeading();
            if (myuser.nightMode) {
                // In this mode the video is always streamed from a remote path ending in the
                // word's category.
                videourl = "http://video.example/upload/word/mp4/" + word.getCategory();
            } else {
                // Cache file name is cacheDir + book index + "_" + category; for example, book
                // index 2 and category "cat.mp4" give cacheDir + "2_cat.mp4". When that file
                // exists it is played directly. Otherwise sourceUrl + "&filename=" + category is
                // handed to the app proxy, and the URL it returns is played.
                String prefix = BaseMyApplication.cacheDir + myuser.curBookIndex + "_";
                String file_path = prefix + word.getCategory();
                final File output_file = new File(file_path);
                if (output_file.exists()) {
                    videourl = file_path;
                } else {
                    String target_url = word.sourceUrl + "&filename=" + word.getCategory();
                    videourl = BaseMyApplication.getProxy().getProxyUrl(target_url);
                }
            }
            // Leaves exactly one word enabled, the one selected, which drives the highlight in
            // getView.
            for (int i = 0; i < words.size(); i++) {
                Word temp_word = words.get(i);
                if (i == index) {
                    temp_word.setEnabled(true);
                } else {
                    temp_word.setEnabled(false);
                }
            }
            // Pauses any current playback before the path is swapped.
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            videoView.setVideoPath(videourl);
            videoView.start();
            // Redraws the grid so the highlight moves to the new word.
            gridImgAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only once a word has been chosen and the list exists; start() continues whatever
        // path init last set.
        if(now_index!=-1){
            if(words!=null ){
                this.videoView.start();
            }
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        // Pauses the inline video and opens the full-screen player with the title, the URL and the
        // current position in milliseconds, so playback can continue from the same point.
        qp_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.pause();
                Intent intent = new Intent(ActivityMainPd.this, FilmPlayOnActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("url", videourl);
                bundle.putInt("time", videoView.getCurrentPosition());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Closes this screen and returns to the unit list.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMainPd.this.finish();
            }
        });

    }

}
