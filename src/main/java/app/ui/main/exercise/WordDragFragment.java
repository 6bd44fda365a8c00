/*
 * Runs one drag-to-fill word exercise: the answer words become chips in a flow layout, and the
 * picture cells in a grid are the drop targets. load() picks the word and exercise, and initData()
 * then builds one DragItem per picture plus the chips from the same text. A drop writes the word
 * into the cell's DragItem and hides the chip it came from. Submit grades the items and plays a
 * sound, and Reset clears them; the grid adapter reads if_submitted to choose between hidden and
 * graded answer styling.
 */
package app.ui.main.exercise;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.cjc.ActivityCjcGameLian;
import com.quaderel.xgnyytbx.vw.MyGridView;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.gyf.immersionbar.ImmersionBar;
import common.app.core.adapter.BaseListAdapter;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import com.quaderel.xgnyytbx.ety.Word;
import common.app.core.util.ToastUtil;
import app.base.common.util.DpUtil;

/**
 * 单词练习6拖拽方式
 */

@ContentView(R.layout.fragment_word_exercise6)
public class WordDragFragment extends BaseFragment{

    /**
     * Container for the draggable answer chips; each child's tag is its answer word, and the drop
     * and reset code depends on that.
     */
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    @ViewInject(R.id.rt_bt)
    private Button rt_bt;
    @ViewInject(R.id.sb_bt)
    private Button sb_bt;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    /**
     * Grid of picture cells backed by DragGridAdapter; each cell is a drop target.
     */
    @ViewInject(R.id.gridView)
    public MyGridView gridView;
    /**
     * Hidden until the last exercise in the sequence; it holds the button that opens the game
     * activity.
     */
    @ViewInject(R.id.yx_rl)
    private RelativeLayout yx_rl;
    @ViewInject(R.id.yx_bt)
    private Button yx_bt;
    @ViewInject(R.id.left_ll)
    private LinearLayout lf_ll;

