/*
 * Reads the system screen brightness setting and writes a new level both to that setting and to
 * the given activity's window. Both methods are static and keep no state.
 */
package app.core.main.device;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * <p/>
 * Description 系统屏幕亮度
 */

public class ScreenBrightness {



    //获取系统亮度
    public static int getBrightness(Activity cx){
        // Returns -1 when the setting is absent or not an integer, so callers can tell a missing
        // value from a real level.
        return Settings.System.getInt(cx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }


    //亮度值为0~255
    //设置亮度 并且保存结果
    public static void setBrightness(Activity cx,int brightness){
        // A SecurityException from putInt is logged and the window is still updated.
        try {
            //修改亮度
            try {
                Settings.System.putInt(cx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,brightness);
            } catch (SecurityException e) {
                Log.w("ScreenBrightness", "Unable to save system brightness", e);
            }

            Window window = cx.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Zero or negative input becomes 1, so the window value is at least 1/255: 0 gives
            // about 0.0039 and 255 gives 1.0.
            brightness = brightness <= 0 ? 1 : brightness;
            float floatBrightness = (float) brightness / 255;
            //重新设置窗体亮度
            attributes.screenBrightness = floatBrightness;
            // The changed attributes only take effect on this window once they are set back.
            window.setAttributes(attributes);
        } catch (Exception e) {

        }

    }





}
