/*
 * Runs one spelling exercise for a single word. The word's characters become a row of answer
 * slots, and its distinct letters become sorted choice buttons. Tapping choices fills the slots
 * left to right, and the full answer is checked once the last slot is filled. initWord needs
 * setWords to have set currentWord and onCreateView to have bound the views. The slotFilled list
 * and the answerFlow children share one index per character of the word, and every handler relies
 * on that. A single static MediaPlayer serves all instances, and playerOwner records which
 * instance may release it.
 */
package com.quaderel.xgnyytbx.cjc;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.ety.Word;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import analytics.StatisticsHelper;

import base.BaseFragment;

import databinding.CjcFragmentBinding;

import res.DrawableIds;
import res.ColorRes;
import res.DrawableRes;

import utils.DensityUtil;

public class FragmentCjcSpell extends BaseFragment {

    public CjcFragmentBinding binding;
    public Host host;
    public LinearLayout backLayout;
    public RelativeLayout resultLayout;
    public Button gameButton;
    public Button resetButton;
    public Button hintButton;
    public TextView meaningText;
    public TextView hintText;
    public TextView progressText;
    public ImageView playIcon;
    public FlowLayout answerFlow;
    public FlowLayout letterFlow;
    public String wordEn;
    /**
     * Static, so one player serves every instance of this fragment; preparePlayer reuses it by
     * resetting it rather than creating another.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * The fragment that last called preparePlayer; only that one releases the shared player in
     * onDestroyView, so another instance's teardown leaves the player alone.
     */
    private static FragmentCjcSpell playerOwner;
    //当前单词
    public Word currentWord;
    /**
     * Holds a remote URL, a local cached file path or a proxy URL, chosen in initWord and handed
     * to the player unchanged.
     */
    public String audioUrl;
    public List<Word> words;
    public int index;
    public int page;
    public int pageCount;
    //记录错误次数
    public int errorCount;
    //槽位是否填充
    public List<Boolean> slotFilled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding=CjcFragmentBinding.inflate(inflater,container,false);
        backLayout=binding.titleBinding.backLayout;
        resultLayout=binding.resultLayout;
        gameButton=binding.gameButton;
        resetButton=binding.resetButton;
        hintButton=binding.hintButton;
        meaningText=binding.meaningText;
        hintText=binding.hintText;
        progressText=binding.titleBinding.progressText;
        playIcon=binding.playIcon;
        answerFlow=binding.answerFlow;
        letterFlow=binding.letterFlow;
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static reference lets the next preparePlayer build a fresh player.
        if (mediaPlayer != null && playerOwner == this) {
            mediaPlayer.release();
            mediaPlayer = null;
            playerOwner = null;
        }
        // Nulled so the audio completion callback can tell that this view is gone and skip
        // touching playIcon.
        binding=null;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsHelper.recordEvent(context,binding.titleBinding.titleIcon);
    }

    /**
     * i indexes list and picks the current word, and list.get throws if i is out of range; j is
     * this fragment's page and k the page count, compared in initWord to show the result area on
     * the last page.
     */
    public void setWords(List<Word> list,int i,int j,int k) {
        words=list;
        index=i;
        currentWord=list.get(i);
        page=j;
        pageCount=k;
    }

    @Override
    public void initWord() {
        errorCount=0;
        // The cast throws ClassCastException unless the hosting activity implements Host.
        host = (Host) getActivity();
        //单词
        wordEn = currentWord.getEn();
        // Online mode builds a remote URL from the audio file name. Offline mode prefers an
        // existing cached file and otherwise asks the application's proxy for a URL built from
        // audio0url plus the file name.
        if (AppConfig.isOnline) {
            // 在线获取音频URL
            audioUrl = "http://audio.example/upload/word/mp3/" + currentWord.getAudio_0();
        } else {
            // 离线缓存逻辑
            String cachedPath = BaseMyApplication.audioCacheDir + AppConfig.audioDirName + "_" + currentWord.getAudio_0();
            if (new File(cachedPath).exists()) {
                audioUrl = cachedPath;
            } else {
                audioUrl = BaseMyApplication.getProxy()
                        .getProxyUrl(currentWord.audio0url+"&filename=" + currentWord.getAudio_0());
            }
        }
        // 释义
        if (currentWord.getZh()!=null){
            meaningText.setText(currentWord.getZh());
        }
        //槽位填充情况
        slotFilled = new ArrayList<>();
        //不重复的字母
        List<String> lotList = new ArrayList<>();
        // Adds exactly one answerFlow child per character, so child i matches wordEn character i;
        // that match holds only if answerFlow had no children before.
        for (int i = 0; i < wordEn.length() ; i++) {
            //槽位填充状态，空格位视为已填充
            if(wordEn.substring(i,i+1).contains(" ")){
                // A space gets a wide blank view with no click listener and is marked filled, so
                // it never takes a letter and never counts as unfilled.
                slotFilled.add(i,true);
                final TextView letterView=new TextView(getActivity());
                letterView.setHeight(DensityUtil.dp(getContext(),50f));
                letterView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                letterView.setPadding(0,0,0,5);
                letterView.setMinWidth(DensityUtil.dp(getContext(),30f));
                letterView.setTag(i);
                letterView.setText("    ");
                answerFlow.addView(letterView);
            }else {
                // Letter slots start blank with two spaces and carry their index as tag, so the
                // click handler can update the right slotFilled entry.
                slotFilled.add(i,false);
                final TextView letterView = new TextView(getActivity());
                letterView.setTextColor(getResources().getColor(ColorRes.selected_text_color_groups));
                letterView.setHeight(DensityUtil.dp(getContext(),50f));
                letterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp(getContext(),14f));
                letterView.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 5, 0);
                letterView.setLayoutParams(params);
                letterView.setBackgroundResource(DrawableRes.bg_button_control_play);
                letterView.setPadding(0,0,0,5);
                letterView.setMinHeight(DensityUtil.dp(getContext(),50f));
                letterView.setTag(i);
                letterView.setText("  ");
                // Tapping a slot blanks it and marks it unfilled, so the next choice tap refills
                // the leftmost empty slot, which may be this one.
                letterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(letterView.getText().length()>0){
                            letterView.setText("  ");
                            letterView.setTextColor(getResources().getColor(ColorRes.selected_text_color_groups));
                            slotFilled.set((Integer) letterView.getTag(),false);
                        }

                    }
                });
                answerFlow.addView(letterView);

            }
            // Collects each distinct non-space letter once; for "hello" this gives h, e, l, o, and
            // the single l button is tapped twice to spell the word.
            if(!lotList.contains(wordEn.substring(i,i+1))&&!wordEn.substring(i,i+1).equals(" ")) {
                lotList.add(wordEn.substring(i, i + 1));
            }
        }
        //创建选项内容
        String[] array = lotList.toArray(new String[lotList.size()]);
        // Sorting hides the word's letter order. Strings sort by char code, so uppercase comes
        // before lowercase, e.g. "Tom" gives T, m, o.
        Arrays.sort(array);
        for (int i = 0; i < array.length; i++) {

            final TextView choiceView=new TextView(getContext());
                choiceView.setTag(i);
                choiceView.setTextColor(Color.parseColor("#ffffff"));
                choiceView.setHeight(DensityUtil.dp(getContext(),38f));
                choiceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp(getContext(),8f));
                choiceView.setText(""+array[i]);
                ViewGroup.MarginLayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                param.setMargins(DensityUtil.dp(getContext(),4f),DensityUtil.dp(getContext(),4f),DensityUtil.dp(getContext(),4f),DensityUtil.dp(getContext(),4f));
                choiceView.setLayoutParams(param);
                choiceView.setBackgroundResource(DrawableIds.button_shape_av_chi);
                choiceView.setGravity(Gravity.CENTER);
                choiceView.setMinWidth(DensityUtil.dp(getContext(),50f));
                choiceView.setMinHeight(DensityUtil.dp(getContext(),38f));
                choiceView.setPadding(DensityUtil.dp(getContext(),4f),0,DensityUtil.dp(getContext(),4f),0);

                choiceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fills only the leftmost unfilled slot, then breaks; once every slot is
                        // filled, further taps do nothing until a slot is cleared or reset.
                        for(int i = 0;i<slotFilled.size();i++){
                            if(!slotFilled.get(i)){
                                TextView letterView= (TextView) answerFlow.getChildAt(i);

                                // Copies the chosen letter into the slot; the choice button stays
                                // in place so repeated letters can be placed again.
                                letterView.setText(choiceView.getText());
                                slotFilled.set(i,true);
                                boolean isfill=true;
                                for(int j=0;j<slotFilled.size();j++) {
                                    if (!slotFilled.get(j)){
                                        isfill=false;
                                        break;
                                    }
                                }
                                // Checking runs only when the last empty slot is filled. For "cat"
                                // entered as "cta", positions 1 and 2 turn the wrong color,
                                // errorCount rises by 2 and showFailure runs.
                                if(isfill){
                                    boolean isCorrect=true;
                                    for(int k=0;k<wordEn.length();k++){
                                        if(!wordEn.substring(k,k+1).contains(" ")){
                                            TextView letterChild= (TextView) answerFlow.getChildAt(k);
                                            if(!letterChild.getText().equals(wordEn.substring(k,k+1))){

                                                letterChild.setTextColor(getResources().getColor(ColorRes.text_wrong));
                                                isCorrect=false;
                                                errorCount++;
                                            }else{
                                                letterChild.setTextColor(getResources().getColor(ColorRes.text_correct));

                                            }
                                        }
                                    }
                                    if(isCorrect){
                                        showSuccess();
                                    }else{
                                        showFailure();
                                    }

                                }
                                break;
                            }
                        }
                    }
                });
                letterFlow.addView(choiceView);

        }

        // The result area appears only on the last page: with pageCount 10, only page 9 shows it.
        if(page== pageCount -1){
            resultLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setListeners() {


        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preparePlayer();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        gameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ActivityCjcGameLian.class);
                startActivity(intent);
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every non-space slot back to blank and unfilled but leaves errorCount as
                // it is, so errors from earlier checks keep counting.
                for(int i=0;i<wordEn.length();i++){
                    if(!wordEn.substring(i,i+1).contains(" ")) {
                        slotFilled.set(i, false);
                        TextView letterView = (TextView) answerFlow.getChildAt(i);
                        letterView.setText("  ");
                        letterView.setTextColor(getResources().getColor(ColorRes.selected_text_color_groups));
                    }
                }
            }
        });
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(wordEn);
                // Hides the hint after 3000 ms. Each tap posts its own delay, so a tap at 0 s
                // hides the text shown by a tap at 2 s after only one second.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        hintText.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });

    }
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
    }

    /**
     * Points the shared player at the current audioUrl and plays it once prepared. The first call
     * creates the player; later calls reset it to the idle state, which setDataSource requires for
     * a player already used.
     */
    private void preparePlayer() {
        // Claims the shared player before using it, so this fragment's onDestroyView is the one
        // that releases it.
        playerOwner = this;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                //让mediaplayer加载路径
                mediaPlayer.setDataSource(audioUrl);
                //异步加载资源
                mediaPlayer.prepareAsync();
                //设置资源加载异步监听
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        //准备完成，开启播放
                        mediaPlayer.start();
                        //刷新播放按钮
                        playIcon.setImageResource(DrawableRes.ic_audio_playing);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {

                        // 判断是否销毁的Fragment
                        if (binding == null) {
                            return;
                        }
                        playIcon.setImageResource(DrawableRes.ic_audio_paused);
                    }
                });
            } catch (IOException e) {
                // If setDataSource fails, the player stays non-null with no source; the next tap
                // resets it and tries again.
                e.printStackTrace();
            }
        } else {
            mediaPlayer.reset();
            try {
                //让mediaplayer加载路径
                mediaPlayer.setDataSource(audioUrl);
                //异步加载资源
                mediaPlayer.prepareAsync();
                //设置资源加载异步监听
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        //准备完成，开启播放
                        mediaPlayer.start();
                        //刷新播放按钮
                        playIcon.setImageResource(DrawableRes.ic_audio_playing);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // 判断是否销毁的Fragment
                        if (binding== null) {
                            return;
                        }
                        playIcon.setImageResource(DrawableRes.ic_audio_paused);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    

    @Override
    public void updateProgress() {
        // index is zero-based, so the first of 20 words shows 1/20.
        progressText.setText("单词拼写" + (index + 1) + "/" + words.size());
    }

    /**
     * Marker type the hosting activity must implement for the cast in initWord; it declares no
     * methods.
     */
    public interface Host {}
}
