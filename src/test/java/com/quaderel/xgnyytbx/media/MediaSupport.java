package com.quaderel.xgnyytbx.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.quaderel.xgnyytbx.AppTestSupport;
import com.quaderel.xgnyytbx.bk.Book;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import app.base.common.util.AppPrefs;
import app.base.common.util.AudioRecorder;
import common.data.json.JsonUtil;

import static org.robolectric.Shadows.shadowOf;

/** What the media tests share: a microphone (every recording test's), the chosen book, rows found by their text. */
public final class MediaSupport {

    private static final AtomicInteger reads = new AtomicInteger();

    private MediaSupport() {
    }

    /** A microphone that gives a voice every 20 ms (the host has none). */
    public static void quietMicrophone() {
        microphone(true);
    }

    /** A microphone that gives a buffer of sound every 20 ms: a voice, or silence. */
    static void microphone(boolean voice) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = voice ? (byte) (i * 7) : 0;
                }
                reads.incrementAndGet();
                return sizeInBytes;
            }
        });
    }

    /** Waits until the microphone has given this many more buffers (one holds about 0.25 s of sound). */
    public static boolean waitForSound(int buffers) {
        int until = reads.get() + buffers;
        return AppTestSupport.waitUntil(() -> reads.get() >= until);
    }

    /** Waits until the app's recorder has started recording. */
    static boolean waitUntilRecording() {
        return AppTestSupport.waitUntil(() -> AudioRecorder.getInstance().getStatus() == AudioRecorder.Status.STATUS_START);
    }

    /** Waits until the app's recorder has stopped and handed its recording over. */
    static boolean waitUntilRecorded() {
        return AppTestSupport.waitUntil(() -> AudioRecorder.getInstance().getStatus() == AudioRecorder.Status.STATUS_NO_READY);
    }

    /** The book the user chose, as the book choice stores it. */
    static void chooseBook(String id, String name, String publisher) {
        Book book = new Book();
        book.setId(id);
        book.setName(name);
        book.setPublisher(publisher);
        Context context = RuntimeEnvironment.getApplication();
        AppPrefs.setBook(context, JsonUtil.toJson(book));
        AppPrefs.setBookId(context, id);
    }

    /** The row (a direct child of the list) holding a text view with this text. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row \"" + text + "\"");
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * What the platform's video view does once its video is ready (the host plays no video): the
     * controller gets the view as its player, then the screen hears that the video is prepared.
     */
    static void prepared(VideoView videoView, MediaController controller) {
        controller.setMediaPlayer(videoView);
        shadowOf(videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
    }

    /** A private field of a screen (state the screen shows nowhere). */
    public static Object field(Object screen, String name) {
        try {
            Field field = screen.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
