/*
 * Shows a read-along screen for content groups passed in as JSON under the "datas" extra. The
 * first group supplies an optional video, and each later group with entries becomes a red heading
 * row followed by its entry rows. onCreate parses the data, sets up the video and builds the
 * flattened list, then posts a task that sizes the video to a third of the screen height. Tapping
 * an entry row plays its audio through playAudio, which keeps one MediaPlayer and the last tapped
 * row's icon in fields shared across taps. The continue button passes the same groups to
 * ActivityDoFollowMain and closes this screen.
 */
package com.quaderel.xgnyytbx.mn;

import app.data.content.model.ContentGroup;
import com.gyf.immersionbar.ImmersionBar;
import common.app.core.adapter.BaseListAdapter;
import common.data.json.JsonUtil;
import common.app.core.util.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.do_read_main_activity)
public class ActivityDoReadMain extends BaseActivity{
    @ViewInject(R.id.left_ll) private LinearLayout left_ll;
    @ViewInject(R.id.title_tv) private TextView title_tv;
    @ViewInject(R.id.video_ll) private LinearLayout video_ll;
    @ViewInject(R.id.video_view) private VideoView videoView;
    @ViewInject(R.id.listview) private ListViewForScrollView listview;
    @ViewInject(R.id.scrollView) private ScrollView scrollView;
    @ViewInject(R.id.continue_bt) private Button continue_bt;

    /**
     * Created only when the first group has a path; both video listeners call show() on it.
     */
    private MediaController controller;
    /**
     * Created on the first row tap in playAudio and reused for every later tap; released and
     * cleared in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Icon of the row most recently passed to playAudio; null until the first tap, so the first
     * call has no earlier icon to reset.
     */
    private ImageView playingIcon;

    /**
     * Parsed groups: index 0 feeds the video and indices from 1 feed the list. The continue button
     * passes the whole list on unchanged.
     */
    private List<ContentGroup> XWords;

    private ReadListAdapter listViewAdapter;
    /**
     * Flattened list rows: for each group that has entries, one node carrying only the group label
     * as its key, followed by that group's entries.
     */
    private List<ContentGroup.ContentNode> examplesBeanList;

