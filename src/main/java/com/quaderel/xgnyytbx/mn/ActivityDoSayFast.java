/*
 * Shows a "who says it faster" drill: onCreate decodes a JSON list of content groups from the
 * launching intent and keeps the tags of the first group whose ident is "3". ExerciseAdapter shows
 * one row per kept tag, and a tap on a row plays that tag's clip through playAudio. playAudio
 * shares one MediaPlayer and one highlighted icon across all rows, so only one clip plays at a
 * time. onDestroy releases the player.
 */
package com.quaderel.xgnyytbx.mn;

import app.data.content.model.ContentGroup;
import com.gyf.immersionbar.ImmersionBar;
import common.app.core.adapter.BaseListAdapter;
import common.app.core.util.ToastUtil;
import common.data.json.JsonUtil;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.ptc.ActivityMainPtc;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.do_sayfast_activity)
public class ActivityDoSayFast extends BaseActivity {
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.listview)
    private ListViewForScrollView listview;
    private ExerciseAdapter listViewAdapter;
    /**
     * Rows shown by the adapter; built in onCreate only when the intent data decodes to a
     * non-empty list.
     */
    private List<ContentGroup.ContentLabel> exercisesBeanList;
    @ViewInject(R.id.continue_bt)
    private Button continue_bt;
    //音频播放器
    private MediaPlayer mediaPlayer;
    /**
     * Icon of the row that most recently started playback; reset to the idle image when another
     * row is tapped, so only one row shows the playing state.
     */
    private ImageView playingIcon;
    private List<ContentGroup> XWords;


    /**
     * Stops any current clip by reusing or lazily creating the single player, then prepares the
     * new source asynchronously; the icon switches to the playing image only once preparation
     * finishes.
     */
    private void playAudio(String url, ImageView icon) {
        // Resets the previously tapped row before the new one takes over, even when both are the
        // same row.
        if (playingIcon != null) playingIcon.setImageResource(R.mipmap.role_hf0);
        playingIcon = icon;
        try {
            if (null == mediaPlayer) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        icon.setImageResource(R.mipmap.icon_play);

                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        icon.setImageResource(R.mipmap.role_hf0);

                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {

                        // Returning false means the player does not treat the error as handled, so
                        // it then calls the completion listener, which puts the icon back to the
                        // idle image.
                        return false;
                    }
                });
            } else {//复用播放器
                // reset() returns the player to the idle state, which setDataSource requires;
                // calling it on a prepared or playing player would throw IllegalStateException.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                // Listeners are replaced on every call so that they capture the icon of the row
                // tapped now, not the one from the first call.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        icon.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        icon.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
            }
        } catch (IOException e) {
            // On an unreadable source, no playback starts; only the stack trace is printed.
            e.printStackTrace();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("看谁说的快");
        String datas = getIntent().getStringExtra("datas");
        // A null or empty result leads to the else branch below, which closes the screen.
        XWords = JsonUtil.fromJsons(datas, ContentGroup.class);
        if(XWords!=null&&XWords.size()>0) {
            exercisesBeanList = new ArrayList<>();
            //筛选出标识为"3"的词
            if(XWords.get(0).getTags()!=null&&XWords.get(0).getTags().size()>0) {
                // Only the first group's tags are scanned. For example, tags with idents "1", "3",
                // "3" give a list of two rows.
                for (int i = 0; i < XWords.get(0).getTags().size(); i++) {
                    if (XWords.get(0).getTags().get(i).getIdent().equals("3")) {
                        exercisesBeanList.add(XWords.get(0).getTags().get(i));
                    }
                }
            }
            listViewAdapter = new ExerciseAdapter(ActivityDoSayFast.this, exercisesBeanList);
            listview.setAdapter(listViewAdapter);
        }else{
            // finish() does not return from onCreate, so the button label below is still set
            // before the activity closes.
            ToastUtil.show("数据初始化失败");
            finish();
        }
        continue_bt.setText("回到主页");

    }



    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the main screen and closes this one, so going back does not return to the drill.
        continue_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityDoSayFast.this, ActivityMainPtc.class);
                startActivity(intent);
                finish();
            }
        });

    }

    //词语适配器
    public class ExerciseAdapter extends BaseListAdapter<ContentGroup.ContentLabel> {
        public ExerciseAdapter(Context context, List<ContentGroup.ContentLabel> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: a new row view is inflated only when the list has none to
            // recycle, and its views are looked up once and cached in the tag.
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.do_sayfast_item, null);
                convertView.setTag(holder = new ItemViewHolder(convertView.findViewById(R.id.tv),
                        (convertView.findViewById(R.id.play_iv)),
                        (convertView.findViewById(R.id.ll))));
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            final ContentGroup.ContentLabel label = list.get(position);
            holder.text.setText(label.getHint());
            // Copied into a final local so the click listener below can reach this row's play
            // icon.
            final ItemViewHolder clickHolder = holder;
            // The listener is set again on every bind because a recycled row view now stands for a
            // different label.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In night mode the clip is streamed from a fixed remote directory named by
                    // the label's color value; otherwise a local cached copy is preferred.
                    if (myuser.nightMode) {
                        playAudio("http://files.example/upload/exercise/mp3/" + label.getColor(), clickHolder.playIcon);
                    } else {
                        // Cache file name is the book index, an underscore and the color value;
                        // for example, index 2 and color "a.mp3" give audioCacheDir + "2_a.mp3".
                        String filePath = BaseMyApplication.audioCacheDir + myuser.curBookIndex + "_" + label.getColor();
                        String url;
                        File file = new File(filePath);
                        //判断是否存在
                        if (!file.exists()) {//不存在请求代理服务器
                            // With no local copy, the clip is fetched through the app proxy using
                            // stampInfo plus a filename parameter.
                            url = BaseMyApplication.getProxy().getProxyUrl(label.stampInfo + "&filename=" + label.getColor());
                        } else {//已存在直接加载本地路径
                            url = filePath;
                        }
                        playAudio(url, clickHolder.playIcon);
                    }
                }
            });
            return convertView;
        }
    }

    public class ItemViewHolder {
        public TextView text;
        public ImageView playIcon;
        public LinearLayout layout;

        public ItemViewHolder(TextView _text, ImageView _icon, LinearLayout _layout) {
            text = _text;
            playIcon = _icon;
            layout = _layout;
        }
    }
}