    /**
     * The Word selected by load(); initData() reads its exercise items, so load() must run before
     * the view is built.
     */
    private Word nowword;
    private DragGridAdapter gridImgAdapter;
    /**
     * Position of this exercise and the total count; when poos equals summ - 1 the closing panel
     * is shown.
     */
    private int poos,summ;
    public ImageOptions imageOptions;
    public List<Word> wordArrayList;
    /**
     * _index selects the word in wordArrayList and gives the 1-based title; ex_index selects the
     * exercise item inside that word.
     */
    private int _index,ex_index;
    private Word.ContentItem exercise;
    /**
     * One entry per picture, in the original answer order. It stays null if initData() finds
     * mismatched data, which is why submit checks for null.
     */
    private ArrayList<DragItem> dragobjs;
    /**
     * Answer words in sorted order, used only to lay out the chips, so chip order does not reveal
     * which picture each word belongs to.
     */
    private List<String> quesions;
    /**
     * Chip from the most recent long press; a drop hides it, so it must still refer to the chip
     * being dragged.
     */
    private TextView nowDragTextView;
    private String now_drag_txt = "";
    /**
     * True between a complete submit and the next reset. It blocks repeat grading and makes the
     * adapter show the correct answers and colours.
     */
    private boolean if_submitted = false;
    private static final String IMAGEVIEW_TAG = "已经拖到目标区域了";
    @Override
    public void initData() {
        // Resets the graded state each time the data is built, so a rebuilt view starts
        // unanswered.
        if_submitted = false;
        // Shared by every grid cell's image load: a 120dp box with rounded corners, and the
        // launcher icon shown while loading and on failure.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        exercise = nowword.getItems().get(ex_index);
        // The exercise text holds answers separated by "^". Two arrays are split because one is
        // sorted for the chips, while the other keeps the order that matches the pictures.
        String[] answers = exercise.getText().split("\\^");
        String[] realanswers = exercise.getText().split("\\^");
        Arrays.sort(answers);
        quesions = Arrays.asList(answers);
        // Image names are listed one per CRLF-separated line and are paired with answers by index.
        // For example, "cat^apple^dog" with three image lines pairs image 0 with cat; the chips
        // show apple, cat, dog.
        String[] imgnames = exercise.getName().split("\r\n");
        // Building is all or nothing: if the counts differ, no items or chips are made and only
        // the toast appears.
        if(realanswers.length == imgnames.length){
            this.dragobjs = new ArrayList<>();
            for(int i = 0;i < realanswers.length;i++){
                DragItem dragItem = new DragItem();
                dragItem.setImageName(imgnames[i]);
                dragItem.setUserAnswer("");
                dragItem.setAnswer(realanswers[i]);
                dragobjs.add(dragItem);
            }

            // Creates one styled chip per sorted answer. Duplicate answers produce duplicate
            // chips.
            for(int i = 0;i < quesions.size();i++){
                TextView tv = new TextView(getContext());
                // The tag carries the answer word; the drop handler and the restore loop match
                // chips by this tag, not by the visible text.
                tv.setTag(quesions.get(i));
                tv.setTextColor(Color.parseColor("#ffffff"));
                tv.setHeight(DpUtil.dp2px(getContext(),40));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dp2px(getContext(),8));
                tv.setText( "" + quesions.get(i));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DpUtil.dp2px(getContext(),4),DpUtil.dp2px(getContext(),5),DpUtil.dp2px(getContext(),4),DpUtil.dp2px(getContext(),4));

                tv.setLayoutParams(lp);
                tv.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                tv.setGravity(android.view.Gravity.CENTER);
                tv.setMinWidth(DpUtil.dp2px(getContext(),50));
                tv.setMinHeight(DpUtil.dp2px(getContext(),40));
                tv.setPadding(DpUtil.dp2px(getContext(),4),0,DpUtil.dp2px(getContext(),4),0);

                // 长按动作
                tv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Remembers the source chip and its word before the drag starts, because
                        // the drop handler in the grid cannot otherwise tell which chip to hide.
                        nowDragTextView = (TextView) view;
                        now_drag_txt = (String) view.getTag();
                        // 创建并设置拖拽数据
                        ClipData.Item item = new ClipData.Item((String) view.getTag());
                        String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                        // The clip carries the word as plain text; cells accept a drag only when
                        // its description has the plain-text type.
                        ClipData dragData = new ClipData("", mimeTypes, item);

                        // 创建阴影并开始拖拽
                        View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
                        view.startDrag(dragData, myShadow, null, 0);

                        return true;
                    }
                });
                flowlayout.addView(tv);
            }

            // Hint lines, split on CRLF, are matched to grid cells by position; the adapter uses
            // them only when a local image file is missing.
            ArrayList<String> hints = new ArrayList<>();
            if(!TextUtils.isEmpty(exercise.hint)){
                String[] hintarr = exercise.hint.split("\r\n");
                Collections.addAll(hints,hintarr);
            }
            gridImgAdapter = new DragGridAdapter(getContext(), this.dragobjs,hints);
            gridView.setAdapter(gridImgAdapter);
            // Only the last exercise (for example, poos 4 of summ 5) shows the closing panel.
            if(poos == summ - 1){
                yx_rl.setVisibility(View.VISIBLE);
            }
        }else{
            ToastUtil.show("数据初始化失败!");
        }
    }


    @Override
    public void initImmersionBar() {
        // Uses light status-bar icons and does not pad the content for system windows.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(false);
        immersionBar.fitsSystemWindows(false);
        immersionBar.init();
    }

    @Override
    public void initView() {
        // Shows a 1-based counter; for example, _index 0 among 10 words gives "单词练习1/10".
        title_tv.setText("单词练习" + (_index + 1) + "/" + wordArrayList.size());
    }

    /**
     * Must be called before initData() and initView(), since both read the word list and indexes
     * stored here; nothing here touches views.
     */
    public void load(List<Word> word,int index,int iex_index,int poos,int summ){
        this.wordArrayList = word;
        this._index = index;
        this.ex_index = iex_index;
        this.nowword = wordArrayList.get(_index);
        this.poos = poos;
        this.summ = summ;
    }
    @Override
    public void setListener() {
        // Reset makes every chip visible again and clears each item's answer. It indexes dragobjs
        // by chip position, which relies on the chip count equalling the item count checked in
        // initData().
        rt_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if_submitted = false;
                for(int i = 0;i < flowlayout.getChildCount();i++){
                    flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                    dragobjs.get(i).setUserAnswer("");
                    gridImgAdapter.notifyDataSetChanged();
                }
            }
        });
        sb_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断对错，播放声音
                if(!if_submitted && dragobjs != null){
                // flag records whether all answers are right; flags records whether every cell has
                // been filled.
                Boolean flag = true;
                Boolean flags = true;
                for(int i = 0;i < dragobjs.size();i++){
                    if(dragobjs.get(i).getUserAnswer().equals("")){
                        flags = false;
                    }
                }
                // An incomplete grid only shows a toast and stays ungraded, so the user can keep
                // dropping words.
                if(flags){
                    if_submitted = true;
                }else{
                    ToastUtil.show("未作答完毕！");
                    return ;
                }
                // Grading stops at the first mismatch; one wrong cell makes the whole attempt
                // wrong and plays the error sound.
                for(int i = 0;i < dragobjs.size();i++){
                    if(!dragobjs.get(i).getUserAnswer().equals(dragobjs.get(i).getAnswer())){
                        flag = false;
                        break;
                    }
                }
                if(flag){
                    playRightAudio();
                }else{
                    playErrorAudio();
                }
                // Redraws the cells so getView() applies the green/red colours and reveals the
                // correct answers now that if_submitted is true.
                gridImgAdapter.notifyDataSetChanged();
            }}
        });
        yx_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the game activity without passing any extras.
                Intent intent = new Intent(getContext(), ActivityCjcGameLian.class);
                startActivity(intent);
            }
        });
        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back area closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    /**
     * Binds each DragItem to a grid cell showing its picture, the user's word and the hidden
     * correct word, and makes the cell a drop target that updates the item.
     */
    public class DragGridAdapter extends  BaseListAdapter<DragItem>
    {
        /**
         * Hint lines by cell position, used to build proxy image URLs; the list may be shorter
         * than the data or empty.
         */
        public ArrayList<String> proxyUrls;

        public DragGridAdapter(Context context, ArrayList<DragItem> dataList,ArrayList<String> proxyUrls)
        {
            super(context, dataList);
            this.proxyUrls = proxyUrls;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Recycles cell views through the ViewHolder tag, so every branch below must reset
            // colour and visibility, or a recycled cell would keep stale styling.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_ex6_grid_item, null);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.iv);
                TextView tv1 = (TextView) convertView.findViewById(R.id.tv);
                TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);

                viewHolder = new ViewHolder(tv1,tv2, imageView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final DragItem kkk = dataList.get(position);
            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.userAnswerView.setText(kkk.getUserAnswer());
            viewHolder.answerView.setText(kkk.getAnswer());
            // When myuser.m_olduser is set, images load from the remote upload folder by image
            // name. Otherwise a local file is tried first.
            if(myuser.m_olduser){
                x.image().bind(viewHolder.imageView, "http://content.example/upload/exercise/img/" + kkk.getImageName(), imageOptions, null);
            }else{
                // Offline images are first looked for as a local file named userId_imageName under
                // the resource path. If it is missing and a hint line exists at the same position,
                // that line is used through the proxy.
                String path = BaseMyApplication.resourcePath + myuser.m_CurBookid+"_"+kkk.getImageName();
                // The local name is resourcePath plus m_CurBookid, an underscore and the image
                // name. The proxy is used only when that file is absent and a hint exists at this
                // position; otherwise the missing local path is still bound.
                if(!new File(path).exists() && position < proxyUrls.size())
                    path = BaseMyApplication.getProxy().getProxyUrl(proxyUrls.get(position) + "&filename=" + kkk.getImageName());
                x.image().bind(viewHolder.imageView, path, imageOptions, null);
            }
            // After submit the correct answer is revealed. The user's word turns green on a match
            // and red otherwise, but keeps its previous colour if either string is empty.
            if(if_submitted){
                if(!TextUtils.isEmpty(kkk.getUserAnswer()) && !TextUtils.isEmpty(kkk.getAnswer())){
                if(kkk.getUserAnswer().equals(kkk.getAnswer()))
                    viewHolder.userAnswerView.setTextColor(getResources().getColor(R.color.truegreen));
                else
                    viewHolder.userAnswerView.setTextColor(getResources().getColor(R.color.truered));
                }
                viewHolder.answerView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.userAnswerView.setTextColor(Color.BLACK);
                viewHolder.answerView.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            convertView.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    final int action = event.getAction();
                    switch (action) {
                        // Returning true for plain-text drags is what registers this cell for the
                        // later enter, drop and exit events of the same drag.
                        case DragEvent.ACTION_DRAG_STARTED:
                            if (event.getClipDescription().hasMimeType(
                                    ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                return true;
                            }
                            return false;
                        // Grey marks the cell under the finger; exit and drop both set it back to
                        // white.
                        case DragEvent.ACTION_DRAG_ENTERED:
                            v.setBackgroundColor(Color.LTGRAY);
                            return true;
                        case DragEvent.ACTION_DRAG_LOCATION:
                            // Ignore the event
                            return true;
                        case DragEvent.ACTION_DROP:
                            ClipData data = event.getClipData();
                            String userans = data.getItemAt(0).getText().toString();
                            // 格子里已有答案时，先把原来的选项重新显示出来
                            if(!finalViewHolder.userAnswerView.getText().toString().equals("")){
                                // If the cell already held a word, the first hidden chip tagged
                                // with that word is shown again. For example, replacing "cat" with
                                // "dog" restores one hidden "cat" chip before "dog" is placed.
                                for (int i = 0 ;i <flowlayout.getChildCount();i++){
                                    View nowviewll = flowlayout.getChildAt(i);
                                    // The visibility check skips chips still on screen, so with
                                    // duplicate words a chip that is already visible is not
                                    // counted as the one restored.
                                    if(nowviewll.getTag().equals(finalViewHolder.userAnswerView.getText().toString()) && nowviewll.getVisibility() != View.VISIBLE){
                                        nowviewll.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                            }
                            // Updates both the view and the DragItem; submit and reset read only
                            // the DragItem.
                            finalViewHolder.userAnswerView.setText(userans);
                            kkk.setUserAnswer(userans);
                            v.setBackgroundColor(Color.WHITE);
                            // Hides the chip that was long-pressed, taken from the fragment field
                            // rather than from the drop event.
                            nowDragTextView.setVisibility(View.GONE);
                            return true;
                        case DragEvent.ACTION_DRAG_ENDED:
                            return true;
                        case DragEvent.ACTION_DRAG_EXITED:
                            v.setBackgroundColor(Color.WHITE);
                            return true;
                        default:
                            break;
                    }

                    return false;
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the three child views of a cell so recycled cells skip the findViewById lookups.
     */
    public class ViewHolder {
        public TextView userAnswerView;
        public TextView answerView;
        public ImageView imageView;

        public ViewHolder(TextView tv1,TextView tv2, ImageView iv) {
            this.userAnswerView = tv1;
            this.answerView = tv2;
            this.imageView = iv;
        }
    }

    /**
     * One picture cell's state: the image name, the correct word, and the user's word, which is ""
     * while the cell is empty.
     */
    public class DragItem{
        public String imageName;
        public String answer;
        public String userAnswer;

        public String getAnswer(){
            return answer;
        }
        /**
         * Reset and initData() store "" rather than null, because submit calls equals on this
         * value.
         */
        public void setUserAnswer(String uanswer){
            this.userAnswer = uanswer;
        }
        public String getImageName(){
            return imageName;
        }
        public void setAnswer(String answer){
            this.answer = answer;
        }
        public void setImageName(String imageName){
            this.imageName = imageName;
        }
        public String getUserAnswer(){
            return userAnswer;
        }
    }

}
