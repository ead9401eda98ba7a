/*
 * Shows the in-call screen for a number being dialed. onCreate applies the saved language,
 * inflates the layout and sets the "dialing" state. It then resolves the "numTel" extra to a
 * contact through the contacts provider and shows that contact's photo cropped to a circle. Clicks
 * route through onClick to the dialpad, mute and hangup handlers, and digit presses on the lazily
 * inflated in-call dialpad are appended to its text field. Hangup and back both open
 * DialPadActivity and finish, and onDestroy releases the receiver and wake lock and clears the
 * static references that point at this screen.
 */
package com.orange.blablablapp.es;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.ContactsContract;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.blablablapp.es.model.Contact;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.widget.TypefaceCache;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimerTask;

/**
 * The activity is itself the listener for clicks, touches, keys, long clicks and service binding,
 * so every view wired in onCreate and toggleInCallDialPad reports back to this one object.
 */
public class CallScreenActivity extends AppCompatActivity
        implements View.OnClickListener,
        View.OnTouchListener,
        View.OnKeyListener,
        ServiceConnection ,View.OnLongClickListener{

    private static final String  TAG = "CallScreenActivity";
    /**
     * Set in the constructor and again in onCreate, and cleared in onDestroy only while it still
     * equals the activity being destroyed, so a newer screen's reference is not wiped by an older
     * one.
     */
    public static Context myContext = null;
    /**
     * Holds the live screen from onCreate until its own onDestroy, under the same equality check
     * as myContext.
     */
    public static CallScreenActivity instance = null;
    /**
     * Static, so it is shared by every instance; onCreate resets it to 0.
     */
    private   static int mCountBlankPacket ;


    public CallScreenActivity(){

        myContext = this;
    }

    private static int redPreferida;
    
    private View mDialpadButton;
    private ImageView mHangupButton;
    private View mMuteButton;
    private View mSpeakerButton;
    private View mKeepTalkingButton;
    private View inCallDialpadButtonMute;
    private TextView mContactName;
    private TextView mContactPhoneNumber;
    private ImageView mContactPicture;
    private TextView mCallTitle;
    private Chronometer mCallDuration;
    private LinearLayout slidingDialpad;
    private TextView dialpadText;
    private BroadcastReceiver mBroadCastRecv;
    private PowerManager.WakeLock        mWakeLock;
    private String callerNumber;
    private String callerName;
    /**
     * Formats a millisecond duration as minutes and seconds, e.g. 125000 ms gives "02:05".
     */
    private final static SimpleDateFormat  sDurationTimerFormat = new SimpleDateFormat("mm:ss");
    /**
     * Read from the "id" intent extra in onCreate.
     */
    protected String mId=null;

    private final TimerTask mTimerTaskInCall = new TimerTask() {
        @Override
        public void run() {}
    };

    // Returns to the contact list and closes this screen
    private final TimerTask mTimerTaskSuicide = new TimerTask() {
        @Override
        public void run() {
            // A TimerTask runs on the timer's own thread, so starting the activity and finishing
            // are posted to the UI thread.
            CallScreenActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CallScreenActivity.this.startActivity(new Intent(CallScreenActivity.this, ContactosActivity.class));
                    CallScreenActivity.this.finish();
                }
            });
        }
    };

    private final TimerTask mTimerTaskBlankPacket = new TimerTask() {
        @Override
        public void run() {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The language code lives under "idioma" in this private preferences file, and "es" is
            // stored and used when none is found.
            SharedPreferences prefsIdioma = this.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
            DataStore.mIdioma = prefsIdioma.getString("idioma","");
            // When the key is absent, getString hands back the "" default passed above, so this
            // branch persists "es" with a synchronous commit.
            if(DataStore.mIdioma==null || DataStore.mIdioma=="")
            {
                DataStore.mIdioma="es";
                SharedPreferences.Editor editor = prefsIdioma.edit();
                editor.putString("idioma", "es");
                editor.commit();
            }
            // The locale is set as the JVM default and pushed into the base context's resources
            // before setContentView, so the layout's strings resolve in the chosen language;
            // moving this after inflation would show the old language.
            Locale locale = new Locale(DataStore.mIdioma);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        catch (Exception e)
        {
            // Any failure here only leaves the device language in place; the screen is still built
            // below.
            e.printStackTrace();
        }
        setContentView(R.layout.callscreen);
        myContext = this;
        instance = this;
        // Keeps the display on for as long as this window is showing.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if( DataStore.DBG ) Log.d( DataStore.DBG_TAG, "CallScreenActivity.onCreate()" );
        mDialpadButton = findViewById(R.id.dialpadButton);
        mHangupButton = (ImageView)findViewById(R.id.hangupButton);
        mMuteButton = findViewById(R.id.muteButton);
        mSpeakerButton = findViewById(R.id.speakerButton);
        mKeepTalkingButton = findViewById(R.id.keepTalkingButton);
        mDialpadButton.setOnClickListener(this);
        mHangupButton.setOnClickListener(this);
        mMuteButton.setOnClickListener(this);
        mSpeakerButton.setOnClickListener(this);
        mKeepTalkingButton.setOnClickListener(this);
        mCallTitle = (TextView)findViewById(R.id.callscreenStatusText);
        mContactName = (TextView)findViewById(R.id.callscreenDisplayName);
        mContactPhoneNumber = (TextView)findViewById(R.id.callscreenPhoneNumber);
        mContactPicture = (ImageView)findViewById(R.id.callscreenPicture);
        mCallDuration = (Chronometer)findViewById(R.id.callScreenDuration);
        mCallDuration.setTypeface(TypefaceCache.getTypeface("roboto_light"));
        // Must follow the findViewById calls, because it writes to mCallTitle and mCallDuration;
        // the dialpad mute button is not inflated yet, so its disable step is skipped here.
        outgoingCall();
        mCountBlankPacket = 0;
        // Every broadcast delivered to this receiver is handed to handleSipEvent on the main
        // thread.
        mBroadCastRecv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CallScreenActivity.this.handleSipEvent(intent);
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        // Registered here and unregistered in onDestroy, which also nulls the field so it is not
        // unregistered twice.
        registerReceiver(mBroadCastRecv, intentFilter);

        mId = getIntent().getStringExtra("id");
        Contact contact = null;
        try {

            String telefono = getIntent().getStringExtra("numTel");

            try {
                // A missing or empty number leaves contact null, so the name step below lands in
                // the catch and the name and number views keep their layout text.
                if(telefono == null || telefono.isEmpty()   )
                    contact = null;
                else
                    contact = getNameFromNumber(telefono);
                // getNameFromNumber puts the dialed number itself into the company name when no
                // contact matches, so the second line is filled only when a real name was found;
                // e.g. "600123456" with no match shows "600123456" as the name and leaves the
                // number line unchanged.
                String ContactoTelefono=contact.getCompanyName();
                mContactName.setText(ContactoTelefono);
                if(!ContactoTelefono.equals(telefono))
                {
                    mContactPhoneNumber.setText(telefono);
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }

        }catch(Exception e)
        {
            e.printStackTrace();
            return;
        }

        Bitmap bitmap=null;

        try {

            try {

                // Opens the contact's thumbnail photo by building a contact URI from the looked-up
                // id, which is parsed from its string form into a long.
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contact.getContactID()).longValue()));
                if (inputStream != null) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
                inputStream.close();
            }catch(IOException e)
            {
                e.printStackTrace();
            }
            // Every failure in this block, including a contact with no id or no photo stream,
            // lands in the outer catch, and the layout's default picture stays.
            bitmap=getCroppedBitmap(bitmap);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            bitmap=null;
        }

        if(bitmap != null)
        {
            mContactPicture.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onDestroy() {
        if( DataStore.DBG ) Log.v(TAG, "onDestroy()...");
        super.onDestroy();
        // Only clears the statics if they still point at this activity; another screen may already
        // have replaced them.
        if(instance == this)
        {
            instance = null;
        }
        if(myContext == this)
        {
            myContext = null;
        }
        if(mBroadCastRecv!=null)
        {
            unregisterReceiver(mBroadCastRecv);
            mBroadCastRecv = null;
        }
        // The duration timer is stopped only when TecladoActivity.isInCall() returns false.
        if(mCallDuration!=null && TecladoActivity.isInCall() == false)
        {
            mCallDuration.stop();
        }
        if(mContactPicture!=null)
        {
            // Recycles the bitmap held in the picture view's drawing cache, if there is one.
            Bitmap bitmap = mContactPicture.getDrawingCache();
            if(bitmap!=null)
            {
                bitmap.recycle();
            }
        }
        // Wrapped so that an exception here cannot skip the wake lock release below.
        try {
            cancelBlankPacket();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mWakeLock!=null)
        {
            // release() is called only while the lock is held, since releasing an unheld
            // reference-counted wake lock throws.
            if(mWakeLock.isHeld())
            {
                mWakeLock.release();
            }
        }
        mWakeLock = null;
    }

    public void handleSipEvent(Intent intent){}

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Acts on ACTION_DOWN only, so each press appends exactly one character rather than one
        // per move or lift event.
        if (event.getAction()== MotionEvent.ACTION_DOWN) {
            String valor = "";
            switch (v.getId()) {
                // Maps each keypad button id to its character: button1 to button9 give their
                // digits, button10 gives "*", button11 gives "0" and button12 gives "#"; any other
                // id leaves valor empty and nothing is appended.
                case R.id.button1:
                    valor = "1";
                    break;
                case R.id.button2:
                    valor = "2";
                    break;
                case R.id.button3:
                    valor = "3";
                    break;
                case R.id.button4:
                    valor = "4";
                    break;
                case R.id.button5:
                    valor = "5";
                    break;
                case R.id.button6:
                    valor = "6";
                    break;
                case R.id.button7:
                    valor = "7";
                    break;
                case R.id.button8:
                    valor = "8";
                    break;
                case R.id.button9:
                    valor = "9";
                    break;
                case R.id.button10:
                    valor = "*";
                    break;
                case R.id.button11:
                    valor = "0";
                    break;
                case R.id.button12:
                    valor = "#";
                    break;
            }
            if (!TextUtils.isEmpty(valor)) {
                try {
                String cadena = "" + valor;
             } catch (Exception e) {
               e.printStackTrace();
             }printPressedNumber(valor);
        }
         }return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.speakerButton:{
                speakerButton(view);
                break;
            }
            // button13 and button15 live in the in-call dialpad and share the handlers of the main
            // dialpad and mute buttons.
            case R.id.button13:
            case R.id.dialpadButton:
            {
                toggleInCallDialPad();
                break;
            }
            case R.id.hangupButton:
            {
                 closeCallScreen();
                 break;
            }
            case R.id.button15:
            case R.id.muteButton:
            {
                toggleMuteCall();
                break;
            }

        }
    }
    public void speakerButton(View view){
        View btnSpeaker =  view.findViewById(R.id.btnSpeakerButton);
    }

    private void printPressedNumber(String number) {
        // Digits are appended only while the dialpad is visible, e.g. text "12" plus "#" becomes
        // "12#"; slidingDialpad is non-null here because only buttons inflated in
        // toggleInCallDialPad send touches.
        if( slidingDialpad.isShown() ) {
            String valor = dialpadText.getText().toString();
            valor += number;
            dialpadText.setText(valor);
        }
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event){   return false; }

    private void cancelBlankPacket(){}

    public void toggleInCallDialPad(){
        // The first call inflates the dialpad into dialpadWrapper and wires its buttons; later
        // calls skip this and only flip visibility.
        if(slidingDialpad==null) {
            LayoutInflater li = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            li.inflate( R.layout.dialpad_incall_content, (ViewGroup)findViewById(R.id.dialpadWrapper) );
            slidingDialpad = (LinearLayout) findViewById( R.id.dialpadWrapper );
            dialpadText = (TextView) findViewById( R.id.dialpadPhoneText );
            // Buttons
            View b11 = findViewById( R.id.button11 );
            View b1 = findViewById( R.id.button1 );
            View b2 = findViewById( R.id.button2 );
            View b3 = findViewById( R.id.button3 );
            View b4 = findViewById( R.id.button4 );
            View b5 = findViewById( R.id.button5 );
            View b6 = findViewById( R.id.button6 );
            View b7 = findViewById( R.id.button7 );
            View b8 = findViewById( R.id.button8 );
            View b9 = findViewById( R.id.button9 );
            View b10 = findViewById( R.id.button10 );
            View b12 = findViewById( R.id.button12 );
            View b13 = findViewById( R.id.button13 );
            View b14 = findViewById( R.id.button14 );
            // Kept in a field, unlike the other buttons, so outgoingCall can disable it.
            inCallDialpadButtonMute = findViewById(R.id.button15);
            b11.setOnTouchListener( this );
            b1.setOnTouchListener( this );
            b2.setOnTouchListener( this );
            b3.setOnTouchListener( this );
            b4.setOnTouchListener( this );
            b5.setOnTouchListener( this );
            b6.setOnTouchListener( this );
            b7.setOnTouchListener( this );
            b8.setOnTouchListener( this );
            b9.setOnTouchListener( this );
            b10.setOnTouchListener( this );
            b12.setOnTouchListener( this );
            b13.setOnClickListener( this );
            b14.setOnClickListener( this );
            // The "0" key also gets a long-click listener in addition to its touch listener.
            b11.setOnLongClickListener( this );
            inCallDialpadButtonMute.setOnClickListener( this );
        }
        // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE, and VISIBLE becomes
        // GONE.
        if( slidingDialpad.getVisibility() == View.VISIBLE ) {
            slidingDialpad.setVisibility( View.GONE );
        } else {
            slidingDialpad.setVisibility( View.VISIBLE );
        }
    }

    @Override public boolean onLongClick(View v) { return false; }
    @Override public void onServiceConnected(ComponentName name, IBinder service){}
    @Override public void onServiceDisconnected(ComponentName name){}
    public static boolean isInCall(){return false;}

    private boolean hangUpCall(){
        return false;
    }
     /**
      * Both results of hangUpCall lead to DialPadActivity and finish; if either step throws, the
      * exception is swallowed and this screen may stay open.
      */
     public void closeCallScreen(){
        try {
            if(!hangUpCall()) {
                this.startActivity( new Intent( this, DialPadActivity.class ) );
               this.finish();
               return; }
             this.startActivity( new Intent( this, DialPadActivity.class ) );
            this.finish();
         } catch (Exception e) {
             return;
        }
    }


    @Override
    public void onBackPressed() {
        // The first back press only hides an open dialpad; otherwise back goes to DialPadActivity
        // and finishes, instead of returning to the previous screen.
        if(slidingDialpad != null && slidingDialpad.getVisibility() == View.VISIBLE)
        {
            slidingDialpad.setVisibility (View.GONE);
            return;
        }else {
            this.startActivity(new Intent(this, DialPadActivity.class));
            this.finish();
            return;
        }
    }

    public void outgoingCall() {

        // Puts the screen into the dialing state: status text shown, call duration hidden.
        mCallTitle.setText( this.getString(R.string.callscreen_dialing) );
        mCallTitle.setVisibility( View.VISIBLE );
        mCallDuration.setVisibility( View.GONE );
        if( inCallDialpadButtonMute!=null ) {
            inCallDialpadButtonMute.setEnabled( false );
        }
    }

    public Contact getNameFromNumber(String t) {

        // Defaults to the raw number as the name and a null id, which is what the caller gets when
        // no phone row matches or the query is not allowed.
        Contact myContact =new Contact();
        myContact.setCompanyName(t);
        myContact.setContactID(null);

        String cleanNumber ;
        // Strips whitespace, hyphens, parentheses, plus signs, commas and dots, e.g. "+34 (600)
        // 12-34.56" becomes "34600123456".
        cleanNumber = t.replaceAll("\\s+","")
                .replaceAll(" ", "")
                .replaceAll("-", "")
                .replace("(", "")
                .replace(")", "")
                .replace("+", "")
                .replaceAll(",", "")
                .replaceAll("\\.", "");
        Cursor cursor = null;

        ContentResolver contentResolver = getContentResolver();
        Uri uri =Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(cleanNumber));
        String[] PROJECTION = new String[] {
                ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.Contacts._ID, ContactsContract.PhoneLookup.HAS_PHONE_NUMBER,};
        try {

            // Without permission to read contacts the query throws SecurityException, which is
            // ignored; cursor stays null and the default contact is returned.
            cursor = contentResolver.query(uri, PROJECTION, null, null, null);
        }
        catch (SecurityException se) {
        }
        // We lookup the contact name for a given phone number
        if(cursor != null){
            while (cursor.moveToNext()) {
                // retrieves the first column which is the display name
                String contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                // retrieves the second column which is the id
                String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                // retrieves the third column which is the has_phone_number value
                int hasPhoneNumber = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.HAS_PHONE_NUMBER));
                // For each looked-up contact that has numbers, all of its phone rows are fetched
                // by contact id so that each stored number can be compared.
                if (hasPhoneNumber > 0) {

                    Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
                    while (phones.moveToNext()) {
                        String phoneNumber_type = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String numK_row = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), Integer.parseInt(phoneNumber_type), "");
                        String phone_number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // The stored number is normalized with the same character removals as the
                        // dialed one, so formatting differences do not block a match.
                        phone_number = phone_number.replaceAll("\\s+","");
                        phone_number = phone_number.replaceAll(" ","");
                        phone_number = phone_number.replaceAll("-","");
                        phone_number = phone_number.replace("(","");
                        phone_number = phone_number.replace(")","");
                        phone_number = phone_number.replace("+","");
                        phone_number = phone_number.replaceAll(",","");
                        phone_number = phone_number.replaceAll("\\.","");
                        cleanNumber = cleanNumber.replaceAll("\\s+","");
                        cleanNumber = cleanNumber.replaceAll(" ","");
                        cleanNumber = cleanNumber.replaceAll("-","");
                        cleanNumber = cleanNumber.replace("(","");
                        cleanNumber = cleanNumber.replace(")","");
                        cleanNumber = cleanNumber.replace("+","");
                        cleanNumber = cleanNumber.replaceAll(",","");
                        cleanNumber = cleanNumber.replaceAll("\\.","");
                        // A match needs only containment, e.g. stored "+34 600 123 456" becomes
                        // "34600123456", which contains a dialed "600123456"; every match
                        // overwrites the result, so the last matching row wins.
                        if(phone_number.contains(cleanNumber))
                        { // we make sure that the retrieved phone number is matching the param number
                            Log.d("", "contactMatch name: " + contactName);
                            Log.d("", "contactMatch id: " + contactId);
                            myContact.setCompanyName(contactName);
                            myContact.setContactID(contactId);

                        }
                    }
                    // Each phone cursor is closed after its rows are read, and the lookup cursor
                    // after the outer loop.
                    phones.close();
                }
            }
            cursor.close();

        }
        return myContact;
    }

    public Bitmap getCroppedBitmap(Bitmap bitmap) {
        // A null bitmap throws here; the caller in onCreate catches it and keeps the default
        // picture.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // The output has the same size as the input and supports alpha, so pixels outside the
        // circle can stay transparent.
        Bitmap output = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);

        paint.setAntiAlias(true);
        paint.setDither(false);
        paint.setFilterBitmap(true);
        // Clears to fully transparent before the circle is drawn as a mask.
        canvas.drawARGB(0, 0, 0, 0);
        // The circle is centered with radius w/2 in integer math, e.g. a 96x96 photo gives center
        // (48,48) and radius 48, touching all four edges; for a 120x80 photo the radius of 60 runs
        // past the top and bottom.
        canvas.drawCircle(w / 2, h / 2, w / 2, paint);
        // SRC_IN keeps the photo's pixels only where the circle was drawn, so everything outside
        // the circle stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rectangles are both the full bitmap, so the photo is copied
        // unscaled.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
    public void toggleMuteCall(){}

}
