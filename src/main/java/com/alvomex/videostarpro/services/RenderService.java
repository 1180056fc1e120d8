/*
 * Runs as a started service that holds the editor's one project. The project is an ordered list of
 * NativeClip mirrored in the native engine, an optional music track, a change flag and the preview
 * state. Edits update the Java list and the engine in step and mark the project changed. Preview
 * calls turn a clip index and offset into timeline seconds and seek track 0 there. A main-thread
 * Handler delivers delayed messages, one of which redraws the preview and another broadcasts the
 * end of add mode.
 */
package com.alvomex.videostarpro.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.wondershare.jni.InterfaceClip;
import com.wondershare.jni.NativeClip;
import com.wondershare.jni.NativeInterface;

import java.util.ArrayList;

/**
 * Holds the project (its clips in order and its music) and drives the engine's preview: show
 * mode, playback state, seeking and redraws all go through NativeInterface.
 */
public class RenderService extends Service implements Handler.Callback {
    /** Broadcast when the bar's mode 2 (OK) ends, so that the bar goes back to mode 1 (add). */
    public static final String ACTION_ADD_MODE_DONE = "com.alvomex.videostarpro.ADD_MODE_DONE";

    /**
     * Set in onCreate and cleared in onDestroy, so callers such as MainActivity check it for null.
     */
    private static RenderService instance;

    /**
     * Index i here should match the engine's clip i, which is why moveClip applies the same from
     * and to to both.
     */
    private final ArrayList<NativeClip> clips = new ArrayList<>();
    private final EditState editState = new EditState();
    private NativeClip musicClip;
    private InterfaceClip captionClip;
    private RenderMode showMode = RenderMode.SHOW_ALL_CLIP;
    private boolean paused = true;
    /**
     * An index into clips. getClip returns null when it is out of range, and the time getters then
     * give 0.
     */
    private int currentClipIndex;
    private Handler handler;

    /** Whether the project has changes. */
    public static class EditState {
        private boolean changed;

        public boolean isChanged() {
            return changed;
        }

        public void setChanged(boolean changed) {
            this.changed = changed;
        }
    }

    /** The running service, or null. */
    public static RenderService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper(), this);
        // Creating the service empties the engine's timeline, to match the empty clip list.
        NativeInterface.clearTimeline();
        instance = this;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // Clears the instance only if no newer instance has replaced this one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service can't be bound; it is reached through startService and
        // getInstance.
        return null;
    }

    /** Adds a picked file to the project: audio becomes its music, video or image a new last clip. */
    public void addClip(String path, String mimeType) {
        // A new audio file replaces the music, and the old music clip is removed from the engine
        // first, so there is at most one.
        if (mimeType != null && mimeType.startsWith("audio")) {
            if (musicClip != null) {
                NativeInterface.removeClip(musicClip);
            }
            musicClip = NativeInterface.addClip(NativeClip.TYPE_AUDIO, path);
        } else {
            // Anything that isn't audio or video is added as an image, including a null type.
            boolean video = mimeType != null && mimeType.startsWith("video");
            clips.add(NativeInterface.addClip(video ? NativeClip.TYPE_VIDEO : NativeClip.TYPE_IMAGE, path));
        }
        editState.setChanged(true);
    }

    /** Moves a clip to another place in the project's order. */
    public void moveClip(int from, int to) {
        // The removal comes first, so to counts in the shortened list: moving 0 to 2 in A, B, C
        // gives B, C, A.
        clips.add(to, clips.remove(from));
        NativeInterface.moveClip(from, to);
        editState.setChanged(true);
    }

    public ArrayList<NativeClip> getClips() {
        // This is the live list. Changes made through it reach neither the engine nor the change
        // flag.
        return clips;
    }

    public int getClipCount() {
        return clips.size();
    }

    public NativeClip getClip(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    public NativeClip getMusicClip() {
        return musicClip;
    }

    public EditState getEditState() {
        return editState;
    }

    public void setShowMode(RenderMode mode) {
        showMode = mode;
        refreshPreview();
    }

    public RenderMode getShowMode() {
        return showMode;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Makes clip index the current clip and moves the playhead offsetMs into it. */
    public void seekToClip(int index, long offsetMs) {
        NativeClip clip = getClip(index);
        if (clip != null) {
            currentClipIndex = index;
            // The start is in seconds and the offset in milliseconds; a clip starting at 12.5 s
            // with offset 1500 ms seeks to 14.0 s. An invalid index leaves both the index and the
            // playhead unchanged.
            NativeInterface.seek(0, NativeInterface.getClipStartTime(clip.getVideoClipId(), true) + offsetMs / 1000.0, 0);
        }
    }

    /** The current clip's start on the timeline, in seconds. */
    public double getCurrentClipStartTime() {
        NativeClip clip = getClip(currentClipIndex);
        return clip == null ? 0 : NativeInterface.getClipStartTime(clip.getVideoClipId(), true);
    }

    /** The current clip's length, in seconds. */
    public double getCurrentClipDuration() {
        NativeClip clip = getClip(currentClipIndex);
        return clip == null ? 0 : NativeInterface.getClipDuration(clip.getVideoClipId());
    }

    /** The subtitle clip being edited. */
    public void setCaptionClip(InterfaceClip clip) {
        captionClip = clip;
    }

    /** Redraws the frame under the playhead. */
    public void refreshFrame() {
        // Seeking to the current time makes the engine render the same frame again.
        NativeInterface.seek(0, NativeInterface.getCurrentTrackTime(0), 0);
    }

    /** Redraws the preview; showing one clip, the playhead is kept inside the current clip. */
    public void refreshPreview() {
        double time = NativeInterface.getCurrentTrackTime(0);
        if (showMode == RenderMode.SHOW_ONE_CLIP) {
            double start = getCurrentClipStartTime();
            // Clamps the time into the clip: with start 10 s and duration 4 s, a time of 20
            // becomes 14 and 3 becomes 10.
            time = Math.max(start, Math.min(time, start + getCurrentClipDuration()));
        }
        NativeInterface.seek(0, time, 0);
    }

    /** Redraws the preview after the clip graph changed; toClipStart also moves to the current clip's start. */
    public void updatePreview(boolean toClipStart) {
        if (toClipStart) {
            // Seeking first means refreshPreview's clamp already sees a time inside the clip.
            seekToClip(currentClipIndex, 0);
        }
        refreshPreview();
    }

    public void sendDelayedMessage(int what, long delayMs) {
        // The message is handled on the main thread after the delay; onDestroy drops any that are
        // still pending.
        handler.sendEmptyMessageDelayed(what, delayMs);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40983:
                // setPackage keeps the broadcast inside this app, which matches how MainActivity
                // registers its receiver.
                sendBroadcast(new Intent(ACTION_ADD_MODE_DONE).setPackage(getPackageName()));
                return true;
            case 40974:
                refreshPreview();
                return true;
            default:
                // Returning false for other codes lets the Handler fall back to its own
                // handleMessage.
                return false;
        }
    }
}
