/*
 * Sends a recommendation request to the member_get_member endpoint as a JSON POST carrying the
 * user id, the two given values, the current language and the localized recommendation text, and
 * returns the server's JSON reply.
 */
package com.orange.blablablapp.es.dao;

import android.content.Context;
import android.util.Log;

import com.orange.blablablapp.es.R;
import com.orange.blablablapp.es.utils.DataStore;

import es.zalridex.modumapi.models.http.Request;

import org.json.JSONObject;

public class RecommendDAO {

    /**
     * Returns null when uid is null or empty and when anything fails, including the cast of the
     * response to JSONObject, so callers must handle null.
     */
    public final static JSONObject send_recommend(Context context, String uid, String sons, String city) {

        // equalsIgnoreCase with "" is simply an empty-string check.
        if (uid != null && !uid.equalsIgnoreCase("")) {
            try {
                JSONObject params = new JSONObject();
                params.put("uid",uid);
                params.put("son",sons);
                params.put("fat",city);
                params.put("lang",DataStore.mIdioma);
                // The text is trimmed before sending.
                params.put("text",context.getResources().getString(R.string.recommend_text).trim());

                Log.v("RecommendDAO", "Fields: " + params.toString());

                return (JSONObject)Request.postRequest("/lua/voip_blabla/member_get_member/send_url", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
