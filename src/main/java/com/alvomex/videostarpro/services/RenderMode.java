/*
 * Tells RenderService.refreshPreview whether the playhead may go anywhere or is held inside the
 * current clip.
 */
package com.alvomex.videostarpro.services;

/** What the preview plays: the whole project, or the current clip alone. */
public enum RenderMode {
    SHOW_ALL_CLIP, SHOW_ONE_CLIP
}
