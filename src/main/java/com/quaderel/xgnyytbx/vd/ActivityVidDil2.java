/*
 * Plays one lesson video from the unit in AppData.selectedUnit, picked by the "videoindex" intent
 * extra, and lists text notes under the video. initData plays the cached file if it exists.
 * Otherwise it downloads the file through downloadFile, whose callbacks set the video path on
 * success or fall back to a remote or proxied URL on error or cancel. Notes arrive by one of two
 * routes. With myuser.nightMode, a sections request answers unitsHandler, which then requests
 * notes for KewenNoteHandler; otherwise notes are requested straight for KewenNoteHandler. The
 * full-screen button pauses playback and hands the title, URL and position to FilmPlayOnActivity.
 */
package com.quaderel.xgnyytbx.vd;

import app.data.common.AppData;
import common.app.core.adapter.BaseListAdapter;
import app.lib.common.catalog.TextEntry;
import common.app.core.model.Unit;
import base.app.core.WordGroupItem.ApiClient;
import app.base.common.util.AppPrefs;
import common.app.core.util.ToastUtil;
import common.data.json.JsonUtil;
import com.gyf.immersionbar.ImmersionBar;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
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
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.bk.Book;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.dialog_detail2_activity)
public class ActivityVidDil2 extends BaseActivity {

