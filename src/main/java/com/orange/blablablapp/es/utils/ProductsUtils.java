package com.orange.blablablapp.es.utils;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;

/**
 * Product catalogue read by PurchaseUtils and ProductsAdapter: {"id":sku, "xd":{"class":"credit"
 * or "sub...", "cost":{"payout":...}}}.
 */
public class ProductsUtils {

	/**
	 * Starts empty, never null, because the billing callbacks read it without a check.
	 */
	public static JSONArray products_cache = new JSONArray();

	/**
	 * Fills products_cache from the products.json asset; a read or parse error leaves it unchanged.
	 */
	public static void loadProducts(Context context) {
		try {
			StringBuilder buf = new StringBuilder();
			InputStream json = context.getAssets().open("products.json");
			BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
			String str;

			while ((str = in.readLine()) != null) {
				buf.append(str);
			}

			in.close();
			products_cache = new JSONArray(buf.toString());
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_ProductsUtils_Load_" + e.getLocalizedMessage()));
		}
	}
}
