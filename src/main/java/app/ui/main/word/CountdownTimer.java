/*
 * Runs a callback repeatedly on an Android Handler at a fixed delay, starting as soon as the
 * object is built. scheduleTick replaces any earlier handler and its queued work with a fresh
 * Handler and a Runnable that posts itself again, and cancel ends the loop by setting finished and
 * clearing the queue.
 */
package app.ui.main.word;

import android.os.Handler;

public class CountdownTimer {
    public Runnable task;
    public Handler handler;
    public boolean finished;
    public long delayMillis;
    public TimerCallback listener;

    public interface TimerCallback{
        void onTick();
    }

    public CountdownTimer(long delayMillis, TimerCallback listener) {
        this.delayMillis = delayMillis;
        this.listener = listener;
        scheduleTick();
    }

    public void cancel() {
        finished = true;
        handler.removeCallbacksAndMessages(null);
    }

    // Calls the listener every delayMillis until cancel() is called
    public final void scheduleTick() {
        finished = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // new Handler() binds to the calling thread's Looper, so onTick runs on the thread that
        // built the timer or called scheduleTick.
        handler = new Handler();
        task = new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    listener.onTick();
                    // Only the newest Runnable posts itself again, so a Runnable from an earlier
                    // scheduleTick call cannot start a second chain; with delayMillis 1000, ticks
                    // come about 1s, 2s, 3s after scheduling.
                    if (task == this) {
                        handler.postDelayed(task, delayMillis);
                    }
                }
            }
        };
        handler.postDelayed(task, delayMillis);
    }
}
