/*
 * Names how a bitmap load is ordered; Queue is the only value.
 */
package com.wondershare.utils.bitmap;

/** Queue: the load waits its turn behind the loads asked for before it. */
public enum LoadPriority {
    Queue
}
