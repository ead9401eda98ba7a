/*
 * Posts a user id, phone number, app language and saved currency to the win_info endpoint and
 * hands back the raw reply without checking it. A null or empty uid, or any exception, gives null.
 */
package com.orange.blablablapp.es.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.orange.blablablapp.es.utils.DataStore;

import es.zalridex.modumapi.models.http.Request;

import org.json.JSONObject;

public class WinInfoDAO {

	public static JSONObject get_win_info(Context context, String uid, String phone_num) {

		if (uid != null && !uid.equalsIgnoreCase("")) {
			try {
				SharedPreferences prefs = context.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
				// The currency is read from the app's shared preferences and falls back to "EUR"
				// when none was saved.
				String currency = prefs.getString("com.orange.blablablapp.es.currency", "EUR");

				JSONObject jsonobject = new JSONObject();
				jsonobject.put("uid", uid);
				jsonobject.put("phone_num", phone_num);
				jsonobject.put("lang", DataStore.mIdioma);
				jsonobject.put("currency", currency);

				JSONObject response = (JSONObject)Request.postRequest("/lua/voip_blabla/user/win_info", jsonobject);

				return response;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
