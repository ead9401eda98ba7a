/*
 * Builds an in-memory contact list from the device's phone numbers, keeps it current by watching
 * the contacts provider, and tags each contact with country data from a prefix table in a local
 * SQLite database. start() creates the shared observable list and a background looper thread that
 * registers a ContentObserver; each change notification on that thread calls load(). load2() reads
 * all phone rows, rewrites each number into an international digit string, groups rows into
 * contacts by id, and swaps the new list into mContacts only after a full pass succeeds. Callers
 * can hook in at load start, at each added number, and at load end.
 */
package com.orange.blablablapp.es.contact;

import android.content.Context;
import android.content.CursorLoader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.orange.blablablapp.es.helper.DataBasePrefixHelper;
import com.orange.blablablapp.es.services.impl.BaseServiceImpl;
import com.orange.blablablapp.es.utils.CallbackFunc;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.ListUtils;
import com.orange.blablablapp.es.utils.ObservableList;
import com.orange.blablablapp.es.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoadContactService extends BaseServiceImpl implements ILoadContactService
{
    // ---------------------------------
    //
    // Members
    //
    // ---------------------------------
    private String TAG = "LoadContactService";

    /**
     * Set on the looper thread once registration runs, and cleared by stop(); start() creates a
     * new observer thread only while this and the looper field are both null.
     */
    protected ContentObserver mLocalContactObserver;

    /**
     * Captured on the observer thread so stop() can quit its Looper.loop() and let the thread end.
     */
    protected Looper mLocalContactObserverLooper;

    /**
     * Shared list that callers observe; load2() replaces its contents while synchronized on it,
     * and it is created lazily by getObservableContacts().
     */
    protected ObservableList<bContact> mContacts;

    /**
     * Source of the content resolver, resources, shared preferences and application context used
     * during a load.
     */
    private AppCompatActivity mActivity;

    /**
     * True while load2() runs; reset on both success and exception.
     */
    protected boolean mLoading;

    /**
     * True only after the last load finished its pass; an exception sets it false while the
     * previous list contents stay in place.
     */
    protected boolean mReady;

    /**
     * The begin and end callbacks receive this service, and the phone-number callback receives
     * each normalised number as it is added.
     */
    private CallbackFunc<Object> mOnBeginLoadCallback;

    private CallbackFunc<Object> mOnEndLoadCallback;

    private CallbackFunc<String> mOnNewPhoneNumberCallback;

    // ---------------------------------
    //
    // Construction
    //
    // ---------------------------------
    public LoadContactService(AppCompatActivity activity)
    {
        mActivity = activity;
    }

    // ---------------------------------
    //
    // CallableService section
    //
    // ---------------------------------
    @Override
    public boolean start()
    {
        if(DataStore.DBG) Log.d(DataStore.DBG_TAG, "LoadContactService.start(): starting...");

        // The list is created here so callers can observe it before the first load completes.
        if (mContacts == null)
        {
            mContacts = getObservableContacts();
        }

        if (mLocalContactObserver == null && mLocalContactObserverLooper == null)
        {
            // A dedicated thread with its own Looper gives the observer a Handler to deliver
            // change notifications on, so reloads run off the calling thread.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d(TAG, "Observer Looper enter()");

                    try
                    {
                        // Looper.prepare() must come before new Handler(), which binds to the
                        // current thread's Looper.
                        Looper.prepare();

                        mLocalContactObserverLooper = Looper.myLooper();
                        final Handler handler = new Handler();

                        // The registration is posted rather than run directly, so it executes on
                        // this thread once Looper.loop() starts.
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Observer for contact database changes
                                mLocalContactObserver = new ContentObserver(handler)
                                {
                                    @Override
                                    public void onChange(boolean selfChange)
                                    {
                                        super.onChange(selfChange);
                                        Log.d(TAG, "Native address book changed");
                                        // Each change to any contact under the contacts URI,
                                        // including descendants since the flag is true, triggers a
                                        // full synchronous reload on the observer thread.
                                        load();
                                    }
                                };
                                // Registering for descendant URIs means edits to individual
                                // contacts also fire onChange.
                                mActivity.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mLocalContactObserver);
                            }
                        });

                        // Blocks until stop() calls quit() on this Looper; the exit log line runs
                        // only after that.
                        Looper.loop();
                        Log.d(TAG, "Observer Looper exit()");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        return true;
    }

    @Override
    public boolean stop()
    {
        if(DataStore.DBG) Log.d(DataStore.DBG_TAG, "LoadContactService.stop(): stopping...");

        try
        {
            // Unregistering first stops new notifications before the looper that would deliver
            // them is quit.
            if (mLocalContactObserver != null)
            {
                mActivity.getContentResolver().unregisterContentObserver(mLocalContactObserver);
                mLocalContactObserver = null;
            }

            // Nulling both fields lets a later start() create a fresh observer thread.
            if (mLocalContactObserverLooper != null)
            {
                mLocalContactObserverLooper.quit();
                mLocalContactObserverLooper = null;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }

        return true;
    }

    @Override
    public void setOnBeginLoadCallback(CallbackFunc<Object> callback)
    {
        mOnBeginLoadCallback = callback;
    }

    @Override
    public void setOnNewPhoneNumberCallback(CallbackFunc<String> callback)
    {
        mOnNewPhoneNumberCallback = callback;
    }

    @Override
    public void setOnEndLoadCallback(CallbackFunc<Object> callback)
    {
        mOnEndLoadCallback = callback;
    }

    @Override
    public boolean load()
    {
        // All loading goes through load2(), so the observer and callers share one code path.
        return load2();
    }

    public boolean load2()
    {
        mLoading = true;

        AppCompatActivity activity = mActivity;

        // create a new contact list
        List<bContact> oldContacts = new ArrayList<>();

        // call the beginLoadCallback
        if (mOnBeginLoadCallback != null)
        {
            // Called before any query, so listeners see the start even if the load then fails.
            mOnBeginLoadCallback.callback(this);
        }
        // Stays false unless the row loop finishes; it decides whether mContacts is replaced and
        // is the return value.
        boolean executed = false;
        Cursor contacts = null;
        DataBasePrefixHelper dbHandler = null;
        SQLiteDatabase dbFavs = null;
        try
        {
            Resources resources = mActivity.getResources();

            // Load all contact's phone numbers
            if(activity != null) {
                String[] projection = new String[] { ContactsContract.Data._ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.PHOTO_ID,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID };

                // Sorting by upper-cased display name and then by contact id keeps rows of one
                // contact next to each other, which the grouping by id below relies on.
                CursorLoader loadPhones = new CursorLoader(mActivity, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        projection, null, null, "UPPER(" + ContactsContract.Data.DISPLAY_NAME + ") ASC, " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " ASC");
                // Runs the query synchronously on the current thread.
                contacts = loadPhones.loadInBackground();

                // get contact data from the cursor
                bContact pContact = null;
                int idColIndex = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                int typeColIndex = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                int labelColIndex = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
                int phoneNumberColIndex = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int photoIdColIndex = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
                int nameColIndex = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                SharedPreferences prefs = mActivity.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
                // The stored country code is prefixed to numbers that have no international
                // prefix, defaulting to "34" when none is saved.
                String districtNumber = prefs.getString("com.orange.blablablapp.es.cc", "34");

                dbHandler = new DataBasePrefixHelper(mActivity.getApplicationContext());
                dbFavs = dbHandler.getReadableDatabase();
                Cursor cursor;
                // These hold the prefix lookup result and are reset to null whenever a new contact
                // begins.
                String country = "Spain";
                String en = "";
                String es = "";
                // iterate over cursor
                while (contacts.moveToNext()) {
                    // get contact fields
                    int id = contacts.getInt(idColIndex);
                    int type = contacts.getInt(typeColIndex);
                    String label = contacts.getString(labelColIndex);
                    String phoneNumber = contacts.getString(phoneNumberColIndex);
                    int photoId = contacts.getInt(photoIdColIndex);
                    String originalPhone = phoneNumber;

                    // Strips whitespace, dashes, parentheses, commas and dots, so "(600) 12-34.56"
                    // becomes "600123456".
                    phoneNumber = phoneNumber.replaceAll("\\s+", "");
                    phoneNumber = phoneNumber.replace(" ", "");
                    phoneNumber = phoneNumber.replace("-", "");
                    phoneNumber = phoneNumber.replace("(", "");
                    phoneNumber = phoneNumber.replace(")", "");
                    phoneNumber = phoneNumber.replaceAll(",", "");
                    phoneNumber = phoneNumber.replaceAll("\\.", "");

                    if (phoneNumber != null) {
                        // With the default code, "600123456" becomes "+34600123456"; numbers
                        // already starting with "+" or "00" are left as they are.
                        if(!phoneNumber.startsWith("+") && !phoneNumber.startsWith("00")){

                            phoneNumber = "+"+ districtNumber+phoneNumber;

                        }
                    }

                    // Note: we might log some personal sensible data out there, clean before release
                    Log.v("ContactService", "id " + id + " type " + type + " label " + label + " phoneNumber " + phoneNumber + " photoId " + photoId);

                    // add some information to the phone number
                    String internationalNumber = null;
                    // After the prefixing above, every number reaching this point starts with "+"
                    // or "00".
                    if (phoneNumber != null && (phoneNumber.startsWith("+")||phoneNumber.startsWith("00")))
                    {
                        internationalNumber = phoneNumber.replace("-", "");

                        // use the default type label when none is set
                        if (StringUtils.isNullOrEmpty(label))
                            label = resources.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type));
                        // From here the number is digits only, so "+34600123456" is now
                        // "34600123456".
                        internationalNumber = normaliseNumber(internationalNumber);
                        // Prefix lookup is only computed for the first row of each contact; later
                        // rows of the same id reuse the contact.
                        if (pContact == null || pContact.getId() != id) {
                            // create new contact object
                            pContact = newContact(id, contacts.getString(nameColIndex));

                            // A photo id of 0 means the row has no photo, so the contact keeps its
                            // default.
                            if (photoId != 0)
                                pContact.setPhotoId(photoId);

                            try{
                                try
                                {
                                    internationalNumber = internationalNumber.replaceAll("\\s+","");
                                    internationalNumber = internationalNumber.replaceAll(" ", "");
                                    internationalNumber = internationalNumber.replaceAll("-", "");
                                    internationalNumber = internationalNumber.replace("(", "");
                                    internationalNumber = internationalNumber.replace(")", "");
                                    internationalNumber = internationalNumber.replace("+", "");
                                    internationalNumber = internationalNumber.replaceAll(",", "");
                                    internationalNumber = internationalNumber.replaceAll("\\.", "");

                                    // look up the longest matching prefix, from 4 digits down to 1
                                    String query="select * from prefixes where prefix = ?";
                                    String prefix = null;
                                    // Clearing these first means a failed lookup leaves the new
                                    // contact with null country data, not the previous contact's
                                    // values.
                                    country = null;
                                    en = null;
                                    es = null;
                                    // A number shorter than four digits makes substring throw
                                    // here; the inner catch logs it and the contact keeps the null
                                    // values just set.
                                    cursor = dbFavs.rawQuery(query, new String[] { internationalNumber.substring(0,4) });
                                    if (cursor.moveToFirst()) {
                                        do {

                                            // If several rows share the prefix, the loop leaves
                                            // the last row's values in place; columns 1, 2, 4 and
                                            // 5 are prefix, country, and the two name fields.
                                            prefix = cursor.getString(1);
                                            country = cursor.getString(2);
                                            en = cursor.getString(4);
                                            es = cursor.getString(5);

                                        }
                                        while (cursor.moveToNext());
                                    }
                                    cursor.close();
                                    // Each shorter prefix is tried only when the longer one
                                    // matched nothing, so "34600123456" queries "3460", "346",
                                    // "34", then "3".
                                    if(prefix==null){
                                        cursor = dbFavs.rawQuery(query, new String[] { internationalNumber.substring(0,3) });
                                        if(cursor.moveToFirst()) {
                                            do {
                                                prefix = cursor.getString(1);
                                                country = cursor.getString(2);
                                                en = cursor.getString(4);
                                                es = cursor.getString(5);

                                            }
                                            while (cursor.moveToNext());
                                        }
                                        cursor.close();}
                                    if(prefix==null){
                                        cursor = dbFavs.rawQuery(query, new String[] { internationalNumber.substring(0,2) });
                                        if(cursor.moveToFirst()) {
                                            do {
                                                prefix = cursor.getString(1);
                                                country = cursor.getString(2);
                                                en = cursor.getString(4);
                                                es = cursor.getString(5);

                                            }
                                            while (cursor.moveToNext());
                                        }
                                        cursor.close();}
                                    if(prefix==null){
                                        // The one-digit query can match several rows; the loop
                                        // keeps the last one unless it stops early below.
                                        cursor = dbFavs.rawQuery(query, new String[] { internationalNumber.substring(0,1) });
                                        if(cursor.moveToFirst()) {
                                            do {
                                                prefix = cursor.getString(1);
                                                country = cursor.getString(2);
                                                String code = cursor.getString(3);
                                                en = cursor.getString(4);
                                                es = cursor.getString(5);

                                                // Stops at the row with prefix "7" and a column 3
                                                // value of "250", so that row's values are kept.
                                                if(prefix.equals("7")&&code.equals("250")){
                                                    break;
                                                }
                                            }
                                            while (cursor.moveToNext());
                                        }
                                        cursor.close();
                                        // With no match and a leading "1", country and names come
                                        // from the row for prefix "12" while prefix stays null;
                                        // any other unmatched number gets country "Spain" with
                                        // null names.
                                        if(prefix==null&&internationalNumber.startsWith("1")){
                                            cursor = dbFavs.rawQuery("select * from prefixes where prefix = '12'", null);
                                            if(cursor.moveToFirst()) {
                                                do {
                                                    country = cursor.getString(2);

                                                    en = cursor.getString(4);
                                                    es = cursor.getString(5);
                                                }
                                                while (cursor.moveToNext());
                                            }
                                            cursor.close();

                                        }else if(prefix==null&&!internationalNumber.startsWith("1"))country="Spain";

                                    }


                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // store the prefix data on the new contact
                                try
                                {
                                    // These setters run even when the lookup threw, storing
                                    // whatever country data was set before the failure.
                                    pContact.setCountry(country);
                                    pContact.setEs(es);
                                    pContact.setEn(en);
                                    pContact.setFr(es);
                                    pContact.setInternationalNumber(internationalNumber);
                                    pContact.setOriginalPhone(originalPhone);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                System.err.println("NumberParseException was thrown: " + e.toString());
                            }




                            // add the contact to the old contact list
                            oldContacts.add(pContact);
                        }

                        // add the phone number to the contact
                        pContact.addPhoneNumber(PhoneNumber.fromAndroid2LocalType(type), internationalNumber, label);

                        // Notify we just added a new phone number
                        if (mOnNewPhoneNumberCallback != null)
                            mOnNewPhoneNumberCallback.callback(internationalNumber);
                    }
                }
                // Reached only when the loop finishes.
                mLoading = false;
                // Reached only if no row threw, so a null number or failed query anywhere aborts
                // the whole pass and leaves the old list.
                executed = true;
                mReady = true;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Failure clears both flags; the end callback below still fires.
            mLoading = false;
            mReady = false;

        }
        finally
        {
            // Runs on success and failure, so the database, helper and phone cursor are closed
            // even when the loop aborts.
            if (dbFavs != null)
                dbFavs.close();
            if (dbHandler != null)
                dbHandler.close();
            if (contacts != null)
            {
                activity.stopManagingCursor(contacts);
                contacts.close();
            }
        }

        // The list is replaced only after a complete pass, so observers never see a partially
        // built list.
        if (executed)
        {
            // Locking on the list makes the clear-then-add pair run as one step against other code
            // that also synchronizes on it.
            synchronized (mContacts)
            {
                mContacts.clear();
                mContacts.add(oldContacts);
            }
        }

        // Fires whether or not the load succeeded; listeners can check isReady() to tell which.
        if (mOnEndLoadCallback != null)
        {
            mOnEndLoadCallback.callback(this);
        }

        // True only when every row was processed and the list was replaced.
        return executed;
    }


    /**
     * "0034600123456" and "+34600123456" both become "34600123456": the international prefix and
     * the "+" are removed and the last run of digits is kept. Separators are already stripped.
     */
    private static String normaliseNumber(String number)
    {
        // "0034600123456" loses its leading "00" here and becomes "34600123456".
        if (number.startsWith("00"))
            number = number.substring(2);
        number = number.replace("+", "");
        // Keeps only the last run of digits, so if a non-digit remains, as in "34600x12", the
        // result is "12".
        Matcher m = Pattern.compile("\\d+").matcher(number);
        while (m.find())
            number = m.group();
        // A second check handles a number that still starts with "00" after the steps above, such
        // as "000034…" reduced to "0034…" and then to "34…".
        if (number.startsWith("00"))
            number = number.substring(2);
        return number;
    }

    @Override
    public boolean isLoading()
    {
        return mLoading;
    }

    @Override
    public boolean isReady()
    {
        return mReady;
    }

    @Override
    public ObservableList<bContact> getObservableContacts()
    {
        // Lazy creation lets callers get the list before start() has run.
        if (mContacts==null)
            mContacts = new ObservableList<>();

        return mContacts;
    }

    @Override
    public bContact newContact(int pId, String pDisplayName)
    {
        return new bContact(pId, pDisplayName);
    }

    @Override
    public bContact getContactByPhoneNumber(String phoneNumber)
    {
        // Searches the current list for the first contact with any phone number matching the
        // filter; mContacts must already exist through start() or getObservableContacts().
        return ListUtils.getFirstOrDefault(mContacts.getList(), new bContact.ContactFilterByAnyPhoneNumber(phoneNumber));
    }

    @Override
    public bContact getContactByUri(String uri)
    {
        // Always returns null; no contact is looked up by URI.
        return null;
    }
}
