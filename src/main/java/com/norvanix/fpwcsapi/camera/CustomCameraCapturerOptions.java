package com.norvanix.fpwcsapi.camera;

import org.webrtc.CameraVideoCapturer;

/**
 * Describes a capturer and enumerator built by reflection; types and args arrays must match a
 * public constructor in order and length.
 */
public interface CustomCameraCapturerOptions {

    /**
     * Get array of constructor arguments types for custom camera capturer
     * @return array of constructor arguments types
     */
    Class<?>[] getCameraConstructorArgsTypes();

    /**
     * Get array of constructor arguments for custom camera capturer
     * @return array of constructor arguments
     */
    Object[] getCameraConstructorArgs();

    /**
     * Sets camera name
     * @param cameraName - camera name
     */
    void setCameraName(String cameraName);

    /**
     * Sets events handler
     * @param eventsHandler - events handler
     */
    void setEventsHandler(CameraVideoCapturer.CameraEventsHandler eventsHandler);

    /**
     * Set should be capture to texture
     * @param captureToTexture - boolean value
     */
    void setCaptureToTexture(boolean captureToTexture);

    /**
     * Get class name of custom camera capturer
     * @return class name of custom camera capturer
     */
    String getCameraClassName();

    /**
     * Get array of constructor arguments types for custom camera enumerator
     * @return array of constructor arguments types
     */
    Class<?>[] getEnumeratorConstructorArgsTypes();

    /**
     * Get array of constructor arguments for custom camera enumerator
     * @return array of constructor arguments
     */
    Object[] getEnumeratorConstructorArgs();

    /**
     * Get class name of custom camera enumerator
     * @return class name of custom camera enumerator
     */
    String getEnumeratorClassName();
}
