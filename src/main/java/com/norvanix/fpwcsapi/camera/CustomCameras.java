/*
 * Fully qualified class names that CameraCapturerFactory loads by reflection for the flashlight
 * camera.
 */
package com.norvanix.fpwcsapi.camera;

public class CustomCameras {

    public static final String FLASHLIGHT_CAMERA_CAPTURER = "org.webrtc.FlashlightCameraCapturer";
    public static final String FLASHLIGHT_CAMERA_ENUMERATOR = "org.webrtc.FlashlightCameraEnumerator";
}