    /**
     * Set in initData from AppData.selectedUnit; sectionsBean is its lesson at videoindex, and
     * every file name and URL here is built from that lesson's getSubtitle().
     */
    private Unit videoItem;
    private Unit.Lesson sectionsBean;
    /**
     * Anchored to videoView in initData; shown when playback is prepared and again when it
     * completes.
     */
    public MediaController controller;
    /**
     * Index into videoItem.getLessons(); it stays 0 when the activity has no intent.
     */
    private int videoindex;
    /**
     * Parsed from the stored book JSON in initData, and only when that string is non-empty;
     * unitsHandler reads book.getId() when it requests notes.
     */
    private Book book;

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.qp_bt)
    private Button qp_bt;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.video_view)
    public VideoView videoView;
    @ViewInject(R.id.listview2)
    public ListViewForScrollView listview2;

    /**
     * Each row shows an entry's key as its title and its value, converted by AppData.toSpanned, as
     * the styled second line.
     */
    public class NoteListAdapter extends BaseListAdapter<TextEntry> {
        public NoteListAdapter(Context context, ArrayList<TextEntry> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply its position.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ActivityVidDil2.ViewHolder viewHolder;
            // Recycling: a new row is inflated once and its holder is stored in the tag, so a
            // reused row only needs the tag lookup.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.note_list_item, null);
                viewHolder = new ActivityVidDil2.ViewHolder((TextView) convertView.findViewById(R.id.tv), (TextView) convertView.findViewById(R.id.tv2));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ActivityVidDil2.ViewHolder) convertView.getTag();
            }
            TextEntry entry = this.list.get(i);
            viewHolder.titleView.setText(entry.getKey());
            viewHolder.subtitleView.setText(AppData.toSpanned(entry.getValue()));
            return convertView;
        }
    }


    /**
     * Caches a row's two text views so getView skips findViewById on reused rows.
     */
    public static class ViewHolder {
        public TextView subtitleView;
        public TextView titleView;

        public ViewHolder(TextView titleView, TextView subtitleView) {
            this.titleView = titleView;
            this.subtitleView = subtitleView;
        }
    }


    /**
     * Bound to the main looper, so the adapter is set on the UI thread whichever thread sends the
     * message.
     */
    public Handler KewenNoteHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // Code 42 carries a ready ArrayList of TextEntry, which becomes the list only when
                // it is non-empty.
                if (msg.what == 42) {
                    ArrayList entries = (ArrayList) msg.obj;
                    if (entries != null && entries.size() > 0) {
                        listview2.setAdapter(new NoteListAdapter(ActivityVidDil2.this, entries));
                    }
                }
                String toastText = "暂无数据！";
                // Code 145 carries a JSONArray of [key, value] pairs, and a missing field becomes
                // "". For example, [["Q","A"]] yields one entry with key Q and value A; the list
                // is shown and the return skips the toast. An empty array or a null array reaches
                // the toast with its own text.
                if (msg.what == 145) {
                    JSONArray rows = (JSONArray) msg.obj;
                    toastText = "内容整理中...";
                    if (rows != null) {
                        ArrayList entries = new ArrayList();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONArray pair = rows.optJSONArray(i);
                            String key = pair.optString(0, "");
                            String value = pair.optString(1, "");
                            TextEntry entry = new TextEntry();
                            entry.setKey(key);
                            entry.setValue(value);
                            entries.add(entry);
                        }
                        if (entries.size() > 0) {
                            listview2.setAdapter(new NoteListAdapter(ActivityVidDil2.this, entries));
                            return;
                        }
                    } else {
                        toastText = "内容整理中....";
                    }
                }
                ToastUtil.show(toastText);
            }
        }
    };

    /**
     * Main-looper handler for the sections reply. Code 40 requests notes for KewenNoteHandler, and
     * code -40 only shows a toast.
     */
    public Handler unitsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                int i=msg.what;
                if (msg.what == 40) {
                    // The third argument is twice AppData.selectedIndex as text; for example,
                    // selectedIndex 3 sends "6".
                    ApiClient.getInstance(KewenNoteHandler).loadDianduNotes(AppPrefs.getUserId(ActivityVidDil2.this), book.getId(), String.valueOf(AppData.selectedIndex*2));
                } else if (i == -40) {
                    ToastUtil.show("数据为空！");
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.videoindex = 0;
        Intent intent = getIntent();
        if (intent != null) {
            // Read before super.onCreate, so videoindex already holds its value for anything that
            // call runs.
            this.videoindex = intent.getExtras().getInt("videoindex");
        }
        super.onCreate(savedInstanceState);
        // Posted to the view's queue so it runs after setup. It sets the player's height to a
        // third of the stored screen height; for example, 1920 gives 640.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                float f = getResources().getDisplayMetrics().density;
                int screenHeight = (BaseMyApplication.getInstance().screenHeight / 3);
                android.view.ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.height = screenHeight;
                videoView.setLayoutParams(layoutParams);
            }
        });
    }


    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.toolbar).statusBarDarkFont(true).init();
    }

    @Override
    public void initData() {
        videoItem = AppData.selectedUnit;
        // Without a unit or its lesson list, nothing is played or loaded; get(videoindex) below
        // requires the index to be within that list.
        if (videoItem != null && videoItem.getLessons() != null) {
            title_tv.setText(videoItem.getTitle());
            this.sectionsBean = videoItem.getLessons().get(this.videoindex);
            controller = new MediaController(this);
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            File file;
            // The cache name is cachePath + curBookIndex + "_" + subtitle; for example, book index
            // 2 and "a.mp4" give cachePath + "2_a.mp4". downloadFile saves to the same name when
            // not in night mode, so a later visit finds it here.
            file = new File(BaseMyApplication.cachePath + myuser.curBookIndex + "_" + sectionsBean.getSubtitle());
            if (file.exists()) {
                videoView.setVideoPath(file.getPath());
            } else {
                if (sectionsBean.getAlternate() != null) {
                    sectionsBean.getAlternate().execute();
                    throw null;
                } else {
                    String fileName;
                    // In night mode the file comes from the fixed media host into the app's files
                    // directory; otherwise it comes from coverUrl into the cache path checked
                    // above.
                    if (myuser.nightMode) {
                        fileName = "http://media.example/upload/diandu/mp4/" + sectionsBean.getSubtitle();
                        downloadFile(fileName, getApplicationContext().getFilesDir() + "/" + sectionsBean.getSubtitle());
                    } else {
                        fileName = sectionsBean.coverUrl;
                        downloadFile(fileName, BaseMyApplication.cachePath + myuser.curBookIndex + "_" + sectionsBean.getSubtitle());
                    }
                }
            }
            // Starting and then pausing leaves playback paused at the start with the controller on
            // screen; the seek listener resumes playback after any seek the user makes.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoView.start();
                    videoView.requestFocus();

                    videoView.pause();
                    controller.show();
                    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mediaPlayer) {
                            videoView.start();
                        }
                    });
                }
            });
            // Shows the controller again at the end, so the user can replay or seek.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    controller.show();
                }
            });

            // The stored book decides whether notes are requested at all; an empty or missing
            // value skips both requests.
            String string = AppPrefs.getBook(this);

            if (string != null && !string.equals("")) {
                this.book = JsonUtil.fromJson(string, Book.class);
                if (myuser.nightMode) {
                    // In night mode notes take two steps: sections first, then unitsHandler asks
                    // for the notes.
                    ApiClient.getInstance(unitsHandler).loadDianduSections(AppPrefs.getUserId(this), book.getId());
                } else {
                    // Otherwise notes are fetched by unit id, but only for units flagged
                    // hasVideos.
                    if (videoItem.hasVideos) {
                        ApiClient.getInstance(KewenNoteHandler).loadXbNotes(String.valueOf(videoItem.getId()));
                    }
                }
            }
        }
    }


    @Override
    public void initView() {
    }

    @Override
    public void setListener() {
        // The back area closes this screen.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityVidDil2.this.finish();
            }
        });
        this.qp_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Source order for full screen: the file in the app's files directory first. Next,
                // in night mode, comes the fixed media URL. Otherwise the cache file is used, or,
                // if that is absent, a proxy URL for coverUrl with "&filename=" plus the subtitle
                // appended.
                String fileName = null;
                videoView.pause();
                Intent intent = new Intent(ActivityVidDil2.this, FilmPlayOnActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", videoItem.getTitle());
                File f=new File(getApplicationContext().getFilesDir() + "/" + sectionsBean.getSubtitle());
                if (f.exists()) {
                    fileName =f.getPath();
                } else {
                    if (myuser.nightMode) {
                        if (sectionsBean.getAlternate() != null) {
                            sectionsBean.getAlternate().execute();
                            throw null;
                        } else {
                            fileName = "http://media.example/upload/diandu/mp4/" + sectionsBean.getSubtitle();
                        }
                    } else {
                        fileName = BaseMyApplication.cachePath + myuser.curBookIndex + "_" + sectionsBean.getSubtitle();
                        if(!new File(fileName).exists())
                            fileName= BaseMyApplication.getProxy().getProxyUrl(sectionsBean.coverUrl+"&filename="+sectionsBean.getSubtitle());

                    }
                }
                bundle.putString("url", fileName);
                // Passes the current position in milliseconds, so the full-screen player can
                // continue from where this one paused.
                bundle.putInt("time", ActivityVidDil2.this.videoView.getCurrentPosition());
                intent.putExtras(bundle);
                ActivityVidDil2.this.startActivity(intent);
            }
        });
    }

    // Pool of 2 threads, first in first out, shared by every download.
    private static final PriorityExecutor DOWNLOAD_EXECUTOR = new PriorityExecutor(2, true);

    /**
     * Shows a wait dialog and saves the URL to filePath on the shared executor. Auto-resume
     * continues a partial file. With auto-rename off the file keeps the exact name that initData
     * and the fallbacks check for.
     */
    private void downloadFile(String url, String filePath) {
        dialog = showWaitDialog("数据加载中...", false, null);
        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(filePath);
        Log.e("setSaveFilePath", "onSuccess==" + filePath);
        requestParams.setCancelFast(true);
        requestParams.setAutoRename(false);
        requestParams.setAutoResume(true);
        requestParams.setExecutor(DOWNLOAD_EXECUTOR);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            //网络请求开始的时候调用
            @Override
            public void onStarted() {
            }

            //网络请求之后调用
            @Override
            public void onSuccess(File result) {
                // Every final callback dismisses the wait dialog first, so it never outlives the
                // request.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e("TAG", "onSuccess==" + result.toString());
                // Playback switches to the downloaded file.
                videoView.setVideoPath(result.getPath());
            }

            @Override
            public void onError(Throwable ex, boolean b) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // On failure the choice follows the full-screen button: the fixed URL in night
                // mode, else the cache file if present, else the proxy URL.
                if (sectionsBean.getAlternate() != null) {
                    sectionsBean.getAlternate().execute();
                    throw null;
                } else {
                    if (myuser.nightMode) {
                        videoView.setVideoPath("http://media.example/upload/diandu/mp4/" + sectionsBean.getSubtitle());
                    } else {
                        File f=new File(BaseMyApplication.cachePath + myuser.curBookIndex + "_" + sectionsBean.getSubtitle());
                        String playUrl;
                        if(f.exists()) {
                            playUrl =f.getPath();

                        }
                        else{
                            playUrl= BaseMyApplication.getProxy().getProxyUrl(sectionsBean.coverUrl+"&filename="+sectionsBean.getSubtitle());

                        }
                        videoView.setVideoPath(playUrl);
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A cancelled download takes the same fallback as a failed one.
                if (sectionsBean.getAlternate() != null) {
                    sectionsBean.getAlternate().execute();
                    throw null;
                } else {
                    if (myuser.nightMode) {
                        videoView.setVideoPath("http://media.example/upload/diandu/mp4/" + sectionsBean.getSubtitle());
                    } else {
                        File f=new File(BaseMyApplication.cachePath + myuser.curBookIndex + "_" + sectionsBean.getSubtitle());
                        String playUrl;
                        if(f.exists()) {
                            playUrl =f.getPath();

                        }
                        else{
                            playUrl= BaseMyApplication.getProxy().getProxyUrl(sectionsBean.coverUrl+"&filename="+sectionsBean.getSubtitle());

                        }
                        videoView.setVideoPath(playUrl);

                    }
                }
            }

            //网络请求完成之后调用
            @Override
            public void onFinished() {
            }

            //下载的时候不断回调的方法
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onWaiting() {
                //带进度下载开始前，会先调用此方法，此时onStarted方法没有被调用。
            }
        });
    }
}
