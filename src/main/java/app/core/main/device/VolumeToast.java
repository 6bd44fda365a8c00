/*
 * Shows a short toast near the bottom of the screen that holds a volume view, and sets that view's
 * progress to the given value. The toast and view are built on the first showVolume call and
 * reused, so later calls only update the progress and show the toast again.
 */
package app.core.main.device;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.vdp.ViewVolumn;

public class VolumeToast {

    public Context context;

    public Toast toast;
    public ViewVolumn volumeView;

    public VolumeToast(Context context) {
        this.context = context;
    }

    public void showVolume(float volume) {
        // volumeView is assigned only inside this block, so the progress update below relies on it
        // having run once.
        if (toast == null) {
            toast = new Toast(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.vv, null);
            volumeView = (ViewVolumn) view.findViewById(R.id.volumnView);
            toast.setView(view);
            // Horizontally centred at the bottom, lifted 100 pixels.
            toast.setGravity(Gravity.BOTTOM, 0, 100);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        volumeView.setProgress(volume);
        toast.show();
    }

}
