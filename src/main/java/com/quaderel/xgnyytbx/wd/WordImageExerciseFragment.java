/*
 * Shows one image-choice exercise for a word and plays its audio. setData picks the word and
 * exercise, loadExercise splits the exercise's raw and answer text into a question, a correct
 * option index and an answer word, and bindData fills the views and gives the option images to a
 * grid adapter. A tap on a grid cell records the answer, colours the cells, fills the blank in the
 * question, then shows the result dialog or moves on. Audio runs through one static MediaPlayer
 * shared by all instances, and audioOwner records which fragment may release it.
 */
package com.quaderel.xgnyytbx.wd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.gm.ActivityGameUnitList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import adapter.BaseListAdapter;

import base.BaseExerciseFragment;

import databinding.ExerciseBinding;

import res.LayoutIds;
import res.ViewIds;
import res.DrawableIds;

import util.PlayerUtils;

public class WordImageExerciseFragment extends BaseExerciseFragment {
    /**
     * Shared by every instance of this fragment: the first startAudio call creates it, and later
     * calls reset and reuse it.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * The fragment that last called startAudio; onDestroyView releases the player only when it is
     * called on this instance.
     */
    private static WordImageExerciseFragment audioOwner;
    public ImageOptions imageOptions;
    public List wordList;
    public Word currentWord;
    public Word.Exercise currentExercise;
    public ExerciseBinding binding;
    public RelativeLayout resultLayout;
    public TextView progressView;
    public TextView questionView;
    public TextView translationView;
    public LinearLayout audioLayout;
    public ImageView speakerIcon;
    public LinearLayout closeView;
    public GridView optionGrid;
    /**
     * Index of the correct grid option; it stays -1 when the exercise has no answer info.
     */
    public int answerIndex = -1;
    public String answerText = "";
    /**
     * -1 until the user taps an option; taps are accepted only while it is -1, so only the first
     * choice counts.
     */
    public int selectedIndex = -1;
    public Button unitListButton;
    /**
     * Index into currentWord's exercises; wordPosition indexes wordList, and positionInSet is
     * compared with totalCount - 1 to detect the last exercise of the set.
     */
    public int exerciseIndex;
    public int wordPosition;
    public int positionInSet;
    public int totalCount;

    /**
     * Caches the cell's ImageView in the view tag so recycled cells skip findViewById.
     */
    public class GridItemHolder {
        public ImageView imageView;

        public GridItemHolder(ImageView imageView) {
            this.imageView = imageView;
        }
    }

    /**
     * Items are image file names; urlPrefixes is a parallel list read at the same position when an
     * offline image must come through the proxy.
     */
    public class ExerciseGridAdapter extends BaseListAdapter {
        public ArrayList urlPrefixes;

        public ExerciseGridAdapter(Context context, ArrayList list, ArrayList urlPrefixes) {
            super(context, list);
            this.urlPrefixes = urlPrefixes;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(LayoutIds.ITEM_GRID_IMAGE, parent, false);
                ImageView imageView = convertView.findViewById(ViewIds.IMAGE_VIEW);
                holder = new GridItemHolder(imageView);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }


            // Online units load the image from a fixed remote folder plus its name. Offline units
            // use the local file audioDir + unitId + "_" + name and, if it is absent, a proxy URL,
            // which needs a prefix entry at this position.
            if (unit.isOnline) {
                x.image().bind(holder.imageView, "http://media.example/upload/exercise/img/" + items.get(position), imageOptions, null);
            } else {
                String imgFileName = BaseMyApplication.audioDir + unit.unitId + "_" + items.get(position);
                String imgUrl = imgFileName;
                if (!new File(imgFileName).exists()) {
                    imgUrl = BaseMyApplication.getProxyServer().getProxyUrl(urlPrefixes.get(position) + "&filename=" + items.get(position));
                }
                x.image().bind(holder.imageView, imgUrl, imageOptions, null);
            }

            // After a pick, the chosen cell turns green if correct and red if wrong, and the
            // answer cell is always green. For example, answer 2 and pick 0 give cell 0 red and
            // cell 2 green.
            if (selectedIndex != -1 && position == selectedIndex && position == answerIndex) {
                convertView.setBackgroundColor(Color.parseColor("#008000"));
            }

            if (selectedIndex != -1 && position == selectedIndex && selectedIndex != answerIndex) {
                convertView.setBackgroundColor(Color.parseColor("#d83b36"));
            }

