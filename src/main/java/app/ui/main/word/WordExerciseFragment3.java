/*
 * Runs one matching exercise in which word tags, built from a page's caret-separated keyword, are
 * long-pressed and dragged onto a grid of images, and each cell records the word dropped on it.
 * The host must call load first, because initData and initView read the word list, index and page
 * that it stores. initData pairs each image name with its expected word as a DragItem, fills the
 * tag pool and hands the items to DragGridAdapter, whose drag listeners write the dropped word
 * into the item and hide the dragged tag. The reset, submit and navigation buttons wired in
 * setListener work on the same dragobjs list, flowlayout and if_submitted flag. Submitting sets
 * the flag so the adapter redraws cells with result colours and the correct answers.
 */
package app.ui.main.word;

import app.core.data.model.WordEntry;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.gm.ActivityGameUnitList;
import com.quaderel.xgnyytbx.vw.MyGridView;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.gyf.immersionbar.ImmersionBar;
import common.app.core.adapter.BaseListAdapter;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import common.app.core.util.ToastUtil;
import app.base.common.util.DpUtil;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 单词练习：把单词标签拖到对应的图片下
 */
@ContentView(R.layout.fragment_word_exercise6)
public class WordExerciseFragment3 extends BaseFragment {
    private static final String IMAGEVIEW_TAG = "已经拖到目标区域了";
    
    
    
    @ViewInject(R.id.left_ll)
    private LinearLayout lf_ll;
    @ViewInject(R.id.rt_bt)
    private Button rt_bt;
    @ViewInject(R.id.sb_bt)
    private Button sb_bt;
    @ViewInject(R.id.gridView)
    public MyGridView gridView;



    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    /**
     * Words supplied by load; _index picks the current one and also numbers the title.
     */
    public List<WordEntry> wordArrayList;
    private int _index;
    
    private String now_drag_txt="";
    
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    
    /**
     * Tag currently being dragged, set on long press; the drop handler hides it, so a drop is only
     * meaningful after a long press on one of this fragment's tags.
     */
    private TextView nowDragTextView;
    private DragGridAdapter gridImgAdapter;
    
    /**
     * Selects which page of the current word's items this fragment shows.
     */
    private int ex_index;
    private WordEntry.PageItem exercise;
    
