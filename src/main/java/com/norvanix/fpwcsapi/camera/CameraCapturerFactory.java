/*
 * Builds the WebRTC camera enumerator and video capturer for the chosen camera type, through one
 * shared instance obtained from getInstance. The type set by setCameraType picks the Camera1 or
 * Camera2 classes from the WebRTC library, or a class loaded by name through reflection using a
 * CustomCameraCapturerOptions. The default type, and CUSTOM without options, both use the built-in
 * flashlight options. setCameraType rebuilds the enumerator at once, while getCameraEnumerator
 * builds it only when none exists yet. Each createCameraVideoCapturer call replaces the stored
 * capturer that getCameraVideoCapturer returns.
 */
package com.norvanix.fpwcsapi.camera;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import org.webrtc.Camera1Capturer;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Capturer;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;

public class CameraCapturerFactory {

    public enum CameraType {
        CAMERA1CAPTURE,
        CAMERA2CAPTURE,
        FLASHLIGHT_CAMERA,
        CUSTOM
    }

    private CameraCapturerFactory (){}

    /**
     * Starts as FLASHLIGHT_CAMERA, which has no case of its own in either switch and is handled by
     * the default branch.
     */
    private CameraType cameraType = CameraType.FLASHLIGHT_CAMERA;

    private CameraEnumerator cameraEnumerator;
    private CameraVideoCapturer cameraVideoCapturer;
    private CustomCameraCapturerOptions customCameraCapturerOptions;

    public CameraVideoCapturer getCameraVideoCapturer() {
        return cameraVideoCapturer;
    }

    private static CameraCapturerFactory instance;

    /**
     * Lazily creates the one instance; synchronized so two first calls cannot each construct their
     * own.
     */
    public static synchronized CameraCapturerFactory getInstance () {
        if (instance == null) {
            instance = new CameraCapturerFactory();
        }
        return instance;
    }

    /**
     * captureToTexture is used only by Camera1 and the reflective paths, and Camera2 ignores it.
     * Returns null when a reflective capturer cannot be built.
     */
    public CameraVideoCapturer createCameraVideoCapturer (String cameraName, Context context, CameraVideoCapturer.CameraEventsHandler eventsHandler, boolean captureToTexture) {
        switch (cameraType) {
            case CAMERA1CAPTURE: {
                 cameraVideoCapturer = new Camera1Capturer(cameraName, eventsHandler, captureToTexture);
                 break;
            }
            case CAMERA2CAPTURE: {
                cameraVideoCapturer = new Camera2Capturer(context, cameraName, eventsHandler);
                break;
            }
            // With no options set, control falls through into default and the flashlight capturer
            // is built instead.
            case CUSTOM: {
                if (customCameraCapturerOptions != null) {
                    customCameraCapturerOptions.setCameraName(cameraName);
                    customCameraCapturerOptions.setEventsHandler(eventsHandler);
                    customCameraCapturerOptions.setCaptureToTexture(captureToTexture);
                    cameraVideoCapturer = createCustomCameraCapturer(this.customCameraCapturerOptions);
                    break;
                }
            }
            default: {
                flashlightsCameraCapturerOptions.setCameraName(cameraName);
                flashlightsCameraCapturerOptions.setEventsHandler(eventsHandler);
                flashlightsCameraCapturerOptions.setCaptureToTexture(captureToTexture);
                cameraVideoCapturer = createCustomCameraCapturer(flashlightsCameraCapturerOptions);
                break;
            }
        }
        return cameraVideoCapturer;
    }

    private void createCameraEnumerator(Context context) {
        switch (cameraType) {
            case CAMERA1CAPTURE: {
                cameraEnumerator = new Camera1Enumerator();
                break;
            }
            case CAMERA2CAPTURE: {
                cameraEnumerator = new Camera2Enumerator(context);
                break;
            }
            // Options must be set with setCustomCameraCapturerOptions before setCameraType(CUSTOM,
            // ...). Setting them later does not rebuild the enumerator, which stays the flashlight
            // one made by this fall-through.
            case CUSTOM: {
                if (customCameraCapturerOptions != null) {
                    cameraEnumerator = createCustomCameraEnumerator(this.customCameraCapturerOptions);
                    break;
                }
            }
            default: {
                cameraEnumerator = createCustomCameraEnumerator(flashlightsCameraCapturerOptions);
                break;
            }
        }
    }

