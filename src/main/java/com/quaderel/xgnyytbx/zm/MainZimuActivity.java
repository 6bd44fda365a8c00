/*
 * Plays the short videos for one unit's word list and lets the user pick a word from a grid.
 * onCreate reads the last saved unit record and asks ApiClient to load that unit's words, which
 * come back to wordsHandler as either a ready Word list or a raw JSON array. Either path fills the
 * `words` field, builds the grid adapter and calls init(0). init is the one place that selects a
 * word: it applies the paid-content gate, works out a local file, proxy or remote path, marks the
 * selection and restarts the VideoView. Grid taps call init again, and the full-screen button
 * passes the current title, path and position to FilmPlayOnActivity.
 */
package com.quaderel.xgnyytbx.zm;

import common.app.core.util.ToastUtil;
import com.quaderel.xgnyytbx.ety.Word;
import common.app.core.adapter.BaseListAdapter;
import app.ui.main.word.ExerciseRecord;
import app.base.common.util.AppPrefs;
import base.app.core.WordGroupItem.ApiClient;
import common.data.json.JsonUtil;
import com.gyf.immersionbar.ImmersionBar;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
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
import java.util.List;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.zimu_main_activity)
public class MainZimuActivity extends BaseActivity {

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    @ViewInject(R.id.tt_tv)
    private TextView tt_tv;

    @ViewInject(R.id.title_tv)
    private TextView title_tv;

    @ViewInject(R.id.qp_bt)
    private Button qp_bt;

    /**
     * Unit id taken from the last saved unit record in onCreate; it is sent to the loader and
     * copied into the body of every word parsed from JSON.
     */
    private String m_unitid;
    private MediaController controller;
    private String title;
    /**
     * Path last handed to the VideoView by init; the full-screen button forwards this same value,
     * so it stays null until a word has been selected.
     */
    private String proxyUrl;


    @ViewInject(R.id.gridView)
    private MyGridView gridView;

    @ViewInject(R.id.video_view)
    private VideoView videoView;

    @ViewInject(R.id.flVideo)
    private FrameLayout flVideo;

    @ViewInject(R.id.pbLoading)
    private ProgressBar pbLoading;

    private WordGridAdapter gridImgAdapter;
    private ArrayList<Word> words;
    /**
     * Stays -1 until init first runs; onResume uses it to restart playback only after a word has
     * been chosen.
     */
    private int now_index = -1;
    private Book book;

