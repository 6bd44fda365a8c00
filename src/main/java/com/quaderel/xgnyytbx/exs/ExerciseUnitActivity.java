/*
 * Shows the current book's exercise units as a grid and opens the exercise screen for a chosen
 * unit. initData asks ApiClient for the units, and its answer reaches exUnitsHandler, which builds
 * a DragFillItem list and puts a UnitGridAdapter on the grid. A tap on an unlocked unit stores the
 * unit in AppData.pageConfig and cur_unitid and requests that unit's exercises with
 * exUnitsHandler2 as the callback; a tap on a locked unit opens DemoPayActivity instead.
 * exUnitsHandler2 turns the reply into a list of exercises, places it in AppData.readerTabs and
 * only then starts ActivityExercise. myuser.nightMode picks between the quiz requests and the
 * exercise requests both when loading and when tapping.
 */
package com.quaderel.xgnyytbx.exs;

import app.base.common.util.AppPrefs;
import app.data.common.AppData;
import base.app.core.WordGroupItem.ApiClient;
import app.core.main.dragfill.ExerciseBank;
import app.core.main.dragfill.DragFillItem;
import common.app.core.util.ToastUtil;
import common.app.core.adapter.BaseListAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.video_unit_activity)
public class ExerciseUnitActivity extends BaseActivity {
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    public TextView title_tv ;
    @ViewInject(R.id.gridView)
    private GridView gridView;
    /**
     * Replaced with a new adapter each time a unit list arrives.
     */
    private UnitGridAdapter gridImgAdapter ;
    @Override
    public void initView() {
        title_tv.setText("同步测验");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public void initData() {
        // The quiz unit request needs the user id and the book id, while the exercise unit request
        // needs only the book id. Both reply through exUnitsHandler, and onClick checks the same
        // flag, so the unit ids it sends match the kind of list loaded here.
        if(myuser.nightMode){
            ApiClient.getInstance(exUnitsHandler).loadQuizUnits(AppPrefs.getUserId(this),AppPrefs.getBookId(this));
        }else{
            ApiClient.getInstance(exUnitsHandler).loadExerciseUnits(AppPrefs.getBookId(this));
        }
    }

    @Override
    public void setListener() {
        // The left area works as a back button and closes this screen.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Id of the unit tapped last. It is set just before the exercise request and copied into every
     * exercise built from the reply.
     */
    private String cur_unitid ;
    /**
     * The unit list shown in the grid, reassigned by both unit cases of exUnitsHandler.
     */
    private ArrayList<DragFillItem> units;
    /**
     * Bound to the main looper, so the grid is updated on the UI thread whichever thread sends the
     * message.
     */
    public Handler exUnitsHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if(msg!=null){
                switch (msg.what) {
                    case 51://units already parsed
                        // The object is cast unchecked, so the sender must put a list of
                        // DragFillItem in msg.obj.
                        units = (ArrayList<DragFillItem>) msg.obj;
                        gridImgAdapter = new UnitGridAdapter(ExerciseUnitActivity.this, units);
                        gridView.setAdapter(gridImgAdapter);
                        break;
                    case 135://raw unit rows from the server
                        JSONArray jsArray3 = (JSONArray) msg.obj;
                        // A null array only shows a toast and leaves the grid as it was.
                        if(jsArray3 == null){
                            ToastUtil.showToast("数据整理中...") ;
                            return;
                        }
                        units = new ArrayList<DragFillItem>() ;
                        // Each row is itself an array: index 0 is the id, 1 the type, 2 the name,
                        // 3 a description and 4 a flag. A row without an id gets -1, which is
                        // stored as the string "-1".
                        for(int i = 0; i < jsArray3.length(); i ++){
                            DragFillItem temp = new DragFillItem() ;
                            JSONArray array = jsArray3.optJSONArray(i) ;
                            int eid = array.optInt(0, -1) ;
                            int describetype = array.optInt(1,0);
                            String exsName = array.optString(2,"") ;
                            String describe = array.optString(3,"");
                            String ifnew = array.optString(4,"");
                            temp.setId(eid + "");
                            // count holds the row index, and index and position both hold the
                            // current book index. The type number is stored as a string in both
                            // summary and cover url.
                            temp.setCount(i);
                            temp.setTitle(exsName);
                            temp.setIndex(myuser.curBookIndex);
                            temp.setSummary(describetype+"");
                            temp.setPosition(myuser.curBookIndex);
                            temp.setCoverUrl(describetype+"");
                            units.add(temp);
                        }
                        // An empty array shows a toast and does not replace the adapter that is
                        // already set.
                        if(units.size()<=0){
                            ToastUtil.showToast("数据整理中..") ;
                            return;
                        }
                        gridImgAdapter = new UnitGridAdapter(ExerciseUnitActivity.this, units);
                        gridView.setAdapter(gridImgAdapter);
                        break;
                    // Any other message code shows an error toast.
                    default:
                        String msgStr = "获取练习单元信息出错！";
                        ToastUtil.showToast(msgStr);
                        break;
                }
            }
        }
    };
    /**
     * Receives the exercises of the tapped unit, either as raw rows (136) or as an ExerciseBank
     * (52).
     */
    public Handler exUnitsHandler2 = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if(msg!=null){
                switch (msg.what) {
                    case 136://raw exercise rows from the server
                        JSONArray jsArray3 = (JSONArray) msg.obj;
                        if(jsArray3 == null){
                            return;
                        }
                        ArrayList<ExerciseBank.ExerciseGroup.Exercise> exer_items = new ArrayList<ExerciseBank.ExerciseGroup.Exercise>() ;
                        // Row layout by index: 0 id, 1 type, 2 name, 3 numbers text, 4 answers, 5
                        // answer info, 6 audio file, 7 proxy url, 8 comments, 9 example answer, 10
                        // image path.
                        for(int i = 0; i < jsArray3.length(); i ++){
                            JSONArray array = jsArray3.optJSONArray(i) ;
                            int eid = array.optInt(0, 0) ;
                            int describetype = array.optInt(1,0);
                            String exsName = array.optString(2,"") ;
                            String exsNumbers = array.optString(3,"");
                            String answers = array.optString(4,"") ;
                            String answerInfo = array.optString(5,"") ;
                            String audioFileName = array.optString(6,"") ;
                            String proxyBaseUrl = array.optString(7,"") ;
                            String comments = array.optString(8,"") ;
                            String exanswer = array.optString(9,"") ;
                            String imgpath = array.optString(10,"") ;

                            // Type 4 turns each red font span into @...$ so the exercise screen
                            // can find the highlighted part. For example, <font
                            // color="red">cat</font> becomes @cat$. The answer is appended after a
                            // ^ with the same markers, and &nbsp; becomes #.
                            if(describetype==4){
                                //highlighted parts are marked with @ ... $
                                exsNumbers = exsNumbers.replace("<font color=\"red\">","@").replace("</font>",
                                        "$");
                                exsName+="^"+exanswer.replace("<font color=\"red\">","@").replace("</font>", "$").replace("&nbsp;", "#");
                            }else if(describetype==5){
                                // For type 5, "##" becomes a line break, so "a##b" turns into
                                // "a\r\nb".
                                exsNumbers = exsNumbers.replace("##","\r\n");
                            }else if(describetype==9){
                                // For type 9, three underscores become four, which widens each
                                // blank.
                                exsName = exsName.replace("___","____");
                            }else if(describetype==10){
                                // For type 10, every caret in the question becomes a space.
                                exsName = exsName.replace("^"," ");
                            }else if(describetype==11||describetype==13){
                                // For types 11 and 13, three underscores become eight, and the
                                // answer info keeps only the text before the first slash, so
                                // "go/goes" becomes "go".
                                exsName = exsName.replace("___","________");
                                if(answerInfo.contains("/")){
                                    answerInfo = answerInfo.split("/")[0];
                                }
                            }
                            ExerciseBank.ExerciseGroup.Exercise exercise = new ExerciseBank.ExerciseGroup.Exercise() ;
                            exercise.setLabel(eid + "");
                            // The book index set here is replaced at the later proxyBaseUrl
                            // assignment by the row's own proxy url.
                            exercise.setProxyBaseUrl(myuser.curBookIndex+"");
                            // cur_unitid is set by the unit click, just before this
                            // list is requested.
                            exercise.setExtra(cur_unitid);
                            exercise.setAudioFileName(audioFileName);
                            // prompt keeps the numeric type as a string, and options receives the
                            // readable label chosen below.
                            exercise.setPrompt(describetype + "");
                            // A type not listed in the switch, such as 7, keeps this default
                            // label.
                            String desptionStr = "其他题";
                            switch (describetype){
                                case 1:
                                    desptionStr = "选择题";
                                    break;
                                case 2:
                                    desptionStr = "图片选择题";
                                    break;
                                case 3:
                                    desptionStr = "排序题";
                                    break;
                                case 4:
                                    desptionStr = "听力选择题";
                                    break;
                                case 5:
                                    desptionStr = "匹配题";
                                    break;
                                case 6:
                                    desptionStr = "图片匹配题";
                                    break;
                                case 8:
                                    desptionStr = "完型填空";
                                    break;
                                case 9:
                                    desptionStr = "填空题";
                                    break;
                                case 10:
                                    desptionStr = "翻译题";
                                    break;
                                case 11:
                                    desptionStr = "提示填空题";
                                    break;
                                case 12:
                                    desptionStr = "改写句子题";
                                    break;
                                case 13:
                                    desptionStr = "完成句子题";
                                    break;
                            }
                            exercise.setOptions(desptionStr);
                            exercise.setRemark(comments);
                            exercise.setImageUrl(imgpath) ;
                            exercise.setQuestion(exsName);
                            // The numbers text goes into imageNames and the answers go into the
                            // imageUrls field.
                            exercise.setImageNames(exsNumbers);
                            exercise.imageUrls = answers;
                            exercise.setAnswerInfo(answerInfo);
                            exercise.setAudioFileName(audioFileName) ;
                            exercise.proxyBaseUrl = proxyBaseUrl;
                            exercise.setTranslation(exanswer) ;
                            // type holds the row's position in the list, not the question type,
                            // which lives in prompt.
                            exercise.setType(i + "");
                            exercise.setAnswered(false);
                            exer_items.add(exercise) ;
                        }
                        // If nothing was built, a toast appears and the exercise screen is not
                        // opened.
                        if(exer_items.size()<=0){
                            ToastUtil.showToast("内容整理中...") ;
                            return;
                        }
                        // The list is passed through AppData.readerTabs, not through the intent,
                        // so it must be set before startActivity.
                        AppData.readerTabs = exer_items ;
                        Intent intent1 = new Intent(ExerciseUnitActivity.this, ActivityExercise.class);
                        startActivity(intent1);
                        break;
                    case 52://exercises grouped in an ExerciseBank, at most 20 are taken
                        ExerciseBank obj = (ExerciseBank)msg.obj;
                        ArrayList<ExerciseBank.ExerciseGroup.Exercise> dataList = new ArrayList<ExerciseBank.ExerciseGroup.Exercise>();

                        // Null groups are skipped. The 20 item cap counts across groups: with
                        // groups of 15 and 10 exercises, all 15 from the first and the first 5
                        // from the second are taken.
                        for(int i=0;i<obj.getGroups().size();i++) {
                            if(obj.getGroups().get(i)==null){
                                continue;
                            }
                            for(int j=0;j<obj.getGroups().get(i).getExercises().size();j++) {
                                // This break only leaves the inner loop, so the same check after
                                // it is needed to stop the outer loop.
                                if(dataList.size()>=20){
                                    break ;
                                }
                                // Each exercise's options are overwritten with its group's title,
                                // which takes the place of the type label set in case 136.
                                obj.getGroups().get(i).getExercises().get(j).setOptions(obj.getGroups().get(i).getTitle());
                                dataList.add(obj.getGroups().get(i).getExercises().get(j));
                            }
                            if(dataList.size()>=20){
                                break ;
                            }
                        }
                        // An empty bank returns without any message or navigation.
                        if(dataList.size()<=0){
                            return;
                        }
                        AppData.readerTabs = dataList ;
                        Intent intent = new Intent(ExerciseUnitActivity.this, ActivityExercise.class);
                        startActivity(intent);
                        break;
                    // Any other message code shows a toast.
                    default:
                        String msgStr = "内容整理中....";
                        ToastUtil.showToast(msgStr);
                        break;
                }
            }
        }
    };

    /**
     * Caches the title, subtitle and lock views of one grid cell, so a recycled cell skips the
     * findViewById lookups.
     */
    public   class  UnitItemHolder{
        public TextView titleView, subtitleView;
        public LinearLayout lockLayout;

        public UnitItemHolder(TextView titleView, TextView subtitleView, LinearLayout lockLayout) {
            this.titleView = titleView;
            this.subtitleView = subtitleView;
            this.lockLayout = lockLayout;
        }
    }


    /**
     * Binds DragFillItem units to grid cells. The list and the inflater it uses come from
     * BaseListAdapter.
     */
    public class UnitGridAdapter extends BaseListAdapter {


        public UnitGridAdapter(Context context, ArrayList<DragFillItem> objList) {
            super(context, objList);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, since units have no numeric id here.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            UnitItemHolder holder;
            // A new cell is inflated and its holder stored as the tag. A recycled cell takes its
            // holder back from that tag.
            if (view == null) {
                view = inflater.inflate(R.layout.unit_grid_item2, null);
                TextView titleView = (TextView) view.findViewById(R.id.tv);
                TextView subtitleView = (TextView) view.findViewById(R.id.tv2);
                LinearLayout lockLayout = (LinearLayout) view.findViewById(R.id.lock_ll);

                holder = new UnitItemHolder(titleView, subtitleView, lockLayout);
                view.setTag(holder);
            } else {
                holder = (UnitItemHolder) view.getTag();
            }

            // The background is set on every bind, so recycled cells never keep another color.
            view.setBackgroundColor(Color.parseColor("#0189b3"));

            final DragFillItem unit = (DragFillItem) list.get(position);

            // A title containing a space is split: "Unit1 Hello" shows "Unit1" above "Hello", and
            // "Unit 1 Hello" shows only "Unit" and "1". "Unit1 " splits into one part, so the
            // whole title is shown with an empty subtitle.
            if(unit.getTitle()!=null && unit.getTitle().indexOf(" ") >= 0 && unit.getTitle().split(" ").length > 1){
                holder.titleView.setText(unit.getTitle().split(" ")[0]);
                holder.subtitleView.setText(unit.getTitle().split(" ")[1]);
            }else {
                holder.titleView.setText(unit.getTitle());
                holder.subtitleView.setText("");
            }

            //the lock is shown for every unit after the first unless the book is bought or free
            holder.lockLayout.setVisibility(AppPrefs.getBookStatus(ExerciseUnitActivity.this).equals("1") || position <= 0||AppPrefs.getIfFree(getApplicationContext())==1? View.GONE : View.VISIBLE);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In quiz mode, a unit whose items are null only shows a toast and sends no
                    // request.
                    if(myuser.nightMode){
                        if(unit.getItems()==null){
                            ToastUtil.showToast("暂无数据！");
                            return ;
                        }
                        // This is the same unlock test that hides the lock. cur_unitid is set
                        // before the request so exUnitsHandler2 can copy it into each exercise; a
                        // locked unit opens the payment screen instead.
                        if (AppPrefs.getBookStatus(ExerciseUnitActivity.this).equals("1") || position <= 0||AppPrefs.getIfFree(getApplicationContext())==1) {
                            AppData.pageConfig = unit ;
                            cur_unitid = AppData.pageConfig.getId() ;
                            ApiClient.getInstance(exUnitsHandler2).loadQuizItems(AppPrefs.getUserId(ExerciseUnitActivity.this),AppPrefs.getBookId(ExerciseUnitActivity.this),cur_unitid);
                        } else {
                            Intent intent = new Intent(ExerciseUnitActivity.this, DemoPayActivity.class);
                            startActivity(intent);
                        }
                    }else{
                        if (AppPrefs.getBookStatus(ExerciseUnitActivity.this).equals("1")  || position <= 0||AppPrefs.getIfFree(getApplicationContext())==1) {
                            AppData.pageConfig = unit ;
                            cur_unitid = AppData.pageConfig.getId() ;
                            // In exercise mode, the unit id alone selects the exercise list.
                            ApiClient.getInstance(exUnitsHandler2).loadExerciseList(cur_unitid);
                        } else {
                            Intent intent = new Intent(ExerciseUnitActivity.this, DemoPayActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });

            return view;
        }
    }
}