    /**
     * Registers the toolbar as the title bar with ImmersionBar and asks for dark status-bar text;
     * init() comes last so the settings are applied.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar statusBar = ImmersionBar.with(this);
        statusBar.titleBar(R.id.toolbar);
        statusBar.statusBarDarkFont(true);
        statusBar.init();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("跟我读");
        String datas = getIntent().getStringExtra("datas");
        // parseList may yield null or an empty list; either case ends in the toast and finish()
        // below.
        XWords = JsonUtil.parseList(datas, ContentGroup.class);
        if(XWords != null && XWords.size() > 0){
            // A first group with a null or empty path hides the whole video area and leaves
            // controller null.
            if(XWords.get(0).getPath() == null || XWords.get(0).getPath().length() <= 0){
                video_ll.setVisibility(View.GONE);
            }else{
                controller = new MediaController(this);
                //绑定控制条
                controller.setAnchorView(videoView);
                //为视频绑定控制条
                videoView.setMediaController(controller);

                // With myuser.nightMode set, the video streams from a fixed remote base plus the
                // path. Otherwise a local file named mediaDir + curBookIndex + "_" + path is tried
                // first; for example, curBookIndex 3 and path a.mp4 give mediaDir + "3_a.mp4".
                if(myuser.nightMode) {
                    videoView.setVideoPath("http://media.example/upload/word/mp4/" + XWords.get(0).getPath());
                }else{
                    String filepath = BaseMyApplication.mediaDir + myuser.curBookIndex + "_" + XWords.get(0).getPath();
                    // In offline mode a downloaded copy is named "<userId>_<path>" in mediaDir. If
                    // it is absent, the proxy fetches the file from the group's pathText.
                    if (!new File(filepath).exists()) {
                        filepath = BaseMyApplication.getProxy().getProxyUrl(XWords.get(0).pathText + "&filename=" + XWords.get(0).getPath());
                    }
                    videoView.setVideoPath(filepath);
                }
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Starting and then pausing leaves the video ready at its start with the
                        // controller shown, so the user presses play. The scroll view is then put
                        // back at the top.
                        videoView.start();
                        videoView.requestFocus();
                        //暂停
                        videoView.pause();
                        controller.show();
                        scrollView.scrollTo(0,0);
                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Shows the controller again at the end so the clip can be replayed.
                        controller.show();
                    }
                });
            }

            examplesBeanList = new ArrayList<>();
            //遍历，构建listview的资源数据
            for(int i = 1; i < XWords.size(); i++){
                if(XWords.get(i).getEntries() != null && XWords.get(i).getEntries().size() > 0){
                    // This heading node has a key but no tag name. getView and the row click both
                    // use that to treat it as a heading.
                    ContentGroup.ContentNode bean = new ContentGroup.ContentNode();
                    bean.setKey(XWords.get(i).getLabel());
                    examplesBeanList.add(bean);
                    examplesBeanList.addAll(XWords.get(i).getEntries());
                }
            }
            listViewAdapter = new ReadListAdapter(this, examplesBeanList);
            listview.setAdapter(listViewAdapter);
        }else{
            ToastUtil.show("数据初始化失败");
            finish();
        }

        // Posted to the view's queue, so it runs after onCreate returns. A screenHeight of 1920
        // gives a video height of 640 pixels by integer division.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                int ks = BaseMyApplication.getInstance().screenHeight;
                int height = ks / 3;
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.height = height;
                videoView.setLayoutParams(layoutParams);
            }
        });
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
        // Serialises the full group list again, including group 0, so the next screen gets the
        // same data. Finishing here means Back does not return to this screen.
        continue_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                跟我说
                Intent dialogintent = new Intent(ActivityDoReadMain.this, ActivityDoFollowMain.class);
                dialogintent.putExtra("datas", JsonUtil.toJson(XWords));
                startActivity(dialogintent);
                finish();

            }
        });
    }

    @Override
    public void onDestroy() {
        // Only the row-audio player is released here; the field is then nulled.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * One MediaPlayer is shared by all rows. A new tap replaces whatever is loading or playing,
     * the previous row's icon goes back to role_hf0, and the tapped row's icon is the one updated.
     */
    private void playAudio(String fileName, ImageView playIcon){
        // The first call builds the player. Later calls reuse it after reset(), which a player
        // that already has a data source needs before setDataSource.
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(fileName);
                // Preparation is asynchronous, so starting playback and switching to icon_play
                // happen later, in onPrepared.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        playIcon.setImageResource(R.mipmap.icon_play);
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playIcon.setImageResource(R.mipmap.role_hf0);
                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning false makes MediaPlayer report completion after an error, so
                        // the completion listener restores role_hf0 for a clip that fails.
                        return false;
                    }
                });
            } catch (IOException e) {
                // On IOException the icon is left unchanged, but playingIcon is still updated at
                // the end.
                e.printStackTrace();
            }
        }else{
            try {
                // If the same row is tapped again, its icon is reset here and then set back to
                // icon_play once the clip has prepared again from the start.
                if (playingIcon != null) playingIcon.setImageResource(R.mipmap.role_hf0);
                mediaPlayer.reset();
                mediaPlayer.setDataSource(fileName);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        playIcon.setImageResource(R.mipmap.icon_play);
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playIcon.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Recorded after every call, including failed ones, so the next tap resets this icon.
        playingIcon = playIcon;
    }


    /**
     * 列表适配器
     */
    public class ReadListAdapter extends BaseListAdapter{

        /**
         * Each item must be a ContentGroup.ContentNode, because getView casts every item to that
         * type.
         */
        public ReadListAdapter(Context context, List<ContentGroup.ContentNode> list){
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply list positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Only new rows take this path: the child views are looked up once and kept in a
                // ViewHolder stored as the row's tag.
                convertView = inflater
                        .inflate(R.layout.do_read_list_item, null);
                TextView exampleText = (TextView) convertView.findViewById(R.id.tv1);
                // Keeps the layout's original text colours on tv1's tag. A recycled heading row
                // has been set to red, and this lets it be restored when it shows an entry.
                exampleText.setTag(exampleText.getTextColors());
                TextView translationText = (TextView) convertView.findViewById(R.id.tv2);
                TextView secondTranslationText = (TextView) convertView.findViewById(R.id.tv3);
                ImageView playIcon = (ImageView) convertView.findViewById(R.id.play_iv);
                LinearLayout container = (LinearLayout) convertView.findViewById(R.id.ll);

                holder = new ViewHolder(exampleText, translationText, secondTranslationText, playIcon, container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ContentGroup.ContentNode bean = (ContentGroup.ContentNode) items.get(position);
            // A non-empty tag name marks an entry row. Every part a heading hides is made visible
            // again, because the view may have been a heading before.
            if(bean.getTagName() != null && bean.getTagName().length() > 0){
                holder.translationText.setVisibility(View.VISIBLE);
                holder.secondText.setVisibility(View.VISIBLE);
                holder.playButton.setVisibility(View.VISIBLE);
                holder.exampleText.setTextColor((ColorStateList) holder.exampleText.getTag());
                if(myuser.nightMode){
                    String key = bean.getKey();
                    int sIndex1 = key.indexOf("@");
                    int eIndex1 = key.indexOf("$") - 1;
                    key = key.replaceAll("@", "");
                    key = key.replaceAll("\\$", "");

                    holder.exampleText.setText(key);
                    SpannableString spannableString = new SpannableString(holder.exampleText.getText().toString());
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#d83b36")), sIndex1, eIndex1, 33);
                    holder.exampleText.setText(spannableString);

                    String translations = bean.getTagName();
                    // Translations are separated by ^. With one part, it fills translationText and
                    // the second line is hidden; otherwise the first two parts fill both lines and
                    // any further parts are not shown. # becomes a space before the markers are
                    // read, which leaves the lengths unchanged.
                    String array[] = translations.split("\\^");
                    if(array.length == 1){
                        String translation = array[0];
                        translation = translation.replaceAll("#", " ");
                        sIndex1 = translation.indexOf("@");
                        eIndex1 = translation.indexOf("$") - 1;
                        translation = translation.replaceAll("@", "");
                        translation = translation.replaceAll("\\$", "");

                        holder.translationText.setText(translation);
                        SpannableString spannableString2 = new SpannableString(holder.translationText.getText().toString());
                        spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#d83b36")), sIndex1, eIndex1, 33);
                        holder.translationText.setText(spannableString2);
                        holder.secondText.setVisibility(View.GONE);
                    }else{
                        String translation1 = array[0];
                        translation1 = translation1.replaceAll("#", " ");
                        sIndex1 = translation1.indexOf("@");
                        eIndex1 = translation1.indexOf("$") - 1;
                        translation1 = translation1.replaceAll("@", "");
                        translation1 = translation1.replaceAll("\\$", "");
                        holder.translationText.setText(translation1);
                        SpannableString spannableString3 = new SpannableString(holder.translationText.getText().toString());
                        spannableString3.setSpan(new ForegroundColorSpan(Color.parseColor("#d83b36")), sIndex1, eIndex1, 33);
                        holder.translationText.setText(spannableString3);

                        String translation2 = array[1];
                        translation2 = translation2.replaceAll("#", " ");
                        int sIndex2 = translation2.indexOf("@");
                        int eIndex2 = translation2.indexOf("$") - 1;
                        translation2 = translation2.replaceAll("@", "");
                        translation2 = translation2.replaceAll("\\$", "");
                        holder.secondText.setText(translation2);
                        SpannableString spannableString4 = new SpannableString(holder.secondText.getText().toString());
                        spannableString4.setSpan(new ForegroundColorSpan(Color.parseColor("#d83b36")), sIndex2, eIndex2, 33);
                        holder.secondText.setText(spannableString4);
                    }
                }else{
                    // Without nightMode, the key and tag name are rendered as HTML, with one
                    // translation line and the play icon still shown.
                    holder.exampleText.setText(Html.fromHtml(bean.getKey()));
                    holder.translationText.setText(Html.fromHtml(bean.getTagName()));
                    holder.secondText.setVisibility(View.GONE);
                }
            }else{
                // Heading row: the label appears in red, and both translations and the play icon
                // are hidden.
                holder.exampleText.setText(bean.getKey());
                holder.exampleText.setTextColor(Color.RED);
                holder.translationText.setVisibility(View.GONE);
                holder.secondText.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.GONE);
            }
            final ViewHolder viewHolder = holder;
            // The listener is replaced on every bind so it refers to this position's node. Heading
            // rows ignore taps through the same tag-name check.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bean.getTagName() != null && bean.getTagName().length() > 0){
                        // Row audio follows the same split as the video: with nightMode set, it
                        // streams from a fixed remote base plus the node's value.
                        if(myuser.nightMode)
                            playAudio("http://media.example/upload/word/example/" + bean.getValue(), viewHolder.playButton);
                        else {
                            // This uses the same local-file-then-proxy lookup as the video, with
                            // the node's path as the proxy source.
                            String filepath = BaseMyApplication.mediaDir + myuser.curBookIndex + "_" + bean.getValue();
                            if (!new File(filepath).exists()){
                                filepath = BaseMyApplication.getProxy().getProxyUrl(bean.path + "&filename=" + bean.getValue());
                            }
                            playAudio(filepath, viewHolder.playButton);
                        }
                    }
                }
            });
            return convertView;
        }
    }
    /**
     * Holds one row's views. playButton is the icon handed to playAudio, and container is the tap
     * target.
     */
    public class ViewHolder {
        public TextView exampleText;
        public TextView translationText;
        public TextView secondText;
        public ImageView playButton;
        public LinearLayout container;

        public ViewHolder(TextView exampleText, TextView translationText, TextView secondText, ImageView playButton, LinearLayout container) {
            this.exampleText = exampleText;
            this.translationText = translationText;
            this.secondText = secondText;
            this.playButton = playButton;
            this.container = container;
        }
    }
}
