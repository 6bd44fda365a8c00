/*
 * Builds a personal-center screen. onCreate reads saved preferences and the session's myuser
 * fields to build a menu of OrderInfo rows, then shows them in the first list through
 * CenterItemAdapter. Each row carries its label in amount, a subtitle in remark and an activity
 * class name in productName. A second list shows share entries, either fetched through ApiClient
 * and delivered to appShareHandler as message 38, or built locally around a QR image that a
 * background thread writes to app files. setListener wires the back control and the logout and
 * account-deletion buttons; both buttons ask for confirmation in a dialog first.
 */
package com.quaderel.xgnyytbx.myu;

import app.data.common.AppData;
import common.app.core.adapter.BaseListAdapter;
import lib.app.common.purchase.OrderInfo;
import lib.app.common.purchase.PayQrInfo;
import lib.app.base.dialog.ConfirmDialog;
import base.app.core.WordGroupItem.ApiClient;
import app.base.common.util.AppPrefs;
import app.base.common.util.AppUtils;
import common.data.json.JsonUtil;
import common.graphics.qrcode.QrCodeUtil;
import com.gyf.immersionbar.ImmersionBar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.bk.Book;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.user_center_activity)
public class ActivityCenterMyUser extends BaseActivity {
    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    @ViewInject(R.id.listview)
    public ListViewForScrollView listview;

    @ViewInject(R.id.listview2)
    public ListViewForScrollView listview2;

    @ViewInject(R.id.logout_bt)
    private Button logout_bt;

    @ViewInject(R.id.useroff_bt)
    private Button useroff_bt;

    @ViewInject(R.id.logo_iv)
    private ImageView logo_iv;

    @ViewInject(R.id.version_tv)
    private TextView version_tv;

    @ViewInject(R.id.name_tv)
    private TextView name_tv;

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    /**
     * Adapter for the menu list; it is built once per onCreate from centerUserItems.
     */
    private CenterItemAdapter listViewAdapter;
    /**
     * Menu rows in display order. The label in amount doubles as a key: CenterItemAdapter compares
     * it by exact string to pick icons and click actions.
     */
    private ArrayList<OrderInfo> centerUserItems;
    private ImageOptions imageOptions;
    /**
     * Used only by ShareListAdapter in nightMode when loading an icon from the item URL; a failed
     * load shows the launcher icon.
     */
    private ImageOptions imageOptions2;

    /**
     * Parsed from the JSON saved in AppPrefs; read only for the subtitle of the change-textbook
     * row.
     */
    private Book book;


