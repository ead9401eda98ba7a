/*
 * Places one outgoing voice call to the number passed in the MSISDN extra and shows its progress
 * on screen. onCreate sets the language, audio routing and proximity wake lock, builds the call
 * screen and its controls, then calls connect, which picks one of two endpoints at random and
 * opens a session using SIP credentials from shared preferences. When the session registers,
 * onRegistered creates and starts the call. A missing token, a registration timeout or a failed
 * connection retries once on the other endpoint through change_try_again, and a second failure
 * ends the activity. The session, call and status listener are static fields shared by these
 * callbacks, and endCall tears them all down and finishes.
 */
package com.orange.blablablapp.es;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.norvanix.fpwcsapi.Norvanix;
import com.norvanix.fpwcsapi.WCSAudioManager;
import com.norvanix.fpwcsapi.bean.Connection;
import com.norvanix.fpwcsapi.bean.Data;
import com.norvanix.fpwcsapi.session.Call;
import com.norvanix.fpwcsapi.session.CallOptions;
import com.norvanix.fpwcsapi.session.CallStatusEvent;
import com.norvanix.fpwcsapi.session.Session;
import com.norvanix.fpwcsapi.session.SessionEvent;
import com.norvanix.fpwcsapi.session.SessionOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.model.Contact;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.FirebaseUtils;
import com.orange.blablablapp.es.utils.GraphicsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

/**
 * The session, call and status listener are static, so they belong to the class rather than to one
 * activity instance; endCall sets session and call back to null.
 */
public class CallingActivity extends AppCompatActivity {