    /**
     * Bound to the main looper, so the adapter and view updates below run on the UI thread
     * whatever thread ApiClient posts from.
     */
    public Handler wordsHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                int msgWhat = msg.what;
                // Code 4 delivers a ready ArrayList of Word; an empty or null list leaves the grid
                // untouched and plays nothing.
                if (msgWhat == 4) {
                    words = (ArrayList<Word>) msg.obj;
                    if (words != null && words.size() > 0) {
                        words.get(0).setEnabled(true);
                        gridImgAdapter = new WordGridAdapter(MainZimuActivity.this, words);
                        gridView.setAdapter(gridImgAdapter);
                        init(0);
                    }
                } else if (msgWhat == 131) {
                    JSONArray words_json = (JSONArray) msg.obj;
                    if (words_json != null){
                        words = new ArrayList<Word>();
                        for (int j = 0; j < words_json.length(); j++) {
                            Word word = new Word();
                            JSONArray jsonArray = words_json.optJSONArray(j);
                            int wordId = jsonArray.optInt(0, 0);
                            String word_text = jsonArray.optString(1, "");
                            String detail = jsonArray.optString(2, "");
                            String sName = jsonArray.optString(3, "");
                            String version = jsonArray.optString(4, "");
                            String sa = jsonArray.optString(5, "");
                            String sb = jsonArray.optString(6, "");
                            String sc = jsonArray.optString(7, "");
                            String sd = jsonArray.optString(8, "");
                            String se = jsonArray.optString(9, "");
                            String sf = jsonArray.optString(10, "");
                            String uid = jsonArray.optString(11,"");
                            String removetime = jsonArray.optString(12,"");
                            jsonArray.optString(13, "");
                            // Field mapping is by position: row[3] goes to description, row[4] to
                            // caption and row[8] to category, which init later uses to build the
                            // video file name.
                            word.setMediaType("511");
                            word.setBody(m_unitid);
                            word.setOwner(String.valueOf(wordId));
                            word.setHeading(word_text);
                            word.setDescription(sName);
                            word.setCaption(version);
                            word.link = sa;
                            word.setHost(sb);
                            word.tagLine = sc;
                            word.setCategory(sd);
                            word.sourceUrl = se;
                            word.setVersion(sd);
                            word.setRegion(sf);
                            word.extra = uid;
                            word.setPayload(removetime);
                            // Pipe separators in the detail text become line breaks, so "a|b" is
                            // stored as "a", CRLF, "b".
                            word.setDetail(detail.replace("|","\r\n"));
                            words.add(word);
                        }

                        // A JSON array with no rows leaves `words` as an empty list, so no adapter
                        // is set and init is never called.
                        if (words.size() > 0) {
                            words.get(0).setEnabled(true);
                            gridImgAdapter = new WordGridAdapter(MainZimuActivity.this, words);
                            gridView.setAdapter(gridImgAdapter);
                            init(0);
                        }
                    }
                }else {
                    // Any code other than 4 or 131 only shows a toast; the current list and
                    // playback are left as they were.
                    ToastUtil.show("结果异常！");
                }
            }
        }
    };

    /**
     * Selects the word at index and starts its video; now_index is updated before the gate check,
     * so it changes even when the pay screen opens instead.
     */
    private void init(int index) {
        now_index = index;
        // Only the first three words are free: with an inactive book, a saved status other than
        // "1" and the free flag not 1, index 3 opens DemoPayActivity while indexes 0 to 2 fall
        // through to playback.
        if (!book.isActive() && !AppPrefs.getBookStatus(MainZimuActivity.this).equals("1") && index >= 3 && AppPrefs.getIfFree(getApplicationContext()) != 1) {
            Intent i = new Intent(MainZimuActivity.this, DemoPayActivity.class);
            startActivity(i);
        } else {
            final Word w = words.get(index);
            tt_tv.setText(w.getHeading());
            title = w.getHeading();
            if (myuser.nightMode) {
                proxyUrl = "http://cdn.example/upload/word/mp4/" + w.getCategory();
            } else {
                // Offline name is videoDir plus book index, an underscore and the category, for
                // example book index 2 and category "x.mp4" give videoDir + "2_x.mp4".
                proxyUrl = BaseMyApplication.videoDir+myuser.curBookIndex + "_" + w.getCategory();
                if (!new File(proxyUrl).exists()) {
                    // When that file is absent, the source URL with the category appended as a
                    // filename parameter is routed through the application's proxy.
                    proxyUrl = BaseMyApplication.getProxy().getProxyUrl(w.sourceUrl + "&filename=" + w.getCategory());
                }
            }
            // Clears every other entry so exactly one word carries the enabled flag the adapter
            // paints blue.
            for (int i = 0; i < words.size(); i++) {
                Word o = words.get(i);
                if (i == index) {
                    o.setEnabled(true);
                } else {
                    o.setEnabled(false);
                }
            }
            if (videoView.isPlaying()){
                videoView.pause();
            }
            // The spinner shown here is hidden again by the onPrepared listener set in onCreate.
            pbLoading.setVisibility(View.VISIBLE);
            videoView.setVideoPath(proxyUrl);
            videoView.start();

            gridImgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Renders each word as a grid cell that shows a lock layout for gated positions and calls init
     * on tap.
     */
    public class WordGridAdapter extends BaseListAdapter {
        public WordGridAdapter(Context context, ArrayList<Word> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder vh;
            // Standard view recycling: the holder is stored as the tag on first inflation and
            // reused afterwards.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tt_item, null);
                TextView textView = (TextView) convertView.findViewById(R.id.tv);
                LinearLayout layout = convertView.findViewById(R.id.ll);
                vh = new ItemViewHolder(textView, layout);
                convertView.setTag(vh);
            } else {
                vh = (ItemViewHolder) convertView.getTag();
            }

            // Same rule as the gate in init, so the lock layout appears on exactly the positions
            // that would open the pay screen.
            if (position >= 3 && !book.isActive() && !AppPrefs.getBookStatus(MainZimuActivity.this).equals("1") && AppPrefs.getIfFree(getApplicationContext()) != 1) {
                ItemViewHolder.getLayout(vh).setVisibility(View.VISIBLE);
            } else {
                ItemViewHolder.getLayout(vh).setVisibility(View.GONE);
            }

            Word word = (Word) list.get(position);
            ItemViewHolder.getTextView(vh).setText(word.getHeading());
            if (word.isEnabled()) {
                ItemViewHolder.getTextView(vh).setBackgroundResource(R.color.bg_blue2);
            } else {
                ItemViewHolder.getTextView(vh).setBackgroundResource(R.drawable.ripple_white_bg);
            }
            // The listener is set on every bind because a recycled view can be shown at a
            // different position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    init(position);
                }
            });
            return convertView;
        }
    }

    public static class ItemViewHolder {
        public TextView textView;
        public LinearLayout layout;

        public ItemViewHolder(TextView tvGrid1, LinearLayout layout) {
            this.textView = tvGrid1;
            this.layout = layout;
        }

        public static TextView getTextView(ItemViewHolder vh) {
            return vh.textView;
        }

        public static LinearLayout getLayout(ItemViewHolder vh) {
            return vh.layout;
        }
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.titleBar(R.id.toolbar);
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        String u = AppPrefs.getUnits(this);
        // Parsed before the units check so init and the adapter can read the book's active state.
        book = JsonUtil.parseObject(AppPrefs.getBook(this),Book.class);
        if(u.length()>0){
            List<ExerciseRecord> list = JsonUtil.parseArray(u,ExerciseRecord.class);
            if(list!=null && list.size()>0){
                // The most recent unit record supplies both the page title and the unit id.
                title_tv.setText(list.get(list.size() - 1).getSound());
                m_unitid = list.get(list.size() - 1).getRemark();
                // Night mode loads words per user id and unit and answers with code 131; otherwise
                // the unit's word list is requested from offset 0.
                if (myuser.nightMode) {
                    ApiClient.getInstance(wordsHandler).loadUnitWords(AppPrefs.getUserId(this), m_unitid);
                }else {
                    ApiClient.getInstance(wordsHandler).loadWordList(m_unitid,0);
                }
            }
            controller = new MediaController(this);
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);

            // When a clip ends the media controller is shown so the user can replay it.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    controller.show();
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    pbLoading.setVisibility(View.GONE);
                }
            });
        }else{
            // With no saved units the activity closes; the posted layout change below is still
            // queued.
            ToastUtil.show("结果异常");
            finish();
        }
        // Posted so it runs after layout, when layout params exist; the video area becomes a
        // quarter of the screen height, e.g. 1920 pixels gives 480.
        flVideo.post(new Runnable() {
            @Override
            public void run() {
                float d = getResources().getDisplayMetrics().density;//屏幕密度
                int vHeight = BaseMyApplication.getInstance().screenHeight/4;  //视频区域高度
                ViewGroup.LayoutParams lp = flVideo.getLayoutParams();
                lp.height = vHeight;
                flVideo.setLayoutParams(lp);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes playback only once init has run and a list exists, avoiding start on an unset
        // path.
        if(now_index!=-1
                && words!=null){
            videoView.start();
        }
    }

    @Override
    public void setListener() {
        super.setListener();

        qp_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first keeps both players from sounding at once; the current position in
                // milliseconds is passed so the full-screen player can continue from it.
                videoView.pause();
                Intent intent = new Intent(MainZimuActivity.this, FilmPlayOnActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("url", proxyUrl);
                bundle.putInt("time", videoView.getCurrentPosition());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