            if (selectedIndex != -1 && position == answerIndex) {
                convertView.setBackgroundColor(Color.parseColor("#008000"));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the pick as a string index, redraws the grid to apply colours,
                    // reveals the translation, and puts answerText in place of the "_?_" blank. A
                    // correct pick shows the result dialog; a wrong one calls nextExercise.
                    if (selectedIndex == -1) {
                        selectedIndex = position;
                        currentExercise.setUserAnswer(selectedIndex + "");
                        notifyDataSetChanged();
                        translationView.setVisibility(View.VISIBLE);
                        questionView.setText(questionView.getText().toString().replace("_?_", answerText));
                        if (selectedIndex == answerIndex) {
                            showResultDialog();
                        } else {
                            nextExercise();
                        }
                    }
                }
            });

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, since items have no other stable key.
            return position;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the owning fragment releases the shared player, so destroying a fragment does not
        // stop audio another instance started. Clearing binding lets the completion callback skip
        // the icon update once the view is gone.
        if (mediaPlayer != null && audioOwner == this) {
            mediaPlayer.release();
            mediaPlayer = null;
            audioOwner = null;
        }
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads binding, so it needs onCreateView to have run first.
        PlayerUtils.play(context, binding.header.speakerIcon);
    }

    @Override
    public void bindData() {
        // wordPosition is zero-based, so position 2 of 10 words shows the label followed by
        // "3/10".
        progressView.setText("单词练习" + (wordPosition + 1) + "/" + wordList.size());
        questionView.setText(currentExercise.getQuestion());
        // The translation text is set here but only made visible by a tap on an option.
        if (currentExercise.getTranslation() != null) {
            translationView.setText(currentExercise.getTranslation());
        }


        // The audio row is shown only when the exercise names an audio file.
        if (null != currentExercise.getAudioFile() && !currentExercise.getAudioFile().equals("")) {
            audioLayout.setVisibility(View.VISIBLE);
        }

        ArrayList items = new ArrayList();
        ArrayList urlPrefixes = new ArrayList();

        if (!TextUtils.isEmpty(currentExercise.urlPrefixText)) {
            // Offline prefixes are split on CRLF; image names are split on LF for online units and
            // CRLF for offline ones, so "a.png\r\nb.png" gives two items offline.
            String[] splitStr = currentExercise.urlPrefixText.split("\r\n");
            Collections.addAll(urlPrefixes, splitStr);
        }

        if (!TextUtils.isEmpty(currentExercise.getImagesText())) {
            String[] splitStr = unit.isOnline ? currentExercise.getImagesText().split("\n") : currentExercise.getImagesText().split("\r\n");
            Collections.addAll(items, splitStr);
        }

        // A new adapter is built on each bind, reading the current selectedIndex and answerIndex.
        optionGrid.setAdapter(new ExerciseGridAdapter(getActivityContext(), items, urlPrefixes));
    }

    @Override
    public void loadExercise() {
        // Resets answer state so a reloaded exercise starts unanswered.
        answerIndex = -1;
        answerText = "";
        selectedIndex = -1;

        // Options shared by every grid image: a 120dp square scaled to fit, 5dp corners, and the
        // placeholder while loading or on failure.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120)) //设置图片大小
                .setRadius(DensityUtil.dip2px(5)) //设置圆角半径(px)
                .setImageScaleType(ImageView.ScaleType.FIT_XY) //设置缩放类型
                .setLoadingDrawableId(DrawableIds.PLACEHOLDER) //设置加载中的图片
                .setFailureDrawableId(DrawableIds.PLACEHOLDER) //设置加载失败后的图片
                .build(); //设置图片参数

        // Needs setData to have run first, since it reads currentWord and exerciseIndex.
        currentExercise = currentWord.getExercises().get(exerciseIndex);
        String[] splitStr = currentExercise.getRawText().split("\\^");
        currentExercise.setQuestion(splitStr[0]);
        // "___" becomes the "_?_" marker that the tap handler later swaps for answerText.
        if (currentExercise.getQuestion().indexOf("___") >= 0) {
            currentExercise.setQuestion(currentExercise.getQuestion().replace("___", "_?_"));
        }
        if (splitStr.length >= 2) {
            currentExercise.setAnswerRaw(splitStr[1]);
        }

        // 答案信息格式：正确选项序号^答案文本
        if (currentExercise.getAnswerInfo() != null && !currentExercise.getAnswerInfo().equals("")) {
            // Answer info "2^cat" gives answerIndex 2 and answerText "cat". A non-numeric first
            // part throws NumberFormatException, and a missing second part throws
            // ArrayIndexOutOfBoundsException.
            answerIndex = Integer.parseInt(currentExercise.getAnswerInfo().split("\\^")[0]);
            answerText = currentExercise.getAnswerInfo().split("\\^")[1];
        }

        // Only the last exercise of the set (positionInSet == totalCount - 1) shows the result
        // layout.
        if (positionInSet == totalCount - 1) {
            resultLayout.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void initListeners() {
        // Builds the audio path the same way as images: a fixed remote mp3 folder online, or the
        // local file with a proxy fallback offline using the exercise's audioUrlPrefix.
        audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String audioFileName = "";
                if (unit.isOnline) {
                    audioFileName = "http://media.example/upload/exercise/mp3/" + currentExercise.getAudioFile();
                } else {
                    audioFileName = BaseMyApplication.audioDir + unit.unitId + "_" + currentExercise.getAudioFile();
                    if (!new File(audioFileName).exists()) {
                        audioFileName = BaseMyApplication.getProxyServer().getProxyUrl(currentExercise.audioUrlPrefix + "&filename=" + currentExercise.getAudioFile());
                    }

                }

                startAudio(audioFileName);
            }
        });

        // Opens the unit list screen on top of the current one.
        unitListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivityContext(), ActivityGameUnitList.class);
                startActivity(intent);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible, audio starts after a 500 ms delay. The null check
        // covers a call that comes before loadExercise has set currentExercise.
        if (isVisibleToUser()) {
            //播放语音
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentExercise != null && currentExercise.getAudioFile() != null && !currentExercise.getAudioFile().equals("")) {

                        String audioFileName = "";
                        if (unit.isOnline) {
                            audioFileName = "http://media.example/upload/exercise/mp3/" + currentExercise.getAudioFile();
                        } else {
                            audioFileName = BaseMyApplication.audioDir + unit.unitId + "_" + currentExercise.getAudioFile();
                            if (!new File(audioFileName).exists()) {
                                audioFileName = BaseMyApplication.getProxyServer().getProxyUrl(currentExercise.audioUrlPrefix + "&filename=" + currentExercise.getAudioFile());
                            }
                        }

                        startAudio(audioFileName);

                    }
                }
            }, 500);
        }
    }

    /**
     * Caches views from the binding; bindData and initListeners use these fields, so this must run
     * before them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 使用 ViewBinding 加载布局
        binding = ExerciseBinding.inflate(inflater, container, false);

        // 初始化视图控件
        resultLayout = binding.resultLayout;
        unitListButton = binding.unitListButton;
        progressView = binding.header.progressView;
        questionView = binding.questionView;
        translationView = binding.translationView;
        optionGrid = binding.optionGrid;
        audioLayout = binding.audioLayout;
        speakerIcon = binding.speakerIcon;
        closeView = binding.header.closeView;

        return binding.getRoot();
    }

    /**
     * Stores the word list and positions and picks currentWord; wordPosition must be a valid index
     * into wordList or the get throws.
     */
    public void setData(List wordList, int wordPosition, int exerciseIndex, int positionInSet, int totalCount) {
        this.wordList = wordList;
        this.wordPosition = wordPosition;
        this.exerciseIndex = exerciseIndex;
        this.currentWord = (Word) wordList.get(wordPosition);
        this.positionInSet = positionInSet;
        this.totalCount = totalCount;
    }

    /**
     * Claims ownership first so this fragment's onDestroyView releases the player. Either branch
     * prepares the source asynchronously, starts playback with the play icon once prepared, and
     * sets the stop icon on completion unless the view is destroyed.
     */
    private void startAudio(String path) {
        audioOwner = this;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        speakerIcon.setImageResource(DrawableIds.PLAY_ICON);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        if (binding == null) {
                            return;
                        }
                        speakerIcon.setImageResource(DrawableIds.STOP_ICON);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning false tells MediaPlayer the error was not handled, so the
                        // completion listener runs and the icon goes back to stop.
                        return false;
                    }
                });

            } catch (IOException e) {
                // A failed setDataSource leaves the new player created but unprepared; the next
                // call takes the reset branch.
                e.printStackTrace();
            }
            return;
        }
        try {
            // reset returns the reused player to its idle state so that setDataSource is allowed
            // again.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    speakerIcon.setImageResource(DrawableIds.PLAY_ICON);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    if (binding == null) {
                        return;
                    }
                    speakerIcon.setImageResource(DrawableIds.STOP_ICON);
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

}
