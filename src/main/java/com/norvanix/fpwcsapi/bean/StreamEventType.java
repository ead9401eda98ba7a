/*
 * Kinds of stream event: audio or video mute changes, data, resize.
 */
package com.norvanix.fpwcsapi.bean;

public enum StreamEventType {
    audioMuted,
    audioUnmuted,
    videoMuted,
    videoUnmuted,
    data,
    resize
}