    public void setCameraType(CameraType cameraType, Context context) {
        this.cameraType = cameraType;
        createCameraEnumerator(context);
    }

    /**
     * Builds the enumerator on first use from the current type. If reflective creation failed and
     * left it null, the next call tries again.
     */
    public CameraEnumerator getCameraEnumerator(Context context) {
        if (cameraEnumerator == null) {
            createCameraEnumerator(context);
        }
        return cameraEnumerator;
    }

    public void setCustomCameraCapturerOptions(CustomCameraCapturerOptions customCameraCapturerOptions) {
        this.customCameraCapturerOptions = customCameraCapturerOptions;
    }

    private CameraVideoCapturer createCustomCameraCapturer (CustomCameraCapturerOptions options) {
        CameraVideoCapturer cameraVideoCapturer = null;
        try {
            // Loads the class by name and calls its public constructor whose parameter types match
            // getCameraConstructorArgsTypes exactly; any of the caught failures is logged and null
            // is returned instead of throwing.
            Class<?> capturerClass = Class.forName(options.getCameraClassName());
            cameraVideoCapturer = (CameraVideoCapturer)capturerClass
                    .getConstructor(options.getCameraConstructorArgsTypes())
                    .newInstance(options.getCameraConstructorArgs());
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                InstantiationException | InvocationTargetException e) {
            Log.e("createCustomCameraEnumerator", "Can not create enumebator", e);
        }
        return cameraVideoCapturer;
    }

    private CameraEnumerator createCustomCameraEnumerator (CustomCameraCapturerOptions options) {
        CameraEnumerator cameraEnumerator = null;
        try {
            Class<?> enumeratorClass = Class.forName(options.getEnumeratorClassName());
            cameraEnumerator = (CameraEnumerator)enumeratorClass
                    .getConstructor(options.getEnumeratorConstructorArgsTypes())
                    .newInstance(options.getEnumeratorConstructorArgs());
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                InstantiationException | InvocationTargetException e) {
            Log.e("createCustomCameraEnumerator", "Can not create enumebator", e);
        }
        return cameraEnumerator;
    }

    /**
     * Shared, mutable options for the flashlight classes: each capturer request overwrites the
     * three stored values before they are read back as constructor arguments, so the arguments
     * always come from the latest call.
     */
    private final CustomCameraCapturerOptions flashlightsCameraCapturerOptions = new CustomCameraCapturerOptions() {

        private String cameraName;
        private CameraVideoCapturer.CameraEventsHandler eventsHandler;
        private boolean captureToTexture;

        @Override
        public Class<?>[] getCameraConstructorArgsTypes() {
            // The primitive boolean.class means the constructor must take a primitive boolean; the
            // Boolean boxed in getCameraConstructorArgs is unwrapped by reflection.
            return new Class<?>[] {String.class, CameraVideoCapturer.CameraEventsHandler.class, boolean.class};
        }

        @Override
        public Object[] getCameraConstructorArgs() {
            return new Object[] {cameraName, eventsHandler, captureToTexture};
        }

        @Override
        public void setCameraName(String cameraName) {
            this.cameraName = cameraName;
        }

        @Override
        public void setEventsHandler(CameraVideoCapturer.CameraEventsHandler eventsHandler) {
            this.eventsHandler = eventsHandler;
        }

        @Override
        public void setCaptureToTexture(boolean captureToTexture) {
            this.captureToTexture = captureToTexture;
        }

        @Override
        public String getCameraClassName() {
            return CustomCameras.FLASHLIGHT_CAMERA_CAPTURER;
        }

        @Override
        public Class<?>[] getEnumeratorConstructorArgsTypes() {
            // Empty arrays select the enumerator class's public no-argument constructor.
            return new Class<?>[0];
        }

        @Override
        public Object[] getEnumeratorConstructorArgs() {
            return new Object[0];
        }

        @Override
        public String getEnumeratorClassName() {
            return CustomCameras.FLASHLIGHT_CAMERA_ENUMERATOR;
        }
    };

}
