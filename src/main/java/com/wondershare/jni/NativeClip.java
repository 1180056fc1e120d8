/*
 * Holds the editor's state for one engine clip and mirrors some of it into NativeInterface. Ids,
 * type and media path are set once at construction. Effect, attachments, decorators and sound
 * settings change through setters. Caption calls pass straight through to the engine under the
 * clip's video id. backup and restore work as a pair: backup copies the model state into another
 * NativeClip, taking sound values from the engine, and restore copies that state back, pushes
 * effect, volume and fades to the engine, then seeks. Ids, type and media path never travel with a
 * backup.
 */
package com.wondershare.jni;

import android.content.Context;

import com.alvomex.starfx.videoshow.R;
import com.wondershare.filmorago.model.CaptionStyleMapper;

import java.util.ArrayList;

/**
 * The editor's model of one clip of the engine (NativeInterface): a video, image or audio clip,
 * or a decorator (overlay, element, caption, subtitle) attached to one. The timeline itself
 * (times, volumes, captions) lives in the engine and is read through it.
 */
public class NativeClip implements InterfaceClip {
    /**
     * Type codes returned by getClipType; getDecorator matches 7 and 8 to find the caption and
     * subtitle decorators.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_CAPTION = 7;
    public static final int TYPE_SUBTITLE = 8;

    /** The state saved by backupCurrentClip, put back by restore. */
    public NativeClip mBackupClip;

    /**
     * Both ids stay -1 unless the four-argument constructor sets them; copyState never copies ids,
     * so a backup target keeps its own.
     */
    private int videoClipId = -1;
    private int audioClipId = -1;
    private int clipType;
    private String mediaPath;
    /**
     * Starts as an empty string; restore hands whatever value it holds to setClipVideoEffect
     * unchanged.
     */
    private String effectId = "";
    private long srcDuration;
    private NativeClip attachOverlayClip;
    private NativeClip attachSubClip;
    /**
     * Decorators are kept in insertion order; several may share a type, and the lookups return the
     * first match.
     */
    private ArrayList<InterfaceClip> decorators = new ArrayList<>();
    private boolean soundFadeIn;
    private boolean soundFadeOut;
    /**
     * Both volumes default to 100; restore writes clipVolume to the engine's audio clip, while
     * musicVolume only ever lives in the model.
     */
    private int clipVolume = 100;
    private int musicVolume = 100;
    private NativeClip currentMusicClip;

    public NativeClip() {
    }

    public NativeClip(int videoClipId, int audioClipId, int clipType, String mediaPath) {
        this.videoClipId = videoClipId;
        this.audioClipId = audioClipId;
        this.clipType = clipType;
        this.mediaPath = mediaPath;
    }

    @Override
    public int getVideoClipId() {
        return videoClipId;
    }

    public int getAudioClipId() {
        return audioClipId;
    }

