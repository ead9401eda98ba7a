package com.orange.blablablapp.es.dao;

import android.content.Context;
import android.util.Base64;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PecuniaDAO {

    /**
     * Builds a new queue for each call, with a 1 MiB disk cache (1024 * 1024 = 1,048,576 bytes) in
     * the app cache directory. The result arrives only through the given listeners.
     */
    public static void performRequest_json_array(String URL_String, int requestMode, JSONArray httpParams, Context mContext, Response.Listener Listener, Response.ErrorListener ErrorListener) {
        /* Se crea una cola VOLLEY propia en el momento de cada peticion
         * para gestionarla en background.
         */
        HurlStack stack = new HurlStack();

        // Instantiate the cache
        DiskBasedCache cache = new DiskBasedCache(mContext.getCacheDir(), 1024 * 1024);
        // Instantiate the RequestQueue with the cache and network.
        BasicNetwork network = new BasicNetwork(stack);
        RequestQueue queue = new RequestQueue(cache, network);
        // Start the queue.
        queue.start();

        // Sends a JSON array body and expects a JSON array reply.
        // The queue is only needed for this request, so it is stopped once the reply arrives.
        Response.Listener<JSONArray> stoppingListener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                queue.stop();
                Listener.onResponse(response);
            }
        };
        Response.ErrorListener stoppingErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                if (ErrorListener != null) {
                    ErrorListener.onErrorResponse(error);
                }
            }
        };
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(requestMode, URL_String, httpParams, stoppingListener, stoppingErrorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Each request gets a Basic Authorization header. NO_WRAP keeps the Base64 text on
                // one line, since a line break would corrupt the header.
                Map<String, String> headers = new HashMap();
                String token = "internal:PASSWORD_PLACEHOLDER";
                headers.put("Authorization", "Basic " + Base64.encodeToString(token.getBytes(), Base64.NO_WRAP));
                return headers;
            }
        };

        queue.add(jsonArrayRequest);
    }


}