    static final String TAG = "CallingActivity";
    /**
     * Built in onCreate and attached to every call: the one created in onRegistered and any call
     * passed to the session's call handler in connect.
     */
    static CallStatusEvent callStatusEvent;
    static Session session;
    static Call call;
    /**
     * Shows minutes and seconds only, so the display wraps each hour: 3,600,000 ms formats as
     * 00:00 and 3,675,000 ms as 01:15. The format is only used inside runOnUiThread, so all
     * formatting happens on the UI thread.
     */
    static final SimpleDateFormat sDurationTimerFormat = new SimpleDateFormat("mm:ss");
    static {
        // In a zone with a half-hour offset, the local time would add 30 to the shown minutes; UTC
        // keeps the offset at zero, so the elapsed time formats as itself.
        sDurationTimerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    WCSAudioManager wcsAudioManager;
    AudioManager audioManager;
    TextView mTvInfo;
    TextView tvRemote;
    TextView tvRemoteNumber;
    Bitmap mRemotePartyPhoto;
    String mRemotePartyDisplayName;
    TextView mTvDuration;
    ImageButton view_call_incall_audio_imageButton_hang;
    ImageView ivAvatar;
    Context myContext;
    Contact contact;
    String remoteUri;
    /**
     * Epoch milliseconds taken in onRegistered just before call.call(), while the duration timer
     * only starts in onEstablished, so the first shown value already includes the ringing time.
     */
    long startTime = 0;
    ImageView speakerButton;
    ImageView microButton;
    /**
     * Speaker state is tracked only here and starts false. Each tap flips it and pushes it to both
     * the icon and wcsAudioManager.
     */
    Boolean UseSpeakerPhone = false;
    ImageView dialerButton;
    /**
     * Drives the once-per-second duration update. It is created in onEstablished and cancelled in
     * endCall.
     */
    Timer timer;
    /**
     * Registration deadline started once an auth token arrives. change_try_again and endCall
     * cancel it so that an old deadline cannot retry or finish the activity later.
     */
    CountDownTimer registrationTimer;
    /**
     * Both addresses come from JVM system properties with a fallback. connect picks one at random,
     * and change_try_again switches to the other by comparing against endpoint1, so when both are
     * equal the retry reconnects to the same address.
     */
    String endpoint1 = System.getProperty("blablablapp.callserver.url1", "wss://ws.calls.example");
    String endpoint2 = System.getProperty("blablablapp.callserver.url2", "wss://ws.calls.example");
    private PowerManager.WakeLock mWakeLock;
    private PowerManager mPowerManager;
    /**
     * Set to true in onRegistered and read by the registration deadline; nothing in this class
     * sets it back to false.
     */
    boolean registered = false;

    /**
     * Order matters here: language and audio come first, then the layout, then the MSISDN check,
     * contact lookup, button wiring and status listener, and connect comes last, because the
     * session callbacks rely on callStatusEvent, remoteUri and the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 30 and later only the navigation bar colour is set; older versions get a stable
        // fullscreen layout instead. The insets listener below pads rootView in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            CallingActivity.this.getWindow().setNavigationBarColor(getResources().getColor(R.color.contact_background));
        } else {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Analytics errors are caught and reported to Crashlytics, so they never stop the call
        // screen from opening.
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "CallingActivity");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Recent Screen");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CallingActivity");
            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            FirebaseAnalytics.getInstance(this).logEvent("CallingActivity", params);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_MCFR_IA_" + ex.getLocalizedMessage()));
        }

        // The calling library is initialised here, before connect creates any session.
        Norvanix.init(this);
        myContext = this;
        try {
            FirebaseAnalytics.getInstance(this);

            // A missing or blank language preference becomes es and is saved with commit, which
            // writes synchronously, so later launches read the stored value.
            SharedPreferences preferences = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
            DataStore.mIdioma = preferences.getString("idioma", "");

            if (DataStore.mIdioma == null || DataStore.mIdioma.equals("")) {
                DataStore.mIdioma = "es";
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("idioma", DataStore.mIdioma);
                editor.commit();
            }
            // The locale is applied to the base context's resources before setContentView and
            // getString, so the layout and the calling text use the chosen language.
            Locale myLocale = new Locale(DataStore.mIdioma);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

            audioManager = (AudioManager) myContext.getSystemService(Context.AUDIO_SERVICE);

            SensorManager OSsensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

            // wcsAudioManager wraps the platform AudioManager and SensorManager. Its own proximity
            // handling is turned off, which leaves screen-off to the wake lock below.
            wcsAudioManager = WCSAudioManager.create(audioManager, OSsensorManager);
            wcsAudioManager.init();
            wcsAudioManager.setUseProximitySensor(false);
            //Screen goes off while the proximity sensor is covered during the call
            mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The lock is created only when absent and acquired only when not held, so it is never
            // held twice. endCall and onDestroy each release it if it is still held.
            if (mWakeLock == null) {
                mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getPackageName()  + ":incall");
            }
            if (!mWakeLock.isHeld()) {
                Log.d(TAG, "New call active : acquiring incall (CPU only) wake lock");
                mWakeLock.acquire();
            }
        } catch (Exception ex) {
            // A failure in the language, audio or wake lock setup is reported, and the screen
            // still opens; only wcsAudioManager or mWakeLock may then be null, and endCall checks
            // both.
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_WakeLock_" + ex.getLocalizedMessage()));
        }

        setContentView(R.layout.activity_calling);
        //Dark status bar icons
        final Window window = getWindow();
        // A light status bar appearance gives dark icons. The insets listener pads rootView by the
        // system bar insets and returns CONSUMED, so child views receive no further insets.
        WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(window, window.getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(true);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // The number to dial. Without it the activity ends immediately, before any view is looked
        // up or any session is opened.
        remoteUri = this.getIntent().getStringExtra("MSISDN");

        if (remoteUri==null) {
            endCall();
            return;
        }

        // Replaces the field with the application context's AudioManager; wcsAudioManager was
        // already created with the earlier instance.
        audioManager = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Falls back to the raw number as the name and a null contact ID when no stored contact
        // matches.
        Contact mContact = getNameFromNumber(remoteUri);

        mTvInfo = (TextView) findViewById(R.id.view_call_incall_audio_textView_info);
        mTvDuration = (TextView) findViewById(R.id.view_call_incall_audio_textView_duration);
        tvRemote = (TextView) findViewById(R.id.view_call_incall_audio_textView_remote);
        tvRemoteNumber = (TextView) findViewById(R.id.view_call_trying_textView_remote_number);
        ivAvatar = (ImageView) findViewById(R.id.view_call_incall_audio_imageView_avatar);
        view_call_incall_audio_imageButton_hang = (ImageButton) findViewById(R.id.view_call_incall_audio_imageButton_hang);

        // Hangs up if a call exists and then always ends the activity, so a tap before
        // registration tears down the session without placing a call.
        view_call_incall_audio_imageButton_hang.setOnClickListener(v -> {
            if (call != null) {
                call.hangup();
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Can't call call.hangup(). \"call\" is null"));
            }
            endCall();
        });
        speakerButton = findViewById(R.id.speakerButton);
        microButton = findViewById(R.id.microButton);
        dialerButton = findViewById(R.id.dialerButton);

        microButton.setOnClickListener(v -> {
            // DataStore.near blocks the controls, so taps while the phone is held near the face
            // are ignored. microButton toggles mute.
            if (call != null && !DataStore.near) {
                if (!call.isAudioMuted()) {
                    call.muteAudio();
                    microButton.setImageResource(R.drawable.microphone_off);
                } else {
                    call.unmuteAudio();
                    microButton.setImageResource(R.drawable.microphone_on);
                }
            }
        });

        speakerButton.setOnClickListener(v -> {
            // speakerButton toggles the speakerphone through wcsAudioManager.
            if (call != null && !DataStore.near) {
                if (UseSpeakerPhone) {
                    UseSpeakerPhone = false;
                    speakerButton.setImageResource(R.drawable.sound_off);
                    wcsAudioManager.setUseSpeakerPhone(UseSpeakerPhone);
                } else {
                    UseSpeakerPhone = true;
                    speakerButton.setImageResource(R.drawable.sound_on);
                    wcsAudioManager.setUseSpeakerPhone(UseSpeakerPhone);
                }
            }
        });
        // Each tap toggles the keypad and reattaches a fresh listener to all twelve keys.
        // setOnClickListener replaces the previous listener, so a key never sends a digit twice.
        // The keys do nothing until this button has been tapped once with a call present.
        dialerButton.setOnClickListener(v -> {
            if (call != null && !DataStore.near) {
                LinearLayout dialerLYT = findViewById(R.id.dialerLYT);
                if (dialerLYT.getVisibility() == View.VISIBLE) {
                    dialerLYT.setVisibility(View.GONE);
                } else {
                    dialerLYT.setVisibility(View.VISIBLE);
                }

                //Listener for the dial buttons
                View.OnClickListener clickListener = view -> {
                    // Each key sends its single character as an RFC 2833 DTMF event. The call
                    // field is read when the key is tapped, not when the listener was built.
                    if (R.id.view_dialer_buttons_0 == view.getId()) {
                        call.sendDTMF(String.valueOf(0), Call.DTMFType.RFC2833);
                    } else if (R.id.view_dialer_buttons_1 == view.getId()) {
                        call.sendDTMF(String.valueOf(1), Call.DTMFType.RFC2833);
                    } else if (R.id.view_dialer_buttons_2 == view.getId()) {
                        call.sendDTMF(String.valueOf(2), Call.DTMFType.RFC2833);
                    } else if (R.id.view_dialer_buttons_3 == view.getId()) {
                        call.sendDTMF(String.valueOf(3), Call.DTMFType.RFC2833);
                    } else if (R.id.view_dialer_buttons_4 == view.getId()) {
                        call.sendDTMF(String.valueOf(4), Call.DTMFType.RFC2833);
                    } else if (R.id.view_dialer_buttons_5 == view.getId()) {
                        call.sendDTMF(String.valueOf(5), Call.DTMFType.RFC2833);
                    } else if (R.id.view_dialer_buttons_6 == view.getId()) {
                        call.sendDTMF(String.valueOf(6), Call.DTMFType.RFC2833);
                    } else if (R.id.view_dialer_buttons_7 == view.getId()) {
                        call.sendDTMF(String.valueOf(7), Call.DTMFType.RFC2833);
                    } else if (R.id.view_dialer_buttons_8 == view.getId()) {
                        call.sendDTMF(String.valueOf(8), Call.DTMFType.RFC2833);
                    } else if (R.id.view_dialer_buttons_9 == view.getId()) {
                        call.sendDTMF(String.valueOf(9), Call.DTMFType.RFC2833);
                    } else if (R.id.view_dialer_buttons_sharp == view.getId()) {
                        call.sendDTMF("#", Call.DTMFType.RFC2833);
                    } else if (R.id.view_dialer_buttons_star == view.getId()) {
                        call.sendDTMF("*", Call.DTMFType.RFC2833);
                    }
                };
                //Apply the listener to the dial buttons
                dialerLYT.findViewById(R.id.view_dialer_buttons_0).setOnClickListener(clickListener);
                dialerLYT.findViewById(R.id.view_dialer_buttons_1).setOnClickListener(clickListener);
                dialerLYT.findViewById(R.id.view_dialer_buttons_2).setOnClickListener(clickListener);
                dialerLYT.findViewById(R.id.view_dialer_buttons_3).setOnClickListener(clickListener);
                dialerLYT.findViewById(R.id.view_dialer_buttons_4).setOnClickListener(clickListener);
                dialerLYT.findViewById(R.id.view_dialer_buttons_5).setOnClickListener(clickListener);
                dialerLYT.findViewById(R.id.view_dialer_buttons_6).setOnClickListener(clickListener);
                dialerLYT.findViewById(R.id.view_dialer_buttons_7).setOnClickListener(clickListener);
                dialerLYT.findViewById(R.id.view_dialer_buttons_8).setOnClickListener(clickListener);
                dialerLYT.findViewById(R.id.view_dialer_buttons_9).setOnClickListener(clickListener);
                dialerLYT.findViewById(R.id.view_dialer_buttons_sharp).setOnClickListener(clickListener);
                dialerLYT.findViewById(R.id.view_dialer_buttons_star).setOnClickListener(clickListener);


            }
        });

        // getCompanyName holds the matched contact's display name or, when nothing matched, the
        // raw number. The separate number line is filled only when the two differ.
        mRemotePartyDisplayName = mContact.getCompanyName();
        tvRemote.setText(mRemotePartyDisplayName);
        if (!mRemotePartyDisplayName.equals(remoteUri)) {
            tvRemoteNumber.setText(remoteUri);
        }

        try {
            Bitmap bm = null;
            try {
                InputStream inputStream = null;
                // Any exception raised while building the URI or decoding the photo is caught by
                // the outer catch and reported, and the avatar then keeps its layout image.
                Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(mContact.getContactID()));
                inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), photoUri);
                if (inputStream != null) {
                    bm = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Contacts_CA_" + e.getLocalizedMessage()));
            }
            if (bm != null) {
                // The decoded photo is resized to a square whose side is
                // GraphicsUtils.getSizeInPixel(myContext, 128) pixels; when no photo is found,
                // mRemotePartyPhoto stays null.
                mRemotePartyPhoto = GraphicsUtils.getResizedBitmap(bm, GraphicsUtils.getSizeInPixel(myContext, 128), GraphicsUtils.getSizeInPixel(myContext, 128));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Contacts2_CA_" + e.getLocalizedMessage()));
        }

        if (mRemotePartyPhoto != null) {
            ivAvatar.setImageBitmap(mRemotePartyPhoto);
        }

        // Most status callbacks only log. onFailed and onFinished end the activity, and
        // onEstablished starts the duration timer.
        callStatusEvent = new CallStatusEvent() {
            public void onTrying(final Call call) {
                runOnUiThread(() -> Log.v(TAG, call.getStatus()));
            }

            public void onBusy(final Call call) {
                runOnUiThread(() -> Log.v(TAG, call.getStatus()));
            }

            // Like the other status callbacks, this posts to the UI thread, so endCall runs there.
            public void onFailed(final Call call) {
                runOnUiThread(() -> {
                    Log.v(TAG, call.getStatus());
                    endCall();
                });
            }

            public void onRing(final Call call) {
                runOnUiThread(() -> Log.v(TAG, call.getStatus()));
            }

            public void onHold(final Call call) {
                runOnUiThread(() -> Log.v(TAG, call.getStatus()));
            }

            public void onEstablished(final Call call) {
                runOnUiThread(() -> Log.v(TAG, call.getStatus()));
                // A TimerTask can be scheduled only once, so each timer gets a new task that
                // delegates to mTimerTaskInCall, and any previous timer is cancelled first.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // Runs at once and then every 1000 ms on the Timer's background thread, which is
                // why mTimerTaskInCall posts its text update to the UI thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mTimerTaskInCall.run();
                    }
                }, 0, 1000);
            }

            public void onFinished(final Call call) {
                runOnUiThread(() -> {
                    Log.v(TAG, call.getStatus());
                    endCall();
                });
            }
        };
        // The calling text is shown before connect starts the session.
        mTvInfo.setText(getString(R.string.llamando));
        connect();
    }

    private final TimerTask mTimerTaskInCall = new TimerTask() {
        @Override
        public void run() {
            // Skips ticks once endCall has cleared call, and any tick that arrives before the
            // duration view exists.
            if (call == null || mTvDuration == null) {
                return;
            }
            // Locking on the TextView serialises the ticks, but the setText itself runs later on
            // the UI thread.
            synchronized (mTvDuration) {
                // The elapsed milliseconds are formatted as a Date in UTC, so 75000 ms shows
                // "01:15" whatever the device time zone is.
                final Date mDate = new Date(new Date().getTime() - startTime);
                runOnUiThread(() -> {
                    try {
                        mTvDuration.setText(sDurationTimerFormat.format(mDate));
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Timer_CA_" + e.getLocalizedMessage()));
                    }
                });
            }
        }
    };

    /**
     * The random choice spreads first attempts across the two endpoints. Passing true allows one
     * switch to the other endpoint on failure.
     */
    public void connect() {
        Random random = new Random();
        if (random.nextBoolean()) {
            connect(endpoint1, true);
        } else {
            connect(endpoint2, true);
        }
    }

    /**
     * Replaces the static session with a new one, registers its handlers, then connects with the
     * SIP login from shared preferences. Every handler captures endpoint and firstcall: on
     * failure, true leads to change_try_again, which reconnects with false, and false leads to
     * endCall.
     */
    public void connect(String endpoint, boolean firstcall) {
        session = Norvanix.createSession(new SessionOptions(endpoint));
        session.on(new SessionEvent() {
            @Override
            public void onConnected(final Connection connection) {
                runOnUiThread(() -> {
                    FirebaseUtils.send_event(CallingActivity.this, "CallingActivity:onConnected");
                    Log.v(TAG, connection.getStatus());
                    String token = connection.getAuthToken();
                    // A missing or blank auth token is treated as a failed connection.
                    if (token == null || token.isEmpty()) {
                        if (firstcall) {
                            change_try_again(endpoint);
                        } else {
                            FirebaseCrashlytics.getInstance().recordException(new Exception("No endpoint valid token available"));
                            endCall();
                        }
                    } else {
                        // After a token arrives, registration has 4 seconds to happen. If
                        // registered is still false then, the other endpoint is tried on the first
                        // call, otherwise the activity ends. change_try_again and endCall cancel
                        // the timer.
                        registrationTimer = new CountDownTimer(4000, 1000) {

                            // Only onFinish matters here; the 1000 ms tick does nothing.
                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {
                                if (!registered) {
                                    if (firstcall) {
                                        change_try_again(endpoint);
                                    } else {
                                        endCall();
                                    }
                                }
                            }


                        }.start();
                    }
                });
            }

            @Override
            public void onDisconnection(final Connection connection) {
                runOnUiThread(() -> {
                    Log.v(TAG, "Disconnected" + connection.getStatus());
                    FirebaseUtils.send_event(CallingActivity.this, "CallingActivity:onDisconnection");
                    // Only a FAILED status leads to a retry or to the end of the call; any other
                    // disconnection status is only logged.
                    if (connection.getStatus().equalsIgnoreCase("FAILED")) {
                        if (firstcall) {
                            change_try_again(endpoint);
                        } else {
                            endCall();
                        }
                    }
                });
            }

            @Override
            public void onRegistered(final Connection connection) {
                runOnUiThread(() -> {
                    FirebaseUtils.send_event(CallingActivity.this, "CallingActivity:onRegistered");
                    // endCall or change_try_again may have set session to null before this posted
                    // runnable runs. In that case no call is placed and the case is reported
                    // instead.
                    if (session != null) {
                        registered = true;
                        Log.v(TAG, connection.getStatus());
                        CallOptions callOptions = new CallOptions(remoteUri);
                        // The shared status listener is attached before call() starts the call,
                        // and startTime is taken just before dialing.
                        call = session.createCall(callOptions);
                        call.on(callStatusEvent);
                        startTime = new Date().getTime();
                        call.call();
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Session is null. OnRegistered called after onDisconnection?"));
                    }
                });
            }

            @Override
            public void onAppData(final Data data) {

            }
        });
        // Every call handed to this handler gets the same status listener as the outgoing call.
        session.on(call -> {
            call.on(callStatusEvent);
            runOnUiThread(() -> Log.v(TAG, call.getStatus()));
        });
        // Login and password are null if they were never saved, and they are passed to the
        // connection as read.
        SharedPreferences sharedPreferences = myContext.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        String sipCallerId = sharedPreferences.getString("com.orange.blablablapp.es.sip_user", null);
        String sipPassword = sharedPreferences.getString("com.orange.blablablapp.es.sip_pass", null);
        Connection connection = new Connection();
        connection.setSipLogin(sipCallerId);
        connection.setSipPassword(sipPassword);
        connection.setSipDomain("sip.calls.example");
        connection.setSipOutboundProxy("sip.calls.example");
        connection.setSipPort(Integer.valueOf("15060"));
        // Registration is required, so onRegistered, not onConnected, is where the call starts.
        connection.setSipRegisterRequired(true);
        session.connect(connection);
    }

    /**
     * Cancels the pending deadline, drops the current session, then connects to the endpoint other
     * than the one that failed, with firstcall false, so a second failure ends the activity.
     */
    private void change_try_again(final String endpoint) {
        if (registrationTimer != null) {
            registrationTimer.cancel();
        }
        if (session != null) {
            session.disconnect();
            session = null;
        }
        if (endpoint.equalsIgnoreCase(endpoint1)) {
            connect(endpoint2, false);
        } else {
            connect(endpoint1, false);
        }
    }

    /**
     * Strips spaces, dashes, parentheses, plus signs, commas and dots, looks up the number with
     * the PhoneLookup filter, then scans each match's stored numbers; if several numbers match,
     * the last one wins. For example, +34 600-111-222 becomes 34600111222, and a stored 600 111
     * 222 becomes 600111222, which the dialed digits end with.
     */
    public Contact getNameFromNumber(String number) {

        Contact contact = new Contact();
        contact.setCompanyName(number);
        contact.setContactID(null);

        Cursor cursor = null;
        ContentResolver cr = getContentResolver();
        String mNumero = number.replaceAll("\\s+", "").replaceAll(" ", "").replaceAll("-", "").replace("(", "").replace(")", "").replace("+", "").replaceAll(",", "").replaceAll("\\.", "");
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mNumero));
        String[] mProjection = {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER};
        try {
            // A failed query leaves cursor null, and the default contact built above is returned.
            cursor = cr.query(uri, mProjection, null, null, null);
        } catch (Exception e) {
            Log.d(TAG, "Wrong uri");
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Cursor_CA_" + e.getLocalizedMessage()));
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                final int hasPhone = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // Only contacts flagged as having a phone number get their numbers queried, by
                // CONTACT_ID.
                if (hasPhone > 0) {
                    Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    while (phones.moveToNext()) {
                        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("\\s+", "").replaceAll(" ", "").replaceAll("-", "").replace("(", "").replace(")", "").replace("+", "").replaceAll(",", "").replaceAll("\\.", "");
                        mNumero = mNumero.replaceAll("\\s+", "").replaceAll(" ", "").replaceAll("-", "").replace("(", "").replace(")", "").replace("+", "").replaceAll(",", "").replaceAll("\\.", "");
                        // The stored number matches when it contains the dialed digits, or when
                        // the dialed digits end with it (a number stored without its country code).
                        if (phoneNumber.contains(mNumero) || mNumero.endsWith(phoneNumber)) {
                            Log.d("", "contactMatch name: " + name);
                            Log.d("", "contactMatch id: " + id);
                            contact.setCompanyName(name);
                            contact.setContactID(id);
                        }
                    }
                    phones.close();
                }
            }
            cursor.close();
        }
        return contact;
    }

    /**
     * Releases the wake lock, cancels both timers, drops the call, closes audio, disconnects the
     * session and finishes. Every step checks its own state first, which matters because finish
     * leads to onDestroy, and onDestroy calls endCall again.
     */
    public void endCall() {
        boolean releaseWakeLock = (mWakeLock != null && mWakeLock.isHeld());
        if (releaseWakeLock) {
            mWakeLock.release();
            Log.d(TAG, "Last call ended: releasing incall (CPU only) wake lock");
        } else {
            Log.d(TAG, "Last call ended: no incall (CPU only) wake lock were held");
        }

        // Set on every end of the call, whatever the cause.
        DataStore.hangup_sip_call = true;
        if (registrationTimer != null) {
            registrationTimer.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        // Clearing call also turns the mute, speaker and dialer taps into no-ops and stops the
        // duration task at its next tick.
        call = null;
        if (wcsAudioManager != null) {
            wcsAudioManager.close();
        }
        if (session != null) {
            session.disconnect();
            session = null;
        }
        finish();
    }

    /**
     * Hangs up any live call before endCall, for example when the system destroys the screen
     * mid-call. The whole teardown sits in a try block, so an error is only reported to
     * Crashlytics.
     */
    @Override
    protected void onDestroy() {
        try {
            boolean releaseWakeLock = (mWakeLock != null && mWakeLock.isHeld());

            if (releaseWakeLock) {
                mWakeLock.release();
                Log.d(TAG, "Last call ended: releasing incall (CPU only) wake lock");
            } else {
                Log.d(TAG, "Last call ended: no incall (CPU only) wake lock were held");
            }

            Log.v(TAG, "onDestroy");
            super.onDestroy();
            if (call != null) {
                call.hangup();
            }
            endCall();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_CallingActivity_Destroy" + e.getLocalizedMessage()));
        }
    }

    /**
     * Back does nothing here, so the screen closes through the hang-up button or through the call
     * ending.
     */
    @Override
    public void onBackPressed() {
    }

}
