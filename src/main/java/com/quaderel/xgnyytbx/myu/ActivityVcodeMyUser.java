/*
 * Shows the user's code as text and as a QR image, lets the code be copied to the clipboard, and
 * lists share entries saved in preferences. onCreate asks ApiClient for the book status using the
 * stored user and book ids. The reply arrives on bookStatusHander as a message with what 14. The
 * handler stores the Settings2 result, fills tv1, copies the name into code and starts payThread.
 * That thread renders code into a 300-pixel QR bitmap and posts it to mHandler, which shows it in
 * iv. The copy button reads the same bookStatuss, so it does nothing until the reply has arrived.
 */
package com.quaderel.xgnyytbx.myu;

import common.graphics.qrcode.QrCodeUtil;
import lib.app.common.purchase.PayChannel;
import lib.app.common.purchase.PayQrInfo;
import lib.app.common.purchase.Settings2;
import app.base.common.util.AppPrefs;
import common.app.core.util.ToastUtil;
import base.app.core.WordGroupItem.ApiClient;
import common.app.core.adapter.BaseListAdapter;
import common.data.json.JsonUtil;
import com.gyf.immersionbar.ImmersionBar;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.user_vcode_activity)
public class ActivityVcodeMyUser extends BaseActivity {

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.iv)
    private ImageView iv;

    @ViewInject(R.id.tv1)
    private TextView tv1;
    @ViewInject(R.id.tv2)
    private TextView tv2;

    @ViewInject(R.id.bt1)
    private Button bt1;
    /**
     * Obtained in onCreate and used only by the copy button, which puts the status name on it as
     * plain text.
     */
    private ClipboardManager myClipboard;
    private ClipData myClip;

    @ViewInject(R.id.listview)
    public ListViewForScrollView listview;

    private ArrayList<PayChannel> orderUsers;

    /**
     * Built in onCreate and reused by every list row when binding its image. The image is
     * stretched to fit, and a row whose image fails to load shows the launcher icon.
     */
    private ImageOptions imageOptions;

    /**
     * Last status delivered by bookStatusHander. It stays null until that reply arrives, which is
     * why the copy button checks it before use.
     */
    public Settings2 bookStatuss;

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void initView() {
        super.initView();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("免费在另一个手机上使用");
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Results come back as messages to bookStatusHander. That handler is bound to the main
        // looper, so it can update the views directly.
        ApiClient.getInstance(bookStatusHander).loadBookStatus(AppPrefs.getUserId(this),AppPrefs.getBookId(this));


        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();

    }

    @Override
    public void setListener() {
        super.setListener();
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before the status reply is ignored. A count of zero means no shares are
                // left, so the screen closes after the toast. Any other count copies the name.
                if (bookStatuss != null) {
                    if (bookStatuss.getCount() == 0) {
                        ToastUtil.show("分享次数已用完！");
                        ActivityVcodeMyUser.this.finish();
                    } else {
                        myClip = ClipData.newPlainText("text", bookStatuss.getName());
                        myClipboard.setPrimaryClip(myClip);
                        ToastUtil.show("已复制");

                    }
                }

            }
        });
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    public Handler bookStatusHander = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg != null) {
                switch (msg.what) {
                    // 14 marks a loaded status. Any other what shows the buy prompt and leaves
                    // bookStatuss as it was.
                    case 14:
                        bookStatuss = (Settings2) msg.obj;
                        // The QR thread starts only for a non-null, non-empty name; otherwise code
                        // keeps its empty initial value and iv gets no image.
                        if (bookStatuss.getName() != null && !"".equals(bookStatuss.getName())) {
                            tv1.setText(bookStatuss.getName());
                            code = bookStatuss.getName();
                            payThread.start();
                        }
                        // The share list is a JSON array of PayQrInfo kept in preferences. An
                        // empty string, or a null or empty parse result, leaves the list without
                        // an adapter.
                        String read = AppPrefs.getAppShares(ActivityVcodeMyUser.this);
                        if (read.length() > 0) {
                            ArrayList<PayQrInfo> o = (ArrayList<PayQrInfo>) JsonUtil.parseList(read, PayQrInfo.class);
                            if (o != null && o.size() > 0) {
                                VcodeListAdapter adapter = new VcodeListAdapter(ActivityVcodeMyUser.this, o);
                                listview.setAdapter(adapter);
                            }
                        }
                        break;
                    default:
                        ToastUtil.show("没有对应的验证码，请购买");
                        break;
                }

            }
        }
    };

    /**
     * Text encoded into the QR image. It is set from the status name just before payThread starts,
     * so the thread reads the new value.
     */
    private String code = "";
    public final Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on payThread, off the main thread. The bitmap is handed over in a message with
            // what 0 so that iv is set by mHandler rather than by this thread.
            Bitmap bitmap = QrCodeUtil.createQrCode(code, 300, Color.BLACK);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = bitmap;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Built once with the activity around payRunnable and started from bookStatusHander.
     */
    public Thread payThread = new Thread(payRunnable);
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    iv.setImageBitmap((Bitmap) msg.obj);
                    break;
            }
        }
    };

    /**
     * Binds each PayQrInfo row: its QR content goes into tv, and the image at its url goes into
     * icon_iv with the activity's imageOptions. The item id is simply the position.
     */
    public class VcodeListAdapter extends BaseListAdapter<PayQrInfo> {


        @Override
        public long getItemId(int position) {
            return position;
        }

        public VcodeListAdapter(Context context, ArrayList<PayQrInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and tagged with their holder, so recycled rows skip the
            // findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.userceter_list_item2, null);
                TextView textView = (TextView) convertView.findViewById(R.id.tv);
                TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
                ImageView iconImageView = (ImageView) convertView.findViewById(R.id.icon_iv);
                holder = new ViewHolder(textView, tv2, iconImageView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PayQrInfo info = list.get(position);

            holder.textView.setText(info.getQrContent());

            x.image().bind(holder.imageView, info.getUrl(),
                    imageOptions, null);
            return convertView;
        }
    }

    /**
     * Caches one row's text and image views so getView can rebind a recycled row directly.
     */
    public class ViewHolder {
        public TextView textView;
        public ImageView imageView;

        public ViewHolder(TextView textView, TextView tv2, ImageView iv) {
            this.textView = textView;
            this.imageView = iv;
        }
    }
}