    /**
     * Bound to the main looper, so handleMessage always runs on the UI thread, where listview2 may
     * be changed, whatever thread sends the message.
     */
    public Handler appShareHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 38：应用分享列表
            if (msg != null && msg.what == 38) {
                // For what 38, msg.obj must be an ArrayList of PayQrInfo; any other type throws
                // ClassCastException at this unchecked cast.
                ArrayList<PayQrInfo> appShareList=(ArrayList<PayQrInfo>)msg.obj;
                // A null or empty result leaves both the stored shares and listview2 as they were.
                if( appShareList!=null && appShareList.size()>0){
                    // The list is saved as JSON before it is shown, the same way the local
                    // fallback in onCreate saves its one entry.
                    AppPrefs.setAppShares(ActivityCenterMyUser.this,JsonUtil.toJson(appShareList));
                    ShareListAdapter listViewAdapter2=new ShareListAdapter(ActivityCenterMyUser.this,appShareList);
                    listview2.setAdapter(listViewAdapter2);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("个人中心");
        // The radius is half of the 80dp side, so images loaded with these options are clipped to
        // a circle.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80))
                .setRadius(DensityUtil.dip2px(40))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        imageOptions2= new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();

        // Shows "版本：com.quaderel.xgnyytbx  V1.2.13", with two spaces before the V.
        version_tv.setText(String.format(Locale.getDefault(),"版本：%s  V%s","com.quaderel.xgnyytbx","1.2.13"));
        // ifFree becomes 1 only when the stored value is exactly 1; any other value counts as 0
        // and adds the activation, order and relogin rows.
        int ifFree=0;
        if(AppPrefs.getIfFree(this)==1){
            ifFree=1;
        }
        book= JsonUtil.fromJson(AppPrefs.getBook(this),Book.class);
        // The menu and share lists are built only when pageIndex is above zero; otherwise both
        // lists get no adapter. The name shows, for example, pageIndex 12 and curBookIndex 3 as
        // "C12-B3".
        if(this.myuser.pageIndex>0){
            logo_iv.setImageResource(R.mipmap.ic_launcher);
            String uName="C"+this.myuser.pageIndex+"-B"+this.myuser.curBookIndex;
            name_tv.setText(uName);

            centerUserItems=new ArrayList<>();
            // Row count follows the flags. With ifFree 0, the kg preference not "off" and autoTurn
            // false there are 11 rows, from activation down to recommend. With ifFree 1, kg "off"
            // and autoTurn true only the 5 fixed rows remain: agreement, privacy, contact, clear
            // cache and audio settings.
            if(ifFree==0) {
                OrderInfo inst = new OrderInfo();
                inst.setAmount("APP激活");
                inst.setRemark("");
                // productName is a fully qualified class name that the click handler loads with
                // Class.forName. A moved or renamed activity fails only when the row is tapped,
                // with a ClassNotFoundException that is caught and printed.
                inst.setProductName("com.quaderel.xgnyytbx.alp.DemoPayActivity");
                centerUserItems.add(inst);
            }
            // Only the exact string "off" hides this row; any other stored value shows it.
            if(!AppPrefs.getAppKg(this).equals("off")) {
                OrderInfo inst = new OrderInfo();
                inst.setAmount("更换课本");
                // In nightMode the subtitle is the book body; otherwise it is name and grade
                // joined by one space.
                inst.setRemark(myuser.nightMode ? book.getBody() :book.getName()+" "+book.getGrade());
                inst.setProductName("com.quaderel.xgnyytbx.bk.BookActivity");
                centerUserItems.add(inst);
            }
            if(ifFree==0) {
                OrderInfo inst = new OrderInfo();
                inst.setAmount("我的订单");
                inst.setRemark("");
                inst.setProductName("com.quaderel.xgnyytbx.myu.ActivityOrderMyUser");
                centerUserItems.add(inst);

                OrderInfo inst2 = new OrderInfo();
                inst2.setAmount("重新登录");
                inst2.setRemark("");
                inst2.setProductName("com.quaderel.xgnyytbx.myu.ReloginActivity");
                centerUserItems.add(inst2);
            }

            OrderInfo inst222 = new OrderInfo();
            inst222.setAmount("用户服务协议");
            inst222.setRemark("");
            inst222.setProductName("com.quaderel.xgnyytbx.myu.ActivityXieyiMyUser");
            centerUserItems.add(inst222);

            OrderInfo inst222s = new OrderInfo();
            inst222s.setAmount("用户隐私政策");
            inst222s.setRemark("");
            inst222s.setProductName("com.quaderel.xgnyytbx.myu.UserYinsiActivity");
            centerUserItems.add(inst222s);

            OrderInfo inst222s1d = new OrderInfo();
            inst222s1d.setAmount("联系我们");
            inst222s1d.setRemark("");
            inst222s1d.setProductName("com.quaderel.xgnyytbx.myu.ContactUsActivity");
            centerUserItems.add(inst222s1d);

            OrderInfo inst222s2d = new OrderInfo();
            inst222s2d.setAmount("清除缓存");
            inst222s2d.setRemark("");
            inst222s2d.setProductName("com.quaderel.xgnyytbx.st.ClearActivity");
            centerUserItems.add(inst222s2d);

            OrderInfo inst222s2d3 = new OrderInfo();
            inst222s2d3.setAmount("用户练习音频设置");
            inst222s2d3.setRemark("");
            inst222s2d3.setProductName("com.quaderel.xgnyytbx.st.ActivitySettings");

            centerUserItems.add(inst222s2d3);

            // This row and the recommend row below set no productName. The click handler must then
            // fall through to its label checks, so these labels must match the strings compared
            // there.
            if(!this.myuser.autoTurn){
                OrderInfo inst222s2d31 = new OrderInfo();
                inst222s2d31.setAmount("下载更新");
                inst222s2d31.setRemark("");
                centerUserItems.add(inst222s2d31);
            }

            if(!this.myuser.autoTurn){
                OrderInfo inst222s2d32 = new OrderInfo();
                inst222s2d32.setAmount("推荐给朋友");
                inst222s2d32.setRemark("");
                centerUserItems.add(inst222s2d32);
            }
            listViewAdapter=new CenterItemAdapter(this,centerUserItems);
            listview.setAdapter(listViewAdapter);

            // nightMode fetches the share list remotely, and the result arrives later in
            // appShareHandler. Otherwise, only when autoTurn is false, a single local entry is
            // built at once.
            if(myuser.nightMode){
                ApiClient.getInstance(appShareHandler).loadAppShare();
            }else{
                if(!this.myuser.autoTurn){
                    ArrayList<PayQrInfo> appShareList2=new ArrayList<>();
                    PayQrInfo qrInfo2=new PayQrInfo();
                    // The URL is left empty because, outside nightMode, ShareListAdapter ignores
                    // it and shows the saved QR file instead.
                    qrInfo2.setQrContent(getString(R.string.app_name)+"App");
                    qrInfo2.setUrl("");
                    // Writes the QR JPEG off the UI thread. An existing file is kept as is, so the
                    // image is generated only on the first run after the file is missing.
                    Thread  downloadThread=new Thread(new Runnable() {
                        public void run() {
                            try {
                                String filePath=getApplicationContext().getFilesDir()+"/img_appqcode.jpg";
                                File file = new File(filePath);
                                if (!file.exists()) {//文件不存在时创建并写入二维码图片
                                    // If createNewFile returns false, nothing is written and the
                                    // IOException handler is not reached either.
                                    boolean isFileCreateSuccess=file.createNewFile();
                                    if(isFileCreateSuccess){
                                        // Encodes the fixed link into a 300-pixel black QR code
                                        // with the launcher icon as its logo.
                                        Bitmap addLogoQRCode = QrCodeUtil.createQrCode("https://portal.example/Ufiles/wxlink?appid=com.quaderel.xgnyytbx&source=com.quaderel.xgnyytbx", 300, Color.BLACK, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                                        FileOutputStream fileOutputStream =
                                                new FileOutputStream(file);
                                        // Written as JPEG at quality 100; flush and close follow
                                        // only on the success path.
                                        addLogoQRCode.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                    }
                                }
                            } catch (IOException e) {
                            }
                        }
                    });
                    downloadThread.start();

                    // The entry is added and shown without waiting for downloadThread.
                    appShareList2.add(qrInfo2);
                    AppPrefs.setAppShares(ActivityCenterMyUser.this,JsonUtil.toJson(appShareList2));
                    ShareListAdapter listViewAdapter2=new ShareListAdapter(ActivityCenterMyUser.this,appShareList2);
                    listview2.setAdapter(listViewAdapter2);
                }
            }
        }
    }

    /**
     * Shows PayQrInfo rows with qrContent as the title. The icon is loaded from the item URL in
     * nightMode, or decoded from the QR file in the app files directory otherwise.
     */
    public class ShareListAdapter extends BaseListAdapter {

        public ShareListAdapter(Context context, ArrayList<PayQrInfo> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder is stored in the view tag, so the findViewById lookups run only when a
            // new row is inflated, not when a recycled view is reused.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.userceter_list_item2, null);
                TextView tv=(TextView)convertView.findViewById(R.id.tv);
                TextView tv2=(TextView)convertView.findViewById(R.id.tv2);
                TextView tv3=(TextView)convertView.findViewById(R.id.tv3);
                ImageView icon=(ImageView)convertView.findViewById(R.id.icon_iv);
                holder=new ViewHolder(tv,tv2,tv3,icon);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }

            // The cast relies on the adapter being built with PayQrInfo items, as both callers in
            // this class do.
            final PayQrInfo item=(PayQrInfo)items.get(position);
            holder.titleTv.setText(item.getQrContent());
            if(myuser.nightMode){
                x.image().bind(holder.iconIv,item.getUrl(),imageOptions2,null);
            }else{
                String filePath=getApplicationContext().getFilesDir()+"/img_appqcode.jpg";
                // BitmapFactory.decodeFile returns null when the file is absent or cannot be
                // decoded, and setImageBitmap(null) then leaves the icon empty.
                holder.iconIv.setImageBitmap(BitmapFactory.decodeFile(filePath));
            }
            return convertView;
        }
    }
    /**
     * Shows OrderInfo menu rows with a title, a subtitle, optional extra text and an icon chosen
     * by label, and sets a click action on each row.
     */
    public class CenterItemAdapter extends BaseListAdapter {

        public CenterItemAdapter(Context context, ArrayList<OrderInfo> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.userceter_list_item, null);
                TextView tv=(TextView)convertView.findViewById(R.id.tv);
                TextView tv2=(TextView)convertView.findViewById(R.id.tv2);
                TextView tv3=(TextView)convertView.findViewById(R.id.tv3);
                ImageView icon=(ImageView)convertView.findViewById(R.id.icon_iv);
                holder=new ViewHolder(tv,tv2,tv3,icon);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }

            final OrderInfo item=(OrderInfo)items.get(position);
            holder.titleTv.setText(item.getAmount());
            holder.descTv.setText(item.getRemark());
            // A null orderId is shown as empty text, not as the string "null".
            holder.extraTv.setText(item.getOrderId()==null?"":item.getOrderId());
            // Icons are chosen by the exact label text. Any unmatched label, such as the recommend
            // row, gets user_app.
            if(item.getAmount().equals("APP激活")){
                holder.iconIv.setImageResource(R.mipmap.user_active);
            }else if(item.getAmount().equals("更换课本")){
                holder.iconIv.setImageResource(R.mipmap.user_kb);
            }else if(item.getAmount().equals("重新登录")){
                holder.iconIv.setImageResource(R.mipmap.user_zhaohui);
            }else if(item.getAmount().equals("我的订单")){
                holder.iconIv.setImageResource(R.mipmap.user_order);
            }else if(item.getAmount().equals("联系我们")){
                holder.iconIv.setImageResource(R.mipmap.user_us);
            }else if(item.getAmount().equals("用户服务协议")){
                holder.iconIv.setImageResource(R.mipmap.user_xy);
            } else if(item.getAmount().equals("用户隐私政策")){
                holder.iconIv.setImageResource(R.mipmap.user_yinsi);
            }else if(item.getAmount().equals("用户练习音频设置")){
                holder.iconIv.setImageResource(R.mipmap.user_lx_audio);
            }else if(item.getAmount().equals("清除缓存")){
                holder.iconIv.setImageResource(R.mipmap.user_clear);
            } else if(item.getAmount().equals("下载更新")){
                holder.iconIv.setImageResource(R.mipmap.user_download);
            } else{
                holder.iconIv.setImageResource(R.mipmap.user_app);
            }

            // A new listener is attached on every getView, so a recycled row acts on the item it
            // currently shows, not on the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Dispatch order: a non-empty productName starts that activity; else a
                        // non-empty status is opened as a URL; else the label chooses between
                        // download and share.
                        if(item.getProductName()!=null && !item.getProductName().equals("")){
                            Class<?> clzz = Class.forName(item.getProductName());
                            Intent orderIntent=new Intent(ActivityCenterMyUser.this,clzz);
                            startActivity(orderIntent);
                        }else{
                             if(item.getStatus()!=null && !item.getStatus().equals("")){
                                 Uri uri = Uri.parse(item.getStatus());//要跳转的网址
                                 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                 startActivity(intent);
                             }else{
                                 if(item.getAmount().equals("下载更新")){
                                     // Builds the parameters for a signed download link: userid is
                                     // pageIndex, time is current milliseconds divided by 1000 and
                                     // cast to int, and nonce is six random characters.
                                     String nonce=AppUtils.randomString(6);
                                     Map<String,String> mapParams=new HashMap<>();
                                     mapParams.put("innerversion", "10201300");
                                     mapParams.put("api", "3");
                                     mapParams.put("appid","com.quaderel.xgnyytbx");
                                     mapParams.put("userid", String.valueOf(myuser.pageIndex));
                                     mapParams.put("appversion",String.valueOf(102013));
                                     mapParams.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000)));
                                     mapParams.put("funcid", String.valueOf(99));
                                     mapParams.put("nonce", nonce);
                                     String signStr="";
                                     try{
                                         // If signing throws, signStr stays empty and the bare
                                         // path is opened without parameters.
                                         signStr=AppUtils.signParams(mapParams,1);
                                     }catch (Exception e3){
                                         e3.printStackTrace();
                                     }
                                     // signStr is appended to the path exactly as signParams
                                     // returns it, with nothing added between them.
                                     Uri uri = Uri.parse("https://portal.example/v3/Ufiles/downloadmax"+signStr);//要跳转的网址
                                     Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                     startActivity(intent);
                                 }else{
                                    if(item.getAmount().equals("推荐给朋友")) {
                                        // The same AppData.lastKeyword value is passed as the app
                                        // id to createWXAPI and to registerApp.
                                        IWXAPI api = WXAPIFactory.createWXAPI(ActivityCenterMyUser.this, AppData.lastKeyword, true);
                                        // 将该app注册到微信
                                        api.registerApp(AppData.lastKeyword);

                                        // 初始化一个WXWebpageObject
                                        WXWebpageObject webpage = new WXWebpageObject();
                                        webpage.webpageUrl = "https://mp.weixin.qq.com/s/r1VJv3Do3ao8qrvTmz9meQ";

                                        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                                        WXMediaMessage msg = new WXMediaMessage(webpage);
                                        msg.title = "推荐下载 ";
                                        msg.description = "推荐下载" + getString(R.string.app_name)+"App";
                                        // The launcher icon is scaled to 96 by 96 pixels and
                                        // turned into PNG bytes. Passing true recycles the scaled
                                        // bitmap once its bytes are taken.
                                        msg.thumbData = bitmapToPngBytes(Bitmap.createScaledBitmap(BitmapFactory.
                                                decodeResource(getResources(), R.mipmap.ic_launcher), 96, 96, true), true);
                                        myuser.fontName= "Share" + AppUtils.randomString(8);
                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                        // The transaction tag is "webpage" plus current
                                        // milliseconds; at 1000 ms it would be "webpage1000".
                                        req.transaction = withTimestamp("webpage");
                                        // WXSceneSession sends the page to a single chat, not to
                                        // the timeline or favorites.
                                        req.scene = SendMessageToWX.Req.WXSceneSession;
                                        req.message = msg;
                                        api.sendReq(req);
                                    }
                                 }
                            }
                        }
                    }catch(ClassNotFoundException e){
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }

        /**
         * 给字符串追加当前时间戳
         */
        public final String withTimestamp(String str) {
            if (str == null) {
                str = String.valueOf(System.currentTimeMillis());
            } else {
                str += String.valueOf(System.currentTimeMillis());
            }
            return str;
        }

        /**
         * 将bitmap压缩为PNG格式的byte[]，needRecycle为true时释放bitmap资源
         */
        public final byte[] bitmapToPngBytes(Bitmap bitmap, boolean needRecycle) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            if (needRecycle) {
                bitmap.recycle();
            }
            byte[] result = output.toByteArray();
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Shared by both adapters. ShareListAdapter fills only titleTv and iconIv, while
     * CenterItemAdapter fills all four.
     */
    public class ViewHolder{
        public ViewHolder(TextView titleText,TextView descText,TextView extraText,ImageView iconImageView) {
            this.titleTv=titleText;
            this.descTv=descText;
            this.extraTv=extraText;
            this.iconIv=iconImageView;
        }
        public TextView titleTv;
        public TextView descTv;
        public TextView extraTv;
        public ImageView iconIv;
    }



    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void setListener() {
        super.setListener();
        logout_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.create(ActivityCenterMyUser.this, "退出App", "确定要退出吗", null, "确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The dialog is dismissed before logout so it is not left attached
                                // to a closing screen.
                                BaseMyApplication.getInstance().logout();
                            }
                        },
                        "取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).show();
            }
        });
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // Finishes only this screen; the back control does no logout.
                  ActivityCenterMyUser.this.finish();
            }
        });

        useroff_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.create(ActivityCenterMyUser.this, "注销账号", "将删除用户所有信息及学习激活记录等，并退出应用，确定要注销账号吗", null, "确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Clears every stored preference at once, including the ifFree,
                                // book and share values this screen reads, before logout.
                                AppPrefs.clearAll(ActivityCenterMyUser.this);
                                // Handler() binds to the current thread's looper. This click runs
                                // on the UI thread, so logout runs there 1000 ms later.
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BaseMyApplication.getInstance().logout();
                                    }
                                }, 1000);
                            }
                        },
                        "取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).show();
            }
        });
    }

    @Override
    public void initImmersionBar() {
        // Adjusts the toolbar for the status bar, asks for dark status-bar icons, and applies both
        // only when init is called.
        ImmersionBar bar=ImmersionBar.with(this);
        bar.titleBar(R.id.toolbar);
        bar.statusBarDarkFont(true);
        bar.init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
