/*
 * A drag-and-drop fill-in exercise: the learner long-presses word chips in a flow layout and drops
 * each onto a grid cell that shows an image. `load` must run before `initData`, which picks the
 * exercise and builds one `DragItem` per image, pairing it with the answer in stored order, while
 * the chips appear in alphabetical order. Drops write the word into the cell's `DragItem` and hide
 * the chip, and reset restores every chip and clears the answers. Submit joins the answers with
 * "^", compares them with the expected ones, and marks the exercise answered. After that the grid
 * colours each answer and shows the correct word, and an answered exercise is later rebuilt from
 * the stored user answer.
 */
package app.core.main.dragfill;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.vw.MyGridView;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import common.app.core.util.ToastUtil;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import common.app.core.adapter.BaseListAdapter;
import app.base.common.util.DpUtil;
import com.gyf.immersionbar.ImmersionBar;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Screen for one drag-fill exercise; its views are injected from the layout, and the exercise list
 * comes from `load`.
 */
@ContentView(R.layout.fragment_exercise6)
public class DragExerciseFragment extends BaseFragment {
    /**
     * Position of the current exercise in `exercises`, both set by `load` and read in `initData`.
     */
    private int ex_index;
    private ArrayList<ExerciseBank.ExerciseGroup.Exercise> exercises;
    private ExerciseBank.ExerciseGroup.Exercise exercise;
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    @ViewInject(R.id.gridView)
    public MyGridView gridView;
    /**
     * Expected answers sorted alphabetically; each entry backs one draggable chip.
     */
    private List<String> quesions;
    /**
     * One item per grid cell in the stored answer order; stays null when initialization gives up.
     */
    private ArrayList<DragItem> dragobjs;
    @ViewInject(R.id.rt_bt)
    private Button rt_bt;
    @ViewInject(R.id.sb_bt)
    private Button sb_bt;
    private DragGridAdapter gridImgAdapter;
    /**
     * Chip whose long press started the latest drag; a successful drop hides it.
     */
    private TextView nowDragTextView;
    /**
     * Image loading options shared by every grid cell: 120dp size, 5dp corners, launcher icon
     * while loading and on failure.
     */
    public ImageOptions imageOptions;

    @Override
    public void initView() {

    }

    /**
     * Only stores the list and index; nothing is built until `initData` runs.
     */
    public void load(ArrayList<ExerciseBank.ExerciseGroup.Exercise> exercises, int ex_index, int group_index) {
        this.exercises = exercises;
        this.ex_index = ex_index;
    }

