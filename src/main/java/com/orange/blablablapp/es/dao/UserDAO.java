/*
 * Wraps the user calls to the voip_blabla backend. Each method builds a JSON body, posts it
 * through Request.postRequest and reduces the reply to a value the caller can test. get_user
 * returns the "user_info" object for a device id, and get_user_reference reads one tag out of that
 * object. request_pin and login2 turn the reply into true or false. Failures are printed, reported
 * to Crashlytics and become null, an empty string or false instead of being thrown.
 */
package com.orange.blablablapp.es.dao;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.Utils;

import es.zalridex.modumapi.models.http.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDAO {

	/**
	 * Returns null for a null or empty did, for a null reply, or when "res" is not "ok" (case
	 * ignored). Otherwise it returns the reply's "user_info" object, which is also null when that
	 * key is missing.
	 */
	public static JSONObject get_user(String did) {

		JSONObject response = null;

		if (did != null && !did.equalsIgnoreCase("")) {
			try {
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("did", did);

				response = (JSONObject)Request.postRequest("/lua/voip_blabla/user/get_user", jsonobject);

				if (response != null) {
					if (!response.optString("res").equalsIgnoreCase("ok")) {
						return null;
					}
					response = response.optJSONObject("user_info");
				}

			} catch (Exception e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_UserDAO_"+e.getLocalizedMessage()));
			}
		}

		return response;
	}

	public static String get_user_reference(Context context) {

    	// Makes a request through get_user for this device's id, then scans its "tags" array for
    	// entries whose "k" is exactly "reference". The loop does not stop at a match, so the last
    	// one wins: for tags [{k:reference,v:A},{k:reference,v:B}] the result is "B". With no
    	// user, no tags or no match, the result stays empty.
    	JSONObject user = UserDAO.get_user(Utils.getDID(context));
    	String reference = "";
		JSONArray tag;

		if(user!=null){
    		tag = user.optJSONArray("tags");
			if(tag!=null){
				for (int i = 0; i < tag.length(); i++) {
					try {
						JSONObject term = tag.getJSONObject(i);
						if(term.optString("k").equals("reference")){
							Log.v("reference",term.optString("v"));
							reference = term.optString("v");
						}
					}catch (Exception e){
						e.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(new Exception("Error_UserDAO2_"+e.getLocalizedMessage()));
					}
				}

			}

		}
		return reference;
	}

	/**
	 * Asks the server to make a PIN for the number (country code + digits) and send it to the
	 * user. True only when the reply's "res" is "ok", case ignored.
	 */
	public static boolean request_pin(String numtel) {

		try {
			JSONObject jsonobject = new JSONObject();
			jsonobject.put("phone_num", numtel);
			jsonobject.put("lang", DataStore.mIdioma);

			JSONObject response = (JSONObject)Request.postRequest("/lua/voip_blabla/user/send_pin", jsonobject, "utf-8");

			// A null reply or any exception falls through to the false at the end.
			if (response != null)
				return response.optString("res").equalsIgnoreCase("ok");

		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_UserDAO_RequestPin_"+e.getLocalizedMessage()));
		}

		return false;
	}

	/**
	 * Checks a number and PIN with login2, sent as SplashScreen sends it. True when the reply is
	 * not "KO" and holds a "user_info" object; a null reply gives false.
	 */
	public static boolean login2(Context context, String numtel, String pin, String recommender) {

		try {
			JSONObject data = new JSONObject();
			data.put("phone_num", numtel);
			data.put("passwd", pin);

			// The device id travels in a nested "id" object together with the fixed "dtype" value.
			JSONObject id = new JSONObject();
			id.put("did", Utils.getDID(context));
			id.put("dtype", "adr");
			data.put("id", id);

			data.put("lang", DataStore.mIdioma);
			data.put("recommender", recommender);

			JSONObject response = (JSONObject)Request.postRequest("/lua/voip_blabla/user/login2", data, "utf-8");

			// Any "res" other than "KO" passes, a missing one included, as long as "user_info" is
			// an object: {"user_info":{...}} alone gives true.
			if (response != null)
				return !response.optString("res").equalsIgnoreCase("KO") && response.optJSONObject("user_info") != null;

		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_UserDAO_Login2_"+e.getLocalizedMessage()));
		}

		return false;
	}
}