    /**
     * One entry per image, in the order of the page's image names; the adapter, the submit check
     * and the reset loop all share this list.
     */
    private ArrayList<DragItem> dragobjs;
    private WordEntry nowword;
    @ViewInject(R.id.yx_bt)
    private Button yx_bt;
    /**
     * Position and total passed by the host; when poos is the last position (summ - 1), initData
     * reveals yx_rl.
     */
    private int poos;
    private int summ;
    @ViewInject(R.id.yx_rl)
    private RelativeLayout yx_rl;
    private List<String> quesions;
    /**
     * True after a complete submission; the adapter reads it to choose result display, and reset
     * clears it.
     */
    private boolean if_submitted = false;
    
    
    public ImageOptions imageOptions;
    @Override
    public void initData() {
        
        if_submitted = false;
        // Images load into 120 by 120 dp, fitted inside with 5 dp corners, showing the launcher
        // icon while loading and on failure.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setLoadingDrawableId(R.mipmap.ic_launcher)//加载中默认显示图片
                .setFailureDrawableId(R.mipmap.ic_launcher)//加载失败后默认显示图片
                .build();
    
    
        // ex_index must be a valid page index for the current word, or get throws.
        exercise = nowword.getItems().get(ex_index);
    
        // The keyword is split twice so that sorting quses for display leaves dragimgs in page
        // order as the answers; "dog^cat^bird" gives tags bird, cat, dog while the first image
        // still expects dog.
        String[] quses = exercise.getKeyword().split("\\^");
        String[] dragimgs = exercise.getKeyword().split("\\^");
        
        Arrays.sort(quses);
    
        // Arrays.asList gives a fixed-size list backed by the sorted array.
        quesions = Arrays.asList(quses);
        
        // Image names are one per CRLF-separated line, matched to answers by index.
        String[] imgnames = exercise.getRemark().split("\r\n");
    
        // Images and words pair by index, so their counts must match; otherwise no items, tags or
        // adapter are built and only a toast appears.
        if (dragimgs.length==imgnames.length){
             dragobjs = new ArrayList<DragItem>();
            
            for (int i = 0; i <dragimgs.length; i++) {
                DragItem dragItem = new DragItem();
                dragItem.setImageName(imgnames[i]);
                dragItem.setUserAnswer("");
                dragItem.setAnswer(dragimgs[i]);
                dragobjs.add(dragItem);
            }
    
    
            // One tag per sorted word; the view tag stores the word, which becomes the drag's clip
            // text and is later used to find a hidden tag to restore.
            for (int i = 0; i < quesions.size(); i++) {
                TextView tv_dz = new TextView(getContext());
                tv_dz.setTag(quesions.get(i));
                tv_dz.setTextColor(Color.parseColor("#ffffff"));
                tv_dz.setHeight(DpUtil.dip2px(getContext(), 40));
                tv_dz.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dip2px(getContext(), 8));
                tv_dz.setText(""+quesions.get(i));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DpUtil.dip2px(getContext(), 4),DpUtil.dip2px(getContext(), 5),DpUtil.dip2px(getContext(), 4),DpUtil.dip2px(getContext(), 4));
                tv_dz.setLayoutParams(layoutParams);
                tv_dz.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                tv_dz.setGravity(Gravity.CENTER);
                tv_dz.setMinWidth(DpUtil.dip2px(getContext(), 50));
                tv_dz.setMinHeight(DpUtil.dip2px(getContext(), 40));
                tv_dz.setPadding(DpUtil.dip2px(getContext(), 4),0,DpUtil.dip2px(getContext(), 4),0);
                // Long press records the tag and starts a plain-text drag carrying its word;
                // returning true consumes the press.
                tv_dz.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        nowDragTextView = (TextView) view;
                        now_drag_txt = (String) view.getTag();
                        ClipData.Item obj = new ClipData.Item((String)view.getTag());
                        view.startDrag(new ClipData("",new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},obj),new View.DragShadowBuilder(view),null,0);
                        return true;
                    }
                });
                flowlayout.addView(tv_dz);
            }
    
    
    
        
            // Proxy sources come from the page code, one CRLF line per grid position; an empty
            // code leaves the list empty.
            ArrayList<String> strings = new ArrayList<>();
            if (!TextUtils.isEmpty(exercise.code)){
                Collections.addAll(strings, exercise.code.split("\r\n"));
            }
            gridImgAdapter = new DragGridAdapter(getContext(), dragobjs,strings);
            gridView.setAdapter(gridImgAdapter);
    
            if (poos==summ-1){
                yx_rl.setVisibility(View.VISIBLE);
            }
        }else{
            ToastUtil.showToast("数据初始化失败!");
        }
    }
    
    
    @Override
    public void initImmersionBar() {
        // Status and navigation bars use light icons and text.
        ImmersionBar barStyle = ImmersionBar.with(this);
        barStyle.statusBarDarkFont(false);
        barStyle.navigationBarDarkIcon(false);
        barStyle.init();
    }
    
    @Override
    public void initView() {
        // Shows the one-based position, e.g. _index 0 of 5 words gives "单词练习1/5".
        title_tv.setText("单词练习"+(_index+1)+"/"+wordArrayList.size());
    }
    
    
    /**
     * State of one image cell; userAnswer holds "" until a word is dropped, and submit treats ""
     * as unanswered.
     */
    public class DragItem {
        public String imageName; //图片文件名
        public String answer; //正确答案
        public String userAnswer; //拖拽添加的文字

        public DragItem() {
        }
        
        public String getAnswer() {
            return answer;
        }

        public void setUserAnswer(String answer) {
            this.userAnswer = answer;
        }
        public String getImageName() {
            return imageName;
        }
    
        public void setAnswer(String title) {
            this.answer = title;
        }
        
        public void setImageName(String imageName) {
            this.imageName = imageName;
        }
        
        public String getUserAnswer() {
            return userAnswer;
        }
    }
    
    
    /*
     * 图片网格的Adapter，每个格子接收拖入的单词
     * */
    public class DragGridAdapter extends BaseListAdapter {
        /**
         * Indexed by grid position, so the non-cached image path needs an entry for every item.
         */
        public ArrayList<String> proxyUrls;
        public DragGridAdapter(Context con, ArrayList<DragItem> list,ArrayList<String> imgurls) {
            super(con, list);
            proxyUrls = imgurls;
        }
        
        @Override
        public long getItemId(int position) {
            // Positions double as ids, since items have no id of their own.
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
    
            // A new cell is inflated only when there is no recycled view; otherwise its holder is
            // read back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_ex6_grid_item, null);
                ImageView iv = convertView.findViewById(R.id.iv);
                final TextView tv = (TextView) convertView.findViewById(R.id.tv);
                final TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
                viewHolder = new ViewHolder(tv, tv2, iv);
                convertView.setTag(viewHolder); // 通过setTag将ViewHolder与convertView绑定
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            
            // Items come from the base adapter's list, which is the dragobjs list passed in by
            // initData.
            final DragItem item = (DragItem) dataList.get(position);
            viewHolder.textView.setText(item.getUserAnswer());
            viewHolder.secondTextView.setText(item.getAnswer());
    
    
            // Older users load each image by name from a remote folder; others use a cached file
            // named by the current book id and the image name, and fall back to a proxy URL built
            // from this position's code line plus the file name.
            if (myuser.m_olduser){
                x.image().bind(viewHolder.imageView,"http://media.example/upload/exercise/img/" + item.getImageName(), imageOptions, null);
            }else{
                String absPath = BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + item.getImageName();
    
                File file = new File(absPath);
                if (!file.exists()) {
                    absPath = BaseMyApplication.getProxy().getProxyUrl(proxyUrls.get(position)+ "&filename=" + item.getImageName());
                }
    
                x.image().bind(viewHolder.imageView, absPath, imageOptions, null);
            }
            // After submission each answered cell turns green on an exact match and red otherwise;
            // a cell with an empty answer or an empty expected word is not recoloured.
            if (if_submitted){
                if (!TextUtils.isEmpty(item.getUserAnswer())&&!TextUtils.isEmpty(item.getAnswer())){
                    if (item.getUserAnswer().equals(item.getAnswer())){
                        viewHolder.textView.setTextColor(getResources().getColor(R.color.truegreen));
                    }else{
                        viewHolder.textView.setTextColor(getResources().getColor(R.color.truered));
    
                    }
                }
                viewHolder.secondTextView.setVisibility(View.VISIBLE);
            }else{
                // Before submission, colour and answer visibility are reset explicitly because
                // recycled cells may still show a previous result.
                viewHolder.textView.setTextColor(Color.BLACK);
                viewHolder.secondTextView.setVisibility(View.GONE);
            }
           
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                
                }
            });
            // The listener is set again on every bind so that it captures this position's item and
            // holder.
            convertView.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) { // 拖拽时的各阶段的监听
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED: {                    //开始拖拽
                            // Cells accept only plain-text drags, which is what the tags start;
                            // returning false means this cell gets no further events for that
                            // drag.
                            if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                return true; //返回true表示能处理拖拽的数据
                            } else {
                                return false; //返回false表示不能处理拖拽的数据
                            }
                        }
                        case DragEvent.ACTION_DRAG_ENTERED: {                  //拖拽数据进入
                            v.setBackgroundColor(Color.LTGRAY); //高亮目标格子
                            return true;
                        }
                        // Location updates need nothing and fall through to the final return true.
                        case DragEvent.ACTION_DRAG_LOCATION: {
                            // 拖拽位置
                            break;
                        }
                        case DragEvent.ACTION_DRAG_EXITED: {
                            // 拖拽数据退出
                            v.setBackgroundColor(Color.WHITE); //恢复原来的背景色
                            return true;
                        }
                        case DragEvent.ACTION_DROP: {
                            // 拖拽数据放下
                            ClipData.Item clipItem = event.getClipData().getItemAt(0); //获取第一个数据的ClipData.Item对象
                            String str = clipItem.getText().toString(); //获取该对象的文本数据
                            // If the cell already holds a word, one hidden tag whose text matches it is
                            // shown again, so no word is lost from the pool.
                            if (!viewHolder.textView.getText().toString().equals("")){
                                //放回原来的单词标签
                                for (int i = 0; i <flowlayout.getChildCount() ; i++) {
                                    if(flowlayout.getChildAt(i).getTag().equals(viewHolder.textView.getText().toString()) && flowlayout.getChildAt(i).getVisibility() == View.GONE){
                                        flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                            }
                            // The cell shows the new word whether or not it was empty before.
                            viewHolder.textView.setText(str);//设置文字显示
    
                            // Recording the word on the item lets submit and later rebinds see it,
                            // since recycled views do not keep text.
                            item.setUserAnswer(str);//设置回答
                            v.setBackgroundColor(Color.WHITE); //恢复原来的背景色
    
                            // The dragged tag leaves the pool, so each tag can be placed in only
                            // one cell at a time.
                            nowDragTextView.setVisibility(View.GONE);  //隐藏该View
    
                            // Breaking out reaches the closing return true, reporting the drop as
                            // handled.
                            break;
                        }
                        case DragEvent.ACTION_DRAG_ENDED: {
                            return true;
                        }
                        default:
                            return false;
                    }
                    return true;
                }
            });
            return convertView;
        }
    }
    
    
    /**
     * Holds one cell's views: textView shows the dropped word, secondTextView the correct word,
     * and imageView the picture.
     */
    public class ViewHolder {
        public TextView textView;
        public TextView secondTextView;
        public ImageView imageView;
        public ViewHolder(TextView textView, TextView secondTextView, ImageView imageView) {
            this.textView = textView;
            this.secondTextView = secondTextView;
            this.imageView = imageView;
        }
    }
    
    
    
    
    
    
    
    
    /**
     * Must run before the fragment initialises; e.g. load(list, 2, 1, 4, 5) shows page 1 of word 2
     * as the last of five positions.
     */
    public void load(List<WordEntry> wordArrayList, int i, int ex_index, int poos,int summ){
        this.wordArrayList = wordArrayList;
        this._index = i;
        this.ex_index = ex_index;
        
        this.nowword = wordArrayList.get(i);
        
        this.poos = poos;
        this.summ = summ;
    }
    
    @Override
    public void setListener() {
        // Reset puts every tag back and clears every answer, indexing dragobjs by tag position;
        // the two counts match because both come from the same keyword split.
        rt_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if_submitted = false;

                for (int i = 0; i < flowlayout.getChildCount(); i++) {
                    flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                    dragobjs.get(i).setUserAnswer("");
                    gridImgAdapter.notifyDataSetChanged();

                }
            }
        });
        sb_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a submission is accepted, further taps do nothing until reset clears the
                // flag.
                if (!if_submitted){
                    boolean zysb = true;
                    // Any empty answer blocks submission, so a partly filled grid only shows a
                    // toast.
                    for (int i = 0; i <dragobjs.size() ; i++) {
                        if (dragobjs.get(i).getUserAnswer().equals("")){
                            zysb = false;
                        }
                    }
                    
                    if (zysb){
                        if_submitted = true;
                        Boolean pdst = true;
                        // Scoring stops at the first mismatch; one wrong cell plays the error
                        // sound.
                        for (int i = 0; i < dragobjs.size(); i++) {
                            if (!dragobjs.get(i).getUserAnswer().equals(dragobjs.get(i).getAnswer())){
                                pdst = false;
                                break;
                            }
                        }
                        
                        if (pdst){
                            playRightAudio();
                        }else{
                            playErrorAudio();
                        }
                        // Redraws so that getView shows colours and correct answers now that the
                        // flag is set.
                        gridImgAdapter.notifyDataSetChanged();
                    }else{
                        ToastUtil.showToast("未作答完毕！");
                    }
                }
            }
        });
        yx_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the game unit list, the button shown only on the last position.
                Intent intent = new Intent(getContext(), ActivityGameUnitList.class);
                
                startActivity(intent);
                
            }
        });
        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back area closes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });
    }
    
    
    
}
