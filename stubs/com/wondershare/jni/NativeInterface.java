package com.wondershare.jni;

import android.graphics.RectF;
import android.media.MediaMetadataRetriever;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native video engine (a renderer that can't be had here). It keeps the
 * timeline in memory: the main track of video and image clips laid end to end, each video's
 * audio clip, the music, decorator clips and their captions, and one playhead per track. It
 * computes what the editor reads from it; it draws nothing.
 */
public final class NativeInterface {
    public static final String[] FILTER_ARRAY = {"f1.png.fog", "f2.png.fog", "f3.png.fog", "f4.png.fog",
            "f5.png.fog", "f6.png.fog", "f7.png.fog", "f8.png.fog", "f9.png.fog", "f10.png.fog",
            "f11.png.fog", "f12.png.fog", "f13.png.fog", "f14.png.fog", "f15.png.fog"};
    public static final String[] OVERLAY_ARRAY = {"overlay_xmas1.flv", "overlay_xmas2.flv", "overlay_xmas3.flv",
            "overlay_id1.flv", "overlay_id2.flv", "overlay_id3.flv", "overlay_id4.flv", "overlay_id5.flv",
            "overlay_id6.flv", "overlay_id7.flv", "overlay_id8.flv", "overlay_id9.flv"};
    public static final String[] ELEMENT_ARRAY = {"element_xmas1.flv", "element_xmas2.flv", "element_xmas3.flv",
            "element_id1.flv", "element_id2.flv", "element_id3.flv", "element_id4.flv", "element_id5.flv"};
    public static final String[] CAPTION_ARRAY = {"title_id14", "title_id15", "title_id10", "title_id11",
            "title_id12", "title_id1", "title_id2", "title_id3", "title_id4", "title_id5", "title_id6",
            "title_id7", "title_id8", "title_id9", "title_id16", "title_id17"};

    /** Seconds an image clip lasts, and a video whose length can't be read. */
    private static final double STILL_SECONDS = 3.0;
    private static final int FRAME_WIDTH = 1280;
    private static final int FRAME_HEIGHT = 720;

    private static final class Clip {
        int type;
        String path;
        double start;
        double duration;
        int audioId = -1;
        int volumeRate = 100;
        boolean fadeIn;
        boolean fadeOut;
        String effect = "";
        final LinkedHashMap<Integer, Caption> captions = new LinkedHashMap<>();
    }

    private static final class Caption {
        String text = "";
        String style = "normal";
        String fontName = "sans-serif";
        int color = 0xFFFFFFFF;
        int fontSize = 40;
        int startMs;
        int durationMs = 2000;
    }

    private static final Map<Integer, Clip> clips = new HashMap<>();
    private static final List<Integer> mainTrack = new ArrayList<>();
    private static final Map<Integer, Double> playheads = new HashMap<>();
    private static int nextId = 1;
    private static int nextCaptionKey = 1;

    private NativeInterface() {
    }

    /** Starts an empty timeline: a new project. */
    public static synchronized void clearTimeline() {
        clips.clear();
        mainTrack.clear();
        playheads.clear();
    }

    /** Adds a clip of the given type (NativeClip.TYPE_*); a video brings its audio clip along. */
    public static synchronized NativeClip addClip(int type, String path) {
        Clip clip = new Clip();
        clip.type = type;
        clip.path = path;
        clip.effect = type == NativeClip.TYPE_SUBTITLE ? path : "";
        clip.duration = type == NativeClip.TYPE_VIDEO || type == NativeClip.TYPE_AUDIO ? mediaSeconds(path) : STILL_SECONDS;
        int id = nextId++;
        clips.put(id, clip);
        int audioId = type == NativeClip.TYPE_AUDIO ? id : -1;
        if (type == NativeClip.TYPE_VIDEO) {
            Clip audio = new Clip();
            audio.type = NativeClip.TYPE_AUDIO;
            audio.path = path;
            audio.duration = clip.duration;
            audioId = nextId++;
            clips.put(audioId, audio);
            clip.audioId = audioId;
        }
        if (type == NativeClip.TYPE_VIDEO || type == NativeClip.TYPE_IMAGE) {
            mainTrack.add(id);
            layout();
        }
        if (type == NativeClip.TYPE_SUBTITLE) {
            clip.captions.put(nextCaptionKey++, new Caption());
        }
        return new NativeClip(id, audioId, type, type == NativeClip.TYPE_SUBTITLE ? null : path);
    }

    public static synchronized void removeClip(InterfaceClip clip) {
        int id = clip.getVideoClipId();
        Clip removed = clips.remove(id);
        if (removed != null) {
            clips.remove(removed.audioId);
        }
        if (mainTrack.remove(Integer.valueOf(id))) {
            layout();
        }
    }

    /** Moves a main-track clip from one position to another. */
    public static synchronized void moveClip(int from, int to) {
        mainTrack.add(to, mainTrack.remove(from));
        layout();
    }

    public static synchronized void seek(int track, double time, int flag) {
        playheads.put(track, time);
    }

    public static synchronized double getCurrentTrackTime(int track) {
        Double time = playheads.get(track);
        return time == null ? 0 : time;
    }

    /** The clip's start in seconds: on the timeline, or (false) in its source, which is never trimmed here. */
    public static synchronized double getClipStartTime(int id, boolean inTimeline) {
        Clip clip = clips.get(id);
        return clip == null || !inTimeline ? 0 : clip.start;
    }

    public static synchronized double getClipDuration(int id) {
        Clip clip = clips.get(id);
        return clip == null ? 0 : clip.duration;
    }

    public static synchronized void setClipTrackPosition(int id, double start) {
        clip(id).start = start;
    }

    public static synchronized void setClipStartTimeDurationSuitableLocation(InterfaceClip clip, long startMs, long durationMs) {
        Clip c = clip(clip.getVideoClipId());
        c.start = startMs / 1000.0;
        c.duration = durationMs / 1000.0;
    }

    public static synchronized void setClipVideoEffect(int id, String effect, boolean preview) {
        clip(id).effect = effect;
    }

    public static synchronized String getClipVideoEffect(int id) {
        return clip(id).effect;
    }

    /** A clip's volume in percent (0 to 200); 0 for a clip that has no sound. */
    public static synchronized int getClipVolumeRate(int id) {
        Clip clip = clips.get(id);
        return clip == null ? 0 : clip.volumeRate;
    }

    public static synchronized void setClipVolumeRate(int id, int rate) {
        Clip clip = clips.get(id);
        if (clip != null) {
            clip.volumeRate = Math.max(0, Math.min(200, rate));
        }
    }

    public static synchronized boolean isClipHaveFadeInOut(int id, boolean fadeIn) {
        Clip clip = clips.get(id);
        return clip != null && (fadeIn ? clip.fadeIn : clip.fadeOut);
    }

    public static synchronized void setClipFadeInOut(int id, boolean fadeIn, boolean on) {
        Clip clip = clips.get(id);
        if (clip != null) {
            if (fadeIn) {
                clip.fadeIn = on;
            } else {
                clip.fadeOut = on;
            }
        }
    }

    public static synchronized int getDefaultCaptionKey(int id) {
        return clip(id).captions.keySet().iterator().next();
    }

    /** Adds a caption after position index (at the end for -1), starting where that one ends. */
    public static synchronized int addMoreCaption(int id, int index) {
        Clip clip = clip(id);
        List<Map.Entry<Integer, Caption>> entries = new ArrayList<>(clip.captions.entrySet());
        Caption caption = new Caption();
        int at = index < 0 || index >= entries.size() ? entries.size() : index + 1;
        if (at > 0) {
            Caption before = entries.get(at - 1).getValue();
            caption.startMs = before.startMs + before.durationMs;
        }
        int key = nextCaptionKey++;
        entries.add(at, new AbstractMap.SimpleEntry<>(key, caption));
        clip.captions.clear();
        for (Map.Entry<Integer, Caption> entry : entries) {
            clip.captions.put(entry.getKey(), entry.getValue());
        }
        return key;
    }

    public static synchronized int getCaptionCount(int id) {
        Clip clip = clips.get(id);
        return clip == null ? 0 : clip.captions.size();
    }

    public static synchronized int getKeyOfCaptionPosition(int id, int position) {
        return new ArrayList<>(clip(id).captions.keySet()).get(position);
    }

    public static synchronized void setCaptionStartTimeAndDuration(int id, int startMs, int durationMs, int key) {
        Caption caption = caption(id, key);
        caption.startMs = startMs;
        caption.durationMs = durationMs;
    }

    public static synchronized int getCaptionStartTime(int id, int key) {
        return caption(id, key).startMs;
    }

    public static synchronized int getCaptionDuration(int id, int key) {
        return caption(id, key).durationMs;
    }

    public static synchronized String getCaptionText(int id, int key) {
        return caption(id, key).text;
    }

    public static synchronized void setCaptionText(int id, String text, int key) {
        caption(id, key).text = text;
    }

    public static synchronized int getCaptionColor(int id, int key) {
        return caption(id, key).color;
    }

    public static synchronized void setCaptionColor(int id, int color, int key) {
        caption(id, key).color = color;
    }

    public static synchronized int getCaptionFontSize(int id, int key) {
        return caption(id, key).fontSize;
    }

    public static synchronized void setCaptionFontSize(int id, int size, int key) {
        caption(id, key).fontSize = size;
    }

    public static synchronized String getCaptionFontName(int id, int key) {
        return caption(id, key).fontName;
    }

    public static synchronized String getCaptionStyle(int id, int key) {
        return caption(id, key).style;
    }

    public static synchronized void setCaptionStyle(int id, String style, int key) {
        caption(id, key).style = style;
    }

    /**
     * Where the caption's text sits on the frame, as fractions of the frame: centred, near the
     * bottom, as wide as its text at its font size (about 0.6 em a character) and one line high.
     */
    public static synchronized RectF getCaptionTextRegion(int id, int key) {
        Caption caption = caption(id, key);
        float width = Math.min(1f, caption.text.length() * caption.fontSize * 0.6f / FRAME_WIDTH);
        float height = Math.min(1f, caption.fontSize * 1.2f / FRAME_HEIGHT);
        return new RectF((1f - width) / 2f, 0.9f - height, (1f + width) / 2f, 0.9f);
    }

    private static Clip clip(int id) {
        Clip clip = clips.get(id);
        if (clip == null) {
            throw new IllegalArgumentException("no clip " + id);
        }
        return clip;
    }

    private static Caption caption(int id, int key) {
        Caption caption = clip(id).captions.get(key);
        if (caption == null) {
            throw new IllegalArgumentException("no caption " + key + " in clip " + id);
        }
        return caption;
    }

    /** Lays the main track's clips end to end, each video's audio clip under it. */
    private static void layout() {
        double time = 0;
        for (int id : mainTrack) {
            Clip clip = clips.get(id);
            clip.start = time;
            Clip audio = clips.get(clip.audioId);
            if (audio != null) {
                audio.start = time;
            }
            time += clip.duration;
        }
    }

    private static double mediaSeconds(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? STILL_SECONDS : Long.parseLong(ms) / 1000.0;
        } catch (RuntimeException e) {
            return STILL_SECONDS;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
        }
    }
}
