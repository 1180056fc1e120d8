/*
 * Tells a bitmap request whether its path holds an image or a video.
 */
package com.wondershare.utils.bitmap;

public enum MediaType {
    Image, Video
}