    @Override
    public int getClipType() {
        return clipType;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    /** "video", "image" or "audio", as the bar's lists use it. */
    public String getResourceType() {
        // Any type other than video or audio reads as image, so a caption clip (type 7) also
        // yields "image".
        return clipType == TYPE_VIDEO ? "video" : clipType == TYPE_AUDIO ? "audio" : "image";
    }

    @Override
    public String getEffectId() {
        return effectId;
    }

    @Override
    public void setEffectId(String effectId) {
        this.effectId = effectId;
    }

    @Override
    public void setSrcDuration(long durationMs) {
        srcDuration = durationMs;
    }

    public NativeClip getAttachOverlayClip() {
        return attachOverlayClip;
    }

    public void setAttachOverlayClip(NativeClip clip) {
        attachOverlayClip = clip;
    }

    public NativeClip getAttachSubClip() {
        return attachSubClip;
    }

    public void setAttachSubClip(NativeClip clip) {
        attachSubClip = clip;
    }

    public InterfaceClip getAttachCaptionClip() {
        return getDecorator(TYPE_CAPTION);
    }

    public InterfaceClip getAttachSubTitleClip() {
        return getDecorator(TYPE_SUBTITLE);
    }

    private InterfaceClip getDecorator(int type) {
        // Linear scan in insertion order: if two subtitle decorators were added, the earlier one
        // is returned; with no match the result is null.
        for (InterfaceClip decorator : decorators) {
            if (decorator.getClipType() == type) {
                return decorator;
            }
        }
        return null;
    }

    /**
     * There is no duplicate check, so a second subtitle decorator stays hidden behind the first in
     * getAttachSubTitleClip.
     */
    public void addDecoratorClip(InterfaceClip clip) {
        decorators.add(clip);
    }

    public void removeDecorator(int clipType) {
        // Removes every decorator of that type, not just the first; does nothing when none match.
        decorators.removeIf(decorator -> decorator.getClipType() == clipType);
    }

    @Override
    public void addCaptionAttribute(int key, int attrIndex, Context context) {
        // attrIndex picks the style from STYLES and must be within its bounds or the array access
        // throws; colour and font size come from resources and are the same whichever style is
        // chosen.
        NativeInterface.setCaptionStyle(videoClipId, CaptionStyleMapper.STYLES[attrIndex], key);
        NativeInterface.setCaptionColor(videoClipId, context.getResources().getColor(R.color.caption_text, null), key);
        NativeInterface.setCaptionFontSize(videoClipId, context.getResources().getInteger(R.integer.caption_font_size), key);
    }

    @Override
    public String getCaptionStyle(int key) {
        return NativeInterface.getCaptionStyle(videoClipId, key);
    }

    @Override
    public String getCaptionText(int key) {
        return NativeInterface.getCaptionText(videoClipId, key);
    }

    public void setSoundFadeIn(boolean fadeIn) {
        soundFadeIn = fadeIn;
    }

    public void setSoundFadeOut(boolean fadeOut) {
        soundFadeOut = fadeOut;
    }

    public void setClipVolume(int volume) {
        clipVolume = volume;
    }

    public int getClipVolume() {
        return clipVolume;
    }

    public void setMusicVolume(int volume) {
        musicVolume = volume;
    }

    public int getMusicVolume() {
        return musicVolume;
    }

    public void setCurrentMusicClip(NativeClip clip) {
        currentMusicClip = clip;
    }

    /** Copies this clip's editable state, with its sound as the engine has it, into target. */
    public void backup(NativeClip target) {
        copyState(this, target);
        // Runs after copyState so the engine's current volume and fade flags, read through
        // audioClipId, overwrite the model values just copied.
        target.clipVolume = NativeInterface.getClipVolumeRate(audioClipId);
        target.soundFadeIn = NativeInterface.isClipHaveFadeInOut(audioClipId, true);
        target.soundFadeOut = NativeInterface.isClipHaveFadeInOut(audioClipId, false);
    }

    /** Puts back the state that backup saved in source, in the model and the engine, and seeks to seekTime. */
    public void restore(NativeClip source, double seekTime) {
        // With a null source, model and engine stay as they are and no seek happens.
        if (source == null) {
            return;
        }
        copyState(source, this);
        // Each engine setter runs after copyState, so it receives the restored values rather than
        // the ones being replaced.
        NativeInterface.setClipVideoEffect(videoClipId, effectId, false);
        NativeInterface.setClipVolumeRate(audioClipId, clipVolume);
        NativeInterface.setClipFadeInOut(audioClipId, true, soundFadeIn);
        NativeInterface.setClipFadeInOut(audioClipId, false, soundFadeOut);
        // The seek is issued last, after every engine change above.
        NativeInterface.seek(0, seekTime, 0);
    }

    private static void copyState(NativeClip from, NativeClip to) {
        to.effectId = from.effectId;
        to.srcDuration = from.srcDuration;
        to.attachOverlayClip = from.attachOverlayClip;
        to.attachSubClip = from.attachSubClip;
        // A fresh list keeps later add or remove calls on one clip from changing the other's
        // decorators; the decorator objects themselves, and the attached clips, remain shared.
        to.decorators = new ArrayList<>(from.decorators);
        to.soundFadeIn = from.soundFadeIn;
        to.soundFadeOut = from.soundFadeOut;
        to.clipVolume = from.clipVolume;
        to.musicVolume = from.musicVolume;
        to.currentMusicClip = from.currentMusicClip;
    }
}