    @Override
    public void setListener() {
        // Reset applies only before submission. It shows every chip again and clears every item's
        // user answer, relying on the chip count matching the item count, since both come from the
        // number of answers. If initialization gave up, no chips were added, so the loop never
        // touches the null item list.
        rt_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!exercise.isAnswered()) {
                    for (int i = 0; i < flowlayout.getChildCount(); i++) {
                        flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                        dragobjs.get(i).setUserAnswer("");
                        gridImgAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Submit works once: it marks the exercise answered, so later taps and drops do nothing.
        sb_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!exercise.isAnswered() && dragobjs != null) {
                    exercise.setAnswered(true);
                    String ua = "";
                    boolean f = true;
                    for (int i = 0; i < dragobjs.size(); i++) {
                        // Empty cells keep their slot, so answers "cat", "", "dog" give
                        // "cat^^dog"; this lets the answered path split them back by position.
                        ua = ua + (i < dragobjs.size() - 1 ? dragobjs.get(i).getUserAnswer() + "^" : dragobjs.get(i).getUserAnswer());

                        // An empty cell counts as wrong unless its expected answer is also empty.
                        if (!dragobjs.get(i).getUserAnswer().equals(dragobjs.get(i).getAnswer())) {
                            f = false;
                        }
                    }

                    exercise.setUserAnswer(ua);
                    // Revealed is set only when every cell matches; the right or error sound
                    // follows the same result.
                    if (f) {
                        exercise.setRevealed(true);
                        playRightAudio();
                    } else {
                        playErrorAudio();
                        exercise.setRevealed(false);
                    }

                    // Redraw so the adapter's answered branch colours the answers and shows the
                    // expected words.
                    gridImgAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void initData() {
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher).build();

        //排序答案数组
        exercise = exercises.get(ex_index);
        // Two splits of the same string: `answers` is sorted to order the chips, and `sortlsArr`
        // keeps the stored order that pairs with the images. For "dog^cat" the chips read "cat",
        // "dog", while the cells expect "dog" then "cat".
        String[] answers = exercise.getAnswerInfo().split("\\^");
        String[] sortlsArr = exercise.getAnswerInfo().split("\\^");
        Arrays.sort(answers);
        quesions = Arrays.asList(answers);

        // Image names are separated by CRLF, one per cell, in the same order as the answers.
        String[] imgStrArr = exercise.getImageNames().split("\r\n");
        ArrayList<String> proxyUrls;
        if (!exercise.isAnswered()) {
            // If the number of answers differs from the number of image names, the screen gives up
            // with a toast. The grid then gets no adapter and dragobjs stays null.
            if (sortlsArr.length != imgStrArr.length) {
                ToastUtil.showToast("数据初始化失败!");
                return;
            }

            dragobjs = new ArrayList<>();
            // Cell i gets image i and answer i, and starts with an empty user answer.
            for (int i = 0; i < sortlsArr.length; i++) {
                DragItem item = new DragItem();
                item.setImageName(imgStrArr[i]);
                item.setUserAnswer("");
                item.setAnswer(sortlsArr[i]);
                dragobjs.add(item);
            }

            // One chip per sorted answer; a repeated word gives two chips with the same tag.
            for (int i = 0; i < quesions.size(); i++) {
                TextView textview = new TextView(getContext());
                // The tag holds the word itself. The drag payload is read from it, and the drop
                // handler matches tags against a cell's text to find the hidden chip to show again.
                textview.setTag(quesions.get(i));
                textview.setTextColor(Color.parseColor("#ffffff"));
                textview.setHeight(DpUtil.dpToPx(getContext(), 38));
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 7));
                textview.setText(quesions.get(i) + "");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(DpUtil.dpToPx(getContext(), 4), DpUtil.dpToPx(getContext(), 5), DpUtil.dpToPx(getContext(), 4), DpUtil.dpToPx(getContext(), 4));
                textview.setLayoutParams(params);
                textview.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                textview.setGravity(Gravity.CENTER);
                textview.setMinWidth(DpUtil.dpToPx(getContext(), 50));
                textview.setMinHeight(DpUtil.dpToPx(getContext(), 38));
                textview.setPadding(DpUtil.dpToPx(getContext(), 4), 0, DpUtil.dpToPx(getContext(), 4), 0);

                // A long press starts dragging the word onto one of the grid cells
                textview.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        nowDragTextView = (TextView) view;

                        // The drag carries the word as plain text, which is the only type the
                        // cells accept when a drag starts.
                        ClipData.Item item = new ClipData.Item((String) view.getTag());
                        ClipData data = new ClipData("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                        view.startDrag(data, shadowBuilder, null, 0);
                        return true;
                    }
                });
                flowlayout.addView(textview);
            }

            // Image URLs, also CRLF-separated, are looked up by grid position in the adapter; the
            // list is empty when there are none.
            proxyUrls = new ArrayList<>();
            if (!TextUtils.isEmpty(exercise.imageUrls)) {
                Collections.addAll(proxyUrls, exercise.imageUrls.split("\r\n"));
            }

            gridImgAdapter = new DragGridAdapter(getContext(), dragobjs, proxyUrls);
        } else {
            // An answered exercise only needs at least as many images as answers, and any extra
            // images are ignored. No chips are built here, so nothing can be dragged.
            if (sortlsArr.length > imgStrArr.length) {
                ToastUtil.showToast("数据初始化失败!");
                return;
            }

            dragobjs = new ArrayList<>();

            // The limit of -1 keeps trailing empty parts, so "cat^" yields "cat" and "" instead of
            // a single entry.
            String[] userAnswers = exercise.getUserAnswer().split("\\^", -1);
            for (int i = 0; i < sortlsArr.length; i++) {
                DragItem item = new DragItem();
                item.setImageName(imgStrArr[i]);
                item.setUserAnswer(userAnswers[i]);
                item.setAnswer(sortlsArr[i]);
                dragobjs.add(item);
            }
            proxyUrls = new ArrayList<>();
            if (!TextUtils.isEmpty(exercise.imageUrls)) {
                Collections.addAll(proxyUrls, exercise.imageUrls.split("\r\n"));
            }

            gridImgAdapter = new DragGridAdapter(getContext(), dragobjs, proxyUrls);
        }

        // Not reached when either path returns early, which leaves the grid without an adapter.
        gridView.setAdapter(gridImgAdapter);

    }

    /**
     * Status bar text is drawn light, and ImmersionBar leaves the navigation bar alone.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(false);
        immersionBar.navigationBarEnable(false);
        immersionBar.init();
    }

    /**
     * Model for one grid cell: the image file name, the expected word and the dropped word (""
     * while the cell is empty).
     */
    public class DragItem {
        public String answer;
        public String imageName;
        public String userAnswer;

        public DragItem() {

        }

        public String getAnswer() {
            return answer;
        }

        public void setUserAnswer(String userAnswer) {
            this.userAnswer = userAnswer;
        }

        public String getImageName() {
            return imageName;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public String getUserAnswer() {
            return userAnswer;
        }
    }

    /**
     * Caches a cell's three views in the cell's tag so recycled views skip the lookups.
     */
    public class ViewHolder {
        public ImageView imageView;
        public TextView userText;
        public TextView answerText;

        public ViewHolder(TextView userText, TextView answerText, ImageView imageView) {
            this.userText = userText;
            this.answerText = answerText;
            this.imageView = imageView;
        }
    }

    /**
     * Its items are the same `dragobjs` list, so a drop's write to an item is what submit later
     * reads.
     */
    public class DragGridAdapter extends BaseListAdapter {
        public ArrayList<String> proxyUrls;

        public DragGridAdapter(Context context, ArrayList<DragItem> items, ArrayList<String> proxyUrls) {
            super(context, items);
            this.proxyUrls = proxyUrls;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A fresh cell is inflated only when no recycled view is offered; otherwise the holder
            // comes back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_ex6_grid_item, null);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.iv);
                TextView userText = (TextView) convertView.findViewById(R.id.tv);
                TextView answerText = (TextView) convertView.findViewById(R.id.tv2);
                holder = new ViewHolder(userText, answerText, imageView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DragItem obj = (DragItem) items.get(position);
            holder.userText.setText(obj.getUserAnswer());
            holder.answerText.setText(obj.getAnswer());

            // With `m_olduser` set, the image loads from a fixed remote folder by file name.
            // Otherwise a cached file named by the current book id and the image name is used when
            // it exists. If it does not, the URL at the same position in `proxyUrls`, with the
            // file name appended, is passed through the application proxy, so that list needs an
            // entry for every uncached position.
            if (myuser.m_olduser) {
                x.image().bind(holder.imageView, "http://images.example/upload/exercise/img/" + obj.getImageName(), imageOptions, null);
            } else {
                String imagePath = BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + obj.getImageName();
                File imagefile = new File(imagePath);
                String iu;
                if (!imagefile.exists()) {
                    iu = proxyUrls.get(position);
                    iu += "&filename=" + obj.getImageName();
                    iu = BaseMyApplication.getProxy().getProxyUrl(iu);
                } else {
                    iu = imagePath;
                }
                x.image().bind(holder.imageView, iu, imageOptions, null);

            }


            // After submission a filled cell turns green on a match and red otherwise, and the
            // expected word becomes visible. Before submission the text is black and the expected
            // word is hidden.
            if (exercise.isAnswered()) {
                if (!TextUtils.isEmpty(obj.getUserAnswer()) && !TextUtils.isEmpty(obj.getAnswer())) {

                    if (obj.getUserAnswer().equals(obj.getAnswer())) {
                        holder.userText.setTextColor(getResources().getColor(R.color.truegreen));
                    } else {
                        holder.userText.setTextColor(getResources().getColor(R.color.truered));
                    }
                }
                holder.answerText.setVisibility(View.VISIBLE);
            } else {
                holder.userText.setTextColor(Color.BLACK);
                holder.answerText.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // Each cell is its own drop target, and the listener captures this position's holder
            // and item.
            convertView.setOnDragListener(new View.OnDragListener() {
                        @Override
                        public boolean onDrag(View view, DragEvent dragEvent) {
                            switch (dragEvent.getAction()) {
                                case DragEvent.ACTION_DRAG_STARTED:
                                    // Returning true here is what lets the cell receive the later
                                    // events of a plain-text drag.
                                    if (dragEvent.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                        return true;
                                    }
                                    return false;
                                case DragEvent.ACTION_DRAG_ENTERED:
                                    // The grey highlight marks the cell under the finger; leaving
                                    // or dropping restores white.
                                    view.setBackgroundColor(Color.LTGRAY);

                                    return true;
                                case DragEvent.ACTION_DRAG_LOCATION:
                                    return true;

                                case DragEvent.ACTION_DRAG_EXITED:
                                    view.setBackgroundColor(Color.WHITE);

                                    return true;
                                case DragEvent.ACTION_DROP:
                                    // Drops after submission are refused, so answers cannot change
                                    // once graded.
                                    if (exercise.isAnswered()) {
                                        view.setBackgroundColor(Color.WHITE);
                                        return false;
                                    }
                                    ClipData.Item item = dragEvent.getClipData().getItemAt(0);
                                    String dragData = item.getText().toString();
                                    // Show the word that was in this cell again before replacing it
                                    if (!holder.userText.getText().toString().equals("")) {
                                        for (int i = 0; i < flowlayout.getChildCount(); i++) {
                                            // Matches the chip whose tag equals the cell's current
                                            // word and is hidden, and stops at the first one, so
                                            // with repeated words exactly one chip comes back.
                                            if (flowlayout.getChildAt(i).getTag().equals(holder.userText.getText().toString())
                                                    && flowlayout.getChildAt(i).getVisibility() == View.GONE) {
                                                flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                                break;
                                            }
                                        }
                                    }
                                    // Both the visible text and the model are updated, so submit
                                    // sees the word without a redraw.
                                    holder.userText.setText(dragData);
                                    obj.setUserAnswer(dragData);
                                    view.setBackgroundColor(Color.WHITE);

                                    // The dragged chip disappears only on a successful drop; an
                                    // abandoned drag leaves it visible.
                                    nowDragTextView.setVisibility(View.GONE);
                                    return true;

                                case DragEvent.ACTION_DRAG_ENDED:
                                    return true;
                                default:
                                    break;
                            }
                            return false;
                        }
                    }

            );

            return convertView;
        }

    }
}
