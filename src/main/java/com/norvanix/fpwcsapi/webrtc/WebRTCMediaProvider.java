/*
 * A process-wide singleton that owns the WebRTC peer connection factory, the audio device module,
 * the audio routing manager and the active video capturer, and hands out MediaConnection objects
 * stored by id. init queues factory creation on a LooperExecutor thread, so connections and local
 * streams can only be made after that task has run. createLocalMediaStreams turns Constraints into
 * audio and video streams, picks a camera or a custom capturer, and packs sources, capturer,
 * helper and streams into a MediaConnectionOptions that releaseLocalMediaAccess later disposes.
 * Camera switching and flashlight calls act on the capturer opened last, and close tears down
 * connections, factory, audio module and audio manager on the executor thread.
 */
package com.norvanix.fpwcsapi.webrtc;

import android.content.Context;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.util.Log;

import com.norvanix.fpwcsapi.Norvanix;
import com.norvanix.fpwcsapi.WCSAudioManager;
import com.norvanix.fpwcsapi.camera.CameraCapturerFactory;
import com.norvanix.fpwcsapi.constraints.AudioConstraints;
import com.norvanix.fpwcsapi.constraints.Constraints;
import com.norvanix.fpwcsapi.constraints.VideoConstraints;
import com.norvanix.fpwcsapi.handler.CameraSwitchHandler;
import com.norvanix.fpwcsapi.util.LooperExecutor;
import com.norvanix.fpwcsapi.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.FlashlightCameraCapturer;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Сontroller for WebRTC WebRTCMediaProvider
 */
public class WebRTCMediaProvider {

    private static final String TAG = "WebRTCMediaProvider";

    /**
     * Shared instance of WebRTCMediaProvider
     */
    private static final WebRTCMediaProvider instance = new WebRTCMediaProvider();

    /**
     * Active peer connections
     */
    private final Map<String, MediaConnection> mediaConnections = new ConcurrentHashMap<>();
    /**
     * Precreated peer connection factory
     */
    private PeerConnectionFactory factory;

    /**
     * Capturer opened by the latest createLocalMediaStreams call. switchCamera and the flashlight
     * methods act on it, and stopCapturer clears it when that same capturer is stopped.
     */
    private VideoCapturer currentVideoCapturer;

    /**
     * When set, createLocalMediaStreams uses this capturer instead of opening a camera, and
     * getMediaConstraintsForVideo keeps video enabled even on a device with no camera.
     */
    private VideoCapturer customVideoCapturer;

    /**
     * Built inside createFactory and handed to the factory builder. It is kept here so
     * setMediaProjection can reach it and close can release it, and it stays null until init's
     * task has run.
     */
    private AudioDeviceModule audioDeviceModule;

    /**
     * Audio manager to control audio devices and routing
     */
    private WCSAudioManager audioManager;

    /**
     * Single looper thread that runs factory creation and teardown, and is passed to every
     * MediaConnection created here.
     */
    private final LooperExecutor executor;

    /**
     * Constructor
     */
    private WebRTCMediaProvider() {
        this.executor = new LooperExecutor();
        // Started in the constructor so that tasks queued by init and close have a thread to run
        // on.
        executor.requestStart();
    }

    /**
     * Get WebRTCMediaProvider instance
     *
     * @return WebRTCMediaProvider instance
     */
    public static WebRTCMediaProvider getInstance() {
        return WebRTCMediaProvider.instance;
    }

    /**
     * Read only when createFactory builds the factory, so it must be set before init's task runs;
     * later changes do not reach an existing factory.
     */
    private PeerConnectionFactory.Options options;

    public void setPeerConnectionFactoryOptions(PeerConnectionFactory.Options options) {
        this.options = options;
    }

