/*
 * Creates camera capturers for each named device as FlashlightCameraCapturer instances, using
 * Camera1 enumeration.
 */
package org.webrtc;

public class FlashlightCameraEnumerator extends Camera1Enumerator {
      @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new FlashlightCameraCapturer(deviceName, eventsHandler, true);
    }
}
