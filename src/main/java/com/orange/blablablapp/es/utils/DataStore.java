package com.orange.blablablapp.es.utils;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.orange.blablablapp.es.model.CCPrefixes;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * State shared by the screens, the receivers and the DAOs for the life of the process. Every
 * String starts non-null, because the callers compare it without checks.
 */
public class DataStore {

	public static final boolean DBG = false;
	public static final String DBG_TAG = "Blablablapp";

	/** Flurry session key; none is configured. */
	public static final String mfKey = "";

	public static String mIdioma = "es";
	/** Preferred network from get_status: "wifi", "tdm", "both", "bothtdm" or "bothwifi". */
	public static String na = "wifi";
	public static int mcc;
	public static int pingMillis;
	public static JSONObject myUserData;
	public static JSONObject timezones;
	public static JSONObject countries_codes;
	public static ArrayList<CCPrefixes> CCPaisList = new ArrayList<>();
	public static ArrayList<String> CCPaisListString = new ArrayList<>();

	public static String mNumAcceso = "";
	public static String ip_country = "";
	public static String interstitialShown = "";
	public static String last_phone_called = "";
	public static String lastPhoneState = TelephonyManager.EXTRA_STATE_IDLE;
	public static PhoneStateListener phoneStateListener;

	public static boolean appInBckg;
	public static boolean isFirstTimeLoadContacts = true;
	public static boolean existing_user;
	public static boolean hangup_sip_call;
	public static boolean hangup_tdm_call;
	public static boolean just_call;
	public static int counter_just_call;
	public static boolean isMyCall;
	public static boolean tdmCall;
	public static boolean near;
	public static boolean firstCall;
}
