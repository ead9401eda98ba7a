/*
 * Callback that receives a connection quality rating together with the used and maximum video
 * bandwidth.
 */
package com.norvanix.fpwcsapi.session;

import com.norvanix.fpwcsapi.ws.ConnectionQuality;

/**
 * Connection quality status indication callback
 */
public interface ConnectionQualityCallback {
    void onVideoRateStat(ConnectionQuality quality, double usedBandwidth, double maximumBandwidth);
}