    /**
     * Init controller
     *
     * @param context Android context
     */
    public void init(final Context context) {
        // The factory is built on the executor thread, so it appears only after init returns.
        // Until then getFactory returns null and createMediaConnection logs an error and returns
        // null.
        executor.execute(() -> {
            // The synchronized instance methods lock this same singleton object, so factory is
            // never assigned while one of them is running.
            synchronized (instance) {
                Log.d(TAG, "Creating peer connection factory.");
                this.factory = createFactory(context);
                Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO);
                Log.d(TAG, "Peer connection factory created.");
            }
        });
        // The audio manager is created at once on the caller's thread, not on the executor, so it
        // exists before the factory does.
        this.audioManager = WCSAudioManager.create((AudioManager) context.getSystemService(Context.AUDIO_SERVICE),
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * Create peer connection without local video renderer
     */
    public MediaConnection createMediaConnection(String id, String name, PeerConnection.RTCConfiguration config) {
        // Forwards name into the remote SDP position of the four-argument overload, with no local
        // renderer.
        return this.createMediaConnection(id, name, (SurfaceViewRenderer) null, config);
    }

    public MediaConnection createMediaConnection(String id, SurfaceViewRenderer videoRenderer, PeerConnection.RTCConfiguration config) {
        // Same path with no remote SDP.
        return this.createMediaConnection(id, null, videoRenderer, config);
    }

    public synchronized MediaConnection createMediaConnection(String id, String remoteSdp, SurfaceViewRenderer videoRenderer, PeerConnection.RTCConfiguration config) {
        if (factory == null) {
            Log.e(TAG, "Creating peer connection without initializing factory.");
            return null;
        }
        MediaConnection wrapper = new MediaConnection(id, videoRenderer, this, this.executor, remoteSdp, config);
        // An id already in the map is replaced by the new wrapper; the earlier wrapper is not
        // closed here.
        mediaConnections.put(id, wrapper);
        return wrapper;
    }

    /**
     * Destroy peer connection
     *
     * @param id Peer connection id
     */
    public synchronized void destroyMediaConnection(String id) {
        MediaConnection mediaConnection = mediaConnections.remove(id);
        if (mediaConnection != null) {
            mediaConnection.close();
        }
        // Audio routing is shut down once the last connection is gone; the field keeps its
        // reference.
        if (size() == 0) {
            audioManager.close();
        }
    }

    /**
     * Get peer connection
     *
     * @param id Peer connection id
     * @return Peer connection wrapper
     */
    public MediaConnection getMediaConnection(String id) {
        return mediaConnections.get(id);
    }

    /**
     * Release of whatever createLocalMediaStreams collected is left to the options object itself.
     */
    public synchronized void releaseLocalMediaAccess(MediaConnectionOptions options) {
        options.dispose();
    }

    public synchronized void stopCapturer(VideoCapturer videoCapturer) {
        // Stop and dispose are guarded separately, so a failed stop still lets dispose run, and
        // the references below are cleared either way.
        try {
            videoCapturer.stopCapture();
        } catch (Throwable t) {
            Log.e(TAG, "Can not stop capture", t);
        }
        try {
            videoCapturer.dispose();
        } catch (Throwable t) {
            Log.e(TAG, "Can not dispose capturer", t);
        }
        // Clearing the matching field keeps switchCamera and the flashlight methods from reaching
        // a disposed capturer.
        if (videoCapturer.equals(currentVideoCapturer)) {
            currentVideoCapturer = null;
        }
        if (videoCapturer.equals(customVideoCapturer)) {
            customVideoCapturer = null;
        }
    }

    public void close() {
        // Runs on the executor thread, so teardown is queued after any pending factory creation
        // from init.
        executor.execute(() -> {
            Iterator<Map.Entry<String, MediaConnection>> it = mediaConnections.entrySet().iterator();
            while (it.hasNext()) {
                // destroyMediaConnection already removes and closes the entry, so the iterator's
                // remove that follows finds nothing. The ConcurrentHashMap iterator tolerates
                // these changes during the loop.
                destroyMediaConnection(it.next().getKey());
                it.remove();
            }
            // Connections are closed before the factory is disposed.
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
            if (audioDeviceModule != null) {
                audioDeviceModule.release();
                audioDeviceModule = null;
            }
            if (audioManager != null) {
                audioManager.close();
                audioManager = null;
            }
        });
    }

    /**
     * Requires the factory from init's task, since factory is dereferenced without a check. Audio
     * and video are each optional: a null constraint for either one turns off receiving that kind
     * instead of adding a stream.
     */
    public synchronized MediaConnectionOptions createLocalMediaStreams(Constraints constraints, boolean muteAudio, boolean muteVideo, Context context, SurfaceViewRenderer localRenderer) {
        List<MediaStream> mediaStreams = new ArrayList<>();
        MediaConnectionOptions mediaConnectionOptions = new MediaConnectionOptions();
        MediaConstraints audioConstraints = getMediaConstraintsForAudio(constraints.getAudioConstraints());
        if (audioConstraints != null) {
            // Ids are derived from an MD5 of the constraints text, so equal constraints give equal
            // ids across calls. For example, audio gets stream id "ARDAMS-" plus the hash and
            // track id "ARDAMSa0-" plus the same hash.
            String hash = Utils.md5(audioConstraints.toString());
            MediaStream stream = factory.createLocalMediaStream("ARDAMS-" + hash);
            AudioSource audioSource = factory.createAudioSource(audioConstraints);
            // The source is registered with the options so that disposing them later releases it.
            mediaConnectionOptions.getMediaSources().add(audioSource);

            AudioTrack audioTrack = factory.createAudioTrack(WebRTCMediaProvider.AUDIO_TRACK_ID + hash, audioSource);
            // A muted track is still added to the stream, only disabled, so it can be enabled
            // later.
            if (muteAudio) {
                audioTrack.setEnabled(false);
            }
            stream.addTrack(audioTrack);
            mediaStreams.add(stream);
        } else {
            mediaConnectionOptions.setReceiveAudio(false);
        }

        MediaConstraints videoConstraints = getMediaConstraintsForVideo(context, constraints.getVideoConstraints());
        if (videoConstraints != null) {
            String hash = Utils.md5(videoConstraints.toString());
            MediaStream stream = factory.createLocalMediaStream("ARDVMS-" + hash);

            // Choose camera: the requested one, otherwise the first front facing one, otherwise the first one
            String deviceName = null;
            // cameraId is used as an index into the device list; for example, cameraId 1 selects
            // the second listed device.
            Integer cameraId = constraints.getVideoConstraints().getCameraId();
            List<MediaDevice> videoList = Norvanix.getMediaDevices().getVideoList();
            if (cameraId == null) {
                // Starts from the first device and is replaced by the first front-facing device
                // found, if there is one.
                deviceName = videoList.get(0).getLabel();
                for (MediaDevice device : videoList) {
                    String name = device.getLabel();
                    if (Norvanix.getCameraEnumerator(context).isFrontFacing(name)) {
                        deviceName = name;
                        break;
                    }
                }
            } else {
                deviceName = videoList.get(cameraId).getLabel();
            }
            Log.d(TAG, "Opening camera: " + deviceName);
            // A custom capturer takes priority over the chosen camera, which is then only logged.
            if (customVideoCapturer != null) {
                currentVideoCapturer = customVideoCapturer;
            } else {
                currentVideoCapturer = CameraCapturerFactory.getInstance().createCameraVideoCapturer(deviceName, context, null, false);
            }
            mediaConnectionOptions.setVideoCapturer(currentVideoCapturer);

            // The source is told whether the capturer produces screencast frames, so it can handle
            // them accordingly.
            VideoSource videoSource = factory.createVideoSource(currentVideoCapturer.isScreencast());
            mediaConnectionOptions.getMediaSources().add(videoSource);

            // The helper thread name reuses the constraints hash, and the helper is stored in the
            // options for later disposal.
            SurfaceTextureHelper surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread-" + hash, Norvanix.eglBaseContext);
            mediaConnectionOptions.setSurfaceTextureHelper(surfaceTextureHelper);
            // initialize must run before startCapture, because it connects the capturer to the
            // helper and to the source's observer that receives frames.
            currentVideoCapturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
            try {
                VideoConstraints videoConstraintsSrc = constraints.getVideoConstraints();
                // Width, height and frame rate come straight from the video constraints.
                currentVideoCapturer.startCapture(videoConstraintsSrc.getWidth(), videoConstraintsSrc.getHeight(), videoConstraintsSrc.getVideoFps());
            } catch (Exception e) {
                // If capture fails to start, the video source is disposed and the video stream is
                // dropped, but any audio stream is still returned. The capturer and helper stay
                // recorded in the options.
                Log.e(TAG, "Failed to open camera");
                videoSource.dispose();
                mediaConnectionOptions.getLocalStreams().addAll(mediaStreams);
                return mediaConnectionOptions;
            }
            VideoTrack videoTrack = factory.createVideoTrack(WebRTCMediaProvider.VIDEO_TRACK_ID + hash, videoSource);

            if (localRenderer != null) {
                // The renderer is stored as well, so the options know which sink is showing the
                // local preview.
                videoTrack.addSink(localRenderer);
                mediaConnectionOptions.setLocalVideoSink(localRenderer);
            }
            if (muteVideo) {
                videoTrack.setEnabled(false);
            }
            stream.addTrack(videoTrack);
            mediaStreams.add(stream);
        } else {
            mediaConnectionOptions.setReceiveVideo(false);
        }
        mediaConnectionOptions.getLocalStreams().addAll(mediaStreams);
        return mediaConnectionOptions;
    }

    /**
     * Switch camera to front/rear
     *
     * @param switchHandler camera switch handler
     */
    public synchronized void switchCamera(CameraSwitchHandler switchHandler) {
        // The cast expects a CameraVideoCapturer, so a custom capturer of another type throws
        // ClassCastException here. With no capturer open, nothing happens and the handler is never
        // called.
        if (currentVideoCapturer != null) {
            ((CameraVideoCapturer) currentVideoCapturer).switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean b) {
                    // A null handler is allowed; the switch still happens and its result is
                    // dropped.
                    if (switchHandler != null) {
                        switchHandler.onCameraSwitchDone(b);
                    }
                }

                @Override
                public void onCameraSwitchError(String s) {
                    if (switchHandler != null) {
                        switchHandler.onCameraSwitchError(s);
                    }
                }
            });
        }
    }

    /**
     * Switch camera to camera with cameraName
     *
     * @param switchHandler camera switch handler
     * @param cameraName    camera name
     */
    public synchronized void switchCamera(CameraSwitchHandler switchHandler, String cameraName) {
        // Same relay as above, but the target camera is given by name instead of the next
        // available one.
        if (currentVideoCapturer != null) {
            ((CameraVideoCapturer) currentVideoCapturer).switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean b) {
                    if (switchHandler != null) {
                        switchHandler.onCameraSwitchDone(b);
                    }
                }

                @Override
                public void onCameraSwitchError(String s) {
                    if (switchHandler != null) {
                        switchHandler.onCameraSwitchError(s);
                    }
                }
            }, cameraName);
        }
    }

    /**
     * Returns null when no audio was requested, which makes createLocalMediaStreams skip audio.
     */
    private MediaConstraints getMediaConstraintsForAudio(AudioConstraints audioConstraints) {
        if (audioConstraints == null) {
            return null;
        }
        return audioConstraints.getMediaConstraints();
    }

    private MediaConstraints getMediaConstraintsForVideo(Context context, VideoConstraints videoConstraints) {
        if (videoConstraints == null) {
            return null;
        }
        // When the device has no camera and no custom capturer is set, this returns null, so the
        // call continues with audio only. With a custom capturer it returns empty constraints.
        if (Norvanix.getCameraEnumerator(context).getDeviceNames().length == 0) {
            Log.w(TAG, "No camera on device. Switch to audio only call.");
            return customVideoCapturer != null ? new MediaConstraints() : null;
        } else {
            // A camera exists, so the caller's own constraints are used unchanged.
            return videoConstraints.getMediaConstraints();
        }
    }

    /**
     * destroyMediaConnection uses this count to decide when to close audio routing.
     */
    public int size() {
        return mediaConnections.size();
    }

    /**
     * Null before init's task has run and after close.
     */
    public PeerConnectionFactory getFactory() {
        return factory;
    }

    /**
     * Create peer connection factory
     *
     * @param context Android context
     * @return Factory instance
     */
    PeerConnectionFactory createFactory(Context context) {
        // Initialize Android specific objects
        PeerConnectionFactory.InitializationOptions options = PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions();
        // The library must be initialized before any factory or codec object is built.
        PeerConnectionFactory.initialize(options);

        // Needed for encoding and decoding video codecs.
        final DefaultVideoEncoderFactory defaultVideoEncoderFactory = new DefaultVideoEncoderFactory(
                Norvanix.eglBaseContext, true, true);

        // Both codec factories share the EGL context held by Norvanix, the same one used for
        // capture surface helpers.
        final DefaultVideoDecoderFactory defaultVideoDecoderFactory = new DefaultVideoDecoderFactory(Norvanix.eglBaseContext);

        // Create peer connection factory
        audioDeviceModule = createJavaAudioDevice(context);
        // options may still be null here if setPeerConnectionFactoryOptions was never called.
        PeerConnectionFactory peerConnectionFactory = PeerConnectionFactory.builder()
                .setVideoDecoderFactory(defaultVideoDecoderFactory)
                .setVideoEncoderFactory(defaultVideoEncoderFactory)
                .setOptions(this.options)
                .setAudioDeviceModule(audioDeviceModule)
                .createPeerConnectionFactory();
        return peerConnectionFactory;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        // Only works after init's task has built the audio device module; before that, or after
        // close, the field is null.
        audioDeviceModule.setMediaProjection(mediaProjection);
    }

    /**
     * Every callback registered here only logs, so audio device errors never reach callers of this
     * class.
     */
    AudioDeviceModule createJavaAudioDevice(Context context){
        // Set audio record error callbacks.
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback
                = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                Log.e(TAG, "onWebRtcAudioRecordInitError: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordStartError(
                    JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                Log.e(TAG, "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                Log.e(TAG, "onWebRtcAudioRecordError: " + errorMessage);
            }
        };

        // Set audio track error callbacks.
        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback
                = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                Log.e(TAG, "onWebRtcAudioTrackInitError: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackStartError(
                    JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                Log.e(TAG, "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                Log.e(TAG, "onWebRtcAudioTrackError: " + errorMessage);
            }
        };

        JavaAudioDeviceModule.AudioRecordStateCallback audioRecordStateCallback
                = new JavaAudioDeviceModule.AudioRecordStateCallback() {
            @Override public void onWebRtcAudioRecordStart() {
                Log.i(TAG, "Audio recording starts");
            }
            @Override public void onWebRtcAudioRecordStop() {
                Log.i(TAG, "Audio recording stops");
            }
        };

        JavaAudioDeviceModule.AudioTrackStateCallback audioTrackStateCallback
                = new JavaAudioDeviceModule.AudioTrackStateCallback() {
            @Override public void onWebRtcAudioTrackStart() {
                Log.i(TAG, "Audio playout starts");
            }
            @Override public void onWebRtcAudioTrackStop() {
                Log.i(TAG, "Audio playout stops");
            }
        };

        // All four callbacks are attached before the module is built, since the builder takes them
        // only at construction.
        AudioDeviceModule audioDeviceModule = JavaAudioDeviceModule.builder(context)
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .setAudioRecordStateCallback(audioRecordStateCallback)
                .setAudioTrackStateCallback(audioTrackStateCallback)
                .createAudioDeviceModule();

        return audioDeviceModule;
    }

    public void setCustomVideoCapturer(VideoCapturer customVideoCapturer) {
        // Takes effect on the next createLocalMediaStreams call; an already opened capturer is not
        // replaced.
        this.customVideoCapturer = customVideoCapturer;
    }

    public void resetCustomVideoCapturer() {
        // Later streams go back to opening a camera, and a device with no camera then falls back
        // to audio only.
        this.customVideoCapturer = null;
    }

    /**
     * Get audio manager to control audio devices and routing
     *
     * @return audio manager
     */
    public WCSAudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * Включить фонарик (если камера поддерживает)
     */
    public boolean turnOnFlashlight(){
        // Returns false unless the current capturer is a FlashlightCameraCapturer, including when
        // no capturer is open.
        if(currentVideoCapturer instanceof FlashlightCameraCapturer){
            FlashlightCameraCapturer capturer = (FlashlightCameraCapturer) currentVideoCapturer;
            return capturer.turnOnFlashlight();
        } else {
            return false;
        }
    }

    /**
     * Выключить фонарик (если камера поддерживает)
     */
    public boolean turnOffFlashlight(){
        // Same check as turnOnFlashlight; false means no flashlight-capable capturer is open.
        if(currentVideoCapturer instanceof FlashlightCameraCapturer){
            FlashlightCameraCapturer capturer = (FlashlightCameraCapturer) currentVideoCapturer;
            return capturer.turnOffFlashlight();
        } else {
            return false;
        }
    }

    /**
     * Проверить поддерживается ли фонарик
     *
     * @return признак поддержки фонарика
     */
    public boolean isFlashlightSupport() {
        // Reports support only for the capturer opened last, so the answer can change after a new
        // stream is created.
        if (currentVideoCapturer instanceof FlashlightCameraCapturer) {
            FlashlightCameraCapturer capturer = (FlashlightCameraCapturer) currentVideoCapturer;
            return capturer.isFlashlightSupport();
        } else {
            return false;
        }
    }

    /**
     * Track id prefixes, each joined with the MD5 hash of the constraints in
     * createLocalMediaStreams.
     */
    public final static String AUDIO_TRACK_ID = "ARDAMSa0-";
    public final static String VIDEO_TRACK_ID = "ARDAMSv0-";
}
