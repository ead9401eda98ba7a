package com.orange.blablablapp.es.dao;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.utils.Utils;

import es.zalridex.modumapi.models.http.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDAO {

	/**
	 * Returns the "user_info" object, or null when did is null or empty, when the reply is null or
	 * its "res" is not "ok", or when the request or parsing throws.
	 */
	public static JSONObject get_user(String did) {

		JSONObject response = null;

		if (did != null && !did.equalsIgnoreCase("")) {
			try {
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("did", did);

				response = (JSONObject)Request.postRequest("/lua/voip_blabla/user/get_user", jsonobject);

				if (response != null) {
					// optString gives "" for a missing "res", so a reply without it counts as a
					// failure.
					if (!response.optString("res").equalsIgnoreCase("ok")) {
						return null;
					}
					response = response.getJSONObject("user_info");
				}

			} catch (Exception e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_UserDAO_"+e.getLocalizedMessage()));
			}
		}

		return response;
	}

	public static String get_user_reference(Context context) {

    	JSONObject user = UserDAO.get_user(Utils.getDID(context));
    	// Stays empty when there is no user, no "tags" array or no matching tag.
    	String reference = "";
		JSONArray tag;

		if(user!=null){
    		tag = user.optJSONArray("tags");
			if(tag!=null){
				// No break on a match, so if several tags have k "reference" the last one wins.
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
}
