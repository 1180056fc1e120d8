/*
 * Contract that NativeClip implements. It covers clip identity and type, the effect id, the source
 * duration, and caption style and text looked up by caption key.
 */
package com.wondershare.jni;

import android.content.Context;

/** A clip of the engine's timeline, as the editor sees it. */
public interface InterfaceClip {
    int getVideoClipId();

    int getClipType();

    String getEffectId();

    void setEffectId(String effectId);

    void setSrcDuration(long durationMs);

    /** Gives the caption with this key the attributes of style number attrIndex. */
    void addCaptionAttribute(int key, int attrIndex, Context context);

    String getCaptionStyle(int key);

    String getCaptionText(int key);
}
