/*
 * Shows a dialog that runs a QR-code login through the WeChat OpenSDK DiffDevOAuth API. The
 * constructor builds the views and starts the auth request right away; show2 then sizes the window
 * and displays it. The inner AuthListener receives SDK events: it draws the QR image once it
 * arrives, and when auth finishes it dismisses the dialog and hands the result to the
 * AuthCallback. Every dismissal runs the listener that stops and detaches the SDK session.
 */
package lib.app.common.purchase;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.quaderel.xgnyytbx.R;

import app.data.common.AppData;
import app.base.common.util.AppUtils;

public class AuthDialog {

    public final Dialog dialog;
    public final View contentView;
    public final ProgressBar progressBar;
    public final TextView titleView;
    public final ImageView qrImageView;
    public final IDiffDevOAuth oauth;
    public final AuthCallback callback;
    public String authCode;
    public Context context;

    /**
     * The auth request begins here rather than in show2, so the QR code may already be loading
     * before the dialog is visible.
     */
    @SuppressLint("InflateParams")
    public AuthDialog(Context context, String appId, String scope, String nonceStr, AuthCallback callback) {
        this.context = context;
        this.callback = callback;

        dialog = new Dialog(context, R.style.DialogTools);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_code, null);
        progressBar = contentView.findViewById(R.id.pbCode);
        titleView = contentView.findViewById(R.id.tvTitle);
        qrImageView = contentView.findViewById(R.id.ivQRCode);
        authCode = "";

        oauth = DiffDevOAuthFactory.getDiffDevOAuth();
        oauth.auth(AppData.lastKeyword, "snsapi_userinfo", appId, scope, nonceStr, new AuthListener());

        Button button = contentView.findViewById(R.id.btClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // The spinner and the fixed waiting text stay visible until onAuthGotQrcode receives
        // non-null image bytes.
        progressBar.setVisibility(View.VISIBLE);
        titleView.setText("\u6b63\u5728\u751f\u6210\u4e8c\u7ef4\u7801...");

        // The dismiss listener is the single point where the SDK session is released, whether the
        // close button or onAuthFinish triggered the dismissal. It removes the listeners before
        // stopping, so no further events reach AuthListener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                oauth.removeAllListeners();
                oauth.stopAuth();
                oauth.detach();
            }
        });
    }

    /**
     * Does nothing if the dialog has no window. Otherwise it sets the dialog width to 90% of the
     * screen width; for example, a screen 1080 px wide gives 972 px.
     */
    public void show2() {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // If the WindowManager is unavailable, the width falls back to 720 px, which gives a 648
        // px dialog.
        int screenWidth = 720;
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }
        final double singleValue = 0.9;
        dialog.getWindow().setContentView(contentView);

        dialog.getWindow().setLayout((int) (screenWidth * singleValue),
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Because the dialog is not cancelable, a back press does not close it, so only the close
        // button or a finished auth ends it.
        dialog.setCancelable(false);
        dialog.getWindow().setDimAmount(0.7f);
        dialog.show();
    }


    public class AuthListener implements OAuthListener {
        @Override
        public void onAuthGotQrcode(String s, byte[] bytes) {
            // If the bytes are null, nothing changes and the dialog keeps showing its loading
            // state.
            if (bytes != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // 在二维码中间叠加微信图标
                Bitmap bitmapLogo = AppUtils.createDrawableBitmap(context, R.drawable.ic_wechatg, 400, 400, true);
                Bitmap bitmap = AppUtils.overlayBitmap(bmp, bitmapLogo, 0.20F);
                // Both source bitmaps are recycled only after overlayBitmap has produced the
                // combined image, which is the one that gets displayed.
                bmp.recycle();
                bitmapLogo.recycle();
                qrImageView.setImageBitmap(bitmap);
                progressBar.setVisibility(View.GONE);
                titleView.setText("\u626b\u7801\u5b8c\u6210\u524d\u8bf7\u52ff\u9000\u51fa\u6b64\u9875\u9762");
            }
        }

        @Override
        public void onQrcodeScanned() {
            Toast.makeText(context, "\u8bf7\u540c\u610f\u5fae\u4fe1\u6388\u6743\u3002", Toast.LENGTH_SHORT).show();
        }

        /**
         * The dismiss call runs the cleanup listener before the callback fires. The callback
         * receives the error code whether or not auth succeeded, and it is skipped when null.
         */
        @Override
        public void onAuthFinish(OAuthErrCode errCode, String authCode) {
            // 认证结束，处理认证结果
            AuthDialog.this.authCode = authCode;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (callback != null) {
                callback.onResult(errCode, AuthDialog.this.authCode);
            }

        }
    }

    public interface AuthCallback {
        void onResult(OAuthErrCode errCode, String authCode);
    }
}
