/*
 * Sends a device's purchase receipts through Request.postRequestCrypt to /purchase/add and /store,
 * and builds the receipt objects those requests carry. Every body has the form {uv,
 * id:{dtype:"adr", did}} plus either method and receipt, or rid. addAndStorePurchase chains the
 * two calls: a successful add yields a resource-id, which is then sent as rid to /store.
 * Exceptions are swallowed and surface only as false or null.
 */
package es.zalridex.modumapi.models.dao;

import es.zalridex.modumapi.models.http.ModelConstants;
import es.zalridex.modumapi.models.http.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseDAO {
	
	/**
	 * Returns true only when /purchase/add answers res = ok and the following /store call confirms
	 * the purchase. Any other reply, a missing reply or an exception gives false.
	 */
	public static boolean addAndStorePurchase(String devId, String method, JSONObject receipt) {
		boolean purchaseStored = false;
		try {
			JSONObject postData = new JSONObject();
			postData.put("uv", ModelConstants.UV);
			
			JSONObject devIdJson = new JSONObject();
			devIdJson.put("dtype", "adr");
			devIdJson.put("did", devId);
			postData.put("id", devIdJson);
			
			postData.put("method", method);
			postData.put("receipt", receipt);

			Object object = Request.postRequestCrypt("/purchase/add", postData);
			if (object != null) {
				// A reply that is not a JSONObject throws ClassCastException here, and the catch
				// turns it into false.
				JSONObject addJson = (JSONObject) object;
				if (addJson != null && addJson.has("res")) {
					if (addJson.optString("res").equals("ok")) {
						// If resource-id is absent, optString gives an empty string, which is
						// still sent as rid.
						purchaseStored = storePurchase2(devId, addJson.optString("resource-id"));
					}
				}
			}
		} catch (Exception e) {
		}
		return purchaseStored;
	}

	/**
	 * Unlike addAndStorePurchase, this returns the raw add reply without checking res and never
	 * calls /store. It returns null on an exception or a null reply.
	 */
	public static JSONObject addPurchase(String devId, String method, JSONObject receipt) {
		JSONObject purchaseJson = null;
		try {
			JSONObject postData = new JSONObject();
			postData.put("uv", ModelConstants.UV);
			
			JSONObject devIdJson = new JSONObject();
			devIdJson.put("dtype", "adr");
			devIdJson.put("did", devId);
			postData.put("id", devIdJson);
			
			postData.put("method", method);
			postData.put("receipt", receipt);

			Object object = Request.postRequestCrypt("/purchase/add", postData);
			if (object != null) {
				purchaseJson = (JSONObject) object;
			}
		} catch (Exception e) {
		}
		return purchaseJson;
	}
	
	/**
	 * Returns the /store reply as received, without a type check, or null on any exception.
	 */
	public static Object storePurchase(String devId, String rId) {
		Object storeJson = null;
		try {
			JSONObject postData = new JSONObject();
			postData.put("uv", ModelConstants.UV);
			
			JSONObject devIdJson = new JSONObject();
			devIdJson.put("dtype", "adr");
			devIdJson.put("did", devId);
			postData.put("id", devIdJson);

			postData.put("rid", rId);

			storeJson = Request.postRequestCrypt("/store", postData);
		} catch (Exception e) {
		}
		return storeJson;
	}	

	/**
	 * Counts the store as done only when the reply object holds both a product key and a purchase
	 * key; their values are not inspected.
	 */
	private static boolean storePurchase2(String devId, String rId) {
		boolean purchaseStored = false;
		try {
			JSONObject postData = new JSONObject();
			postData.put("uv", ModelConstants.UV);

			JSONObject devIdJson = new JSONObject();
			devIdJson.put("dtype", "adr");
			devIdJson.put("did", devId);
			postData.put("id", devIdJson);

			postData.put("rid", rId);

			Object object = Request.postRequestCrypt("/store", postData);
			if (object != null) {
				JSONObject storeJson = (JSONObject) object;
				if (storeJson != null && storeJson.has("product")
						&& storeJson.has("purchase")) {
					purchaseStored = true;
				}
			}
		} catch (Exception e) {
		}
		return purchaseStored;
	}	
	
	/**
	 * Builds the receipt argument for the add methods with keys SignedData and Signature. It
	 * returns null if put throws JSONException.
	 */
	public static JSONObject getGPlayReceipt(String signedData, String signature) {
		JSONObject gPlayJson = new JSONObject();
		try {
			gPlayJson.put("SignedData", signedData);
			gPlayJson.put("Signature", signature);
		} catch (JSONException e) {
			gPlayJson = null;
		}
		return gPlayJson;
	}	
	
	/**
	 * Works like getGPlayReceipt, using keys itemID, paymentID and PurchaseID exactly as spelled
	 * here.
	 */
	public static JSONObject getSamsungAppsReceipt(String itemId, String paymentId, String purchaseId) {
		JSONObject samsungAppsJson = new JSONObject();
		try {
			samsungAppsJson.put("itemID", itemId);
			samsungAppsJson.put("paymentID", paymentId);
			samsungAppsJson.put("PurchaseID", purchaseId);
		} catch (JSONException e) {
			samsungAppsJson = null;
		}
		return samsungAppsJson;
	}	
}
