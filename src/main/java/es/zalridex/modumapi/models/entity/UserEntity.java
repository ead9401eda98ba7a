/*
 * Describes the current device and account in the form exchanged with the server. The constructor
 * gathers device facts in a fixed sequence from the Context services, the build constants, the
 * default locale, the SIM and the default display. fromJSON then overwrites the account fields,
 * and optionally the device tags, from a server reply. toJSON writes a subset of these fields back
 * out in a different shape.
 */
package es.zalridex.modumapi.models.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import es.zalridex.modumapi.models.http.ModelConstants;
import es.zalridex.modumapi.models.json.JSONizable;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserEntity implements JSONizable {
	
	/**
	 * Filled only by fromJSON; the constructor leaves it null.
	 */
	public String uid;
	public String uv;
	public String manufacturer;
	public String model;
	public String dtype;
	public String did;
	public String country;
	public String release;
	public String version;
	public String language;
	public String device;
	public int screen_height;
	public int screen_width;
	/**
	 * After the constructor these are never null: setMCC_MNC stores either the parsed value or 0.
	 */
	public Integer mcc;
	public Integer mnc;
	public String cpu_abi;
	/**
	 * The language-specific sub-object of "uv_info" chosen in fromJSON; it stays null when the
	 * reply has no "uv_info".
	 */
	public JSONObject info;

	protected String 	username;
	protected String 	password;
	protected String	sip_user;
	protected String 	sip_pass;
	protected Context context;
	
	/**
	 * uv is copied from ModelConstants.UV at this moment, so setUV must run before any instance is
	 * built. The steps need the Context's package manager, content resolver, telephony service and
	 * window service.
	 */
	public UserEntity(Context c) {

		this.context = c;
		setUniverse(ModelConstants.UV);
		setDtype();
		setDID(c);
		setAppVersion(c);
		setCountry();
		setDeviceModel();
		setDevice();
		setLanguage();
		setManufacturer();
		setMCC_MNC(c);
		setRelease();
		setScreenResolution(c);
		setCPU_ABI();
	}
	
	/**
	 * Two shapes are accepted: a wrapper holding "uv_info" and "usr", where the user object is
	 * unwrapped from "usr", or the user object itself. When "uv_info" is present, "usr" must be
	 * present too, or json becomes null at the next read.
	 */
	public void fromJSON(JSONObject json, boolean fromTagsJSON) {

		JSONObject info = null;
		if (json.has("uv_info")) {
			
			info = json.optJSONObject("uv_info");
			json = json.optJSONObject("usr");
		}
			
		uv = json.optString("uv");
		// _id may be an object such as {"$oid":"abc"}, giving "abc"; an array, whose first element
		// is used; or absent, giving "".
		JSONObject id = json.optJSONObject("_id");
		JSONArray idArray = json.optJSONArray("_id");
		if (id != null) {
			uid = id.optString("$oid");
		} else if (idArray != null) {
			uid = idArray.optString(0);
		} else {
			uid = "";
		}
		username = json.optString("user");
		password = json.optString("passwd");
		sip_user = json.optString("sip_user");
		sip_pass = json.optString("sip_password");

		// Tags are an array of {"k","v"} pairs: for example, {"k":"h","v":800} sets screen_height
		// to 800. Unknown keys are skipped. A malformed entry or a missing "tags" array ends the
		// loop in the empty catch, so tags already applied are kept and later ones are lost.
		if (fromTagsJSON) {
			
			try {
				
				JSONArray tags = json.getJSONArray("tags");
				for (int i = 0; i < tags.length(); i++) {

					JSONObject tag = tags.getJSONObject(i);
					if (tag.getString("k").equals("mf")) {

						this.manufacturer = tag.getString("v");
					} else if (tag.getString("k").equals("m")) {

						this.model = tag.getString("v");
					} else if (tag.getString("k").equals("mcc")) {

						this.mcc = tag.getInt("v");
					} else if (tag.getString("k").equals("mnc")) {

						this.mnc = tag.getInt("v");
					} else if (tag.getString("k").equals("r")) {

						this.release = tag.getString("v");
					} else if (tag.getString("k").equals("v")) {

						this.version = tag.getString("v");
					} else if (tag.getString("k").equals("l")) {

						this.language = tag.getString("v");
					} else if (tag.getString("k").equals("c")) {

						this.country = tag.getString("v");
					} else if (tag.getString("k").equals("d")) {
						
						this.device = tag.getString("v");
					} else if (tag.getString("k").equals("h")) {
						
						this.screen_height = tag.getInt("v");
					} else if (tag.getString("k").equals("w")) {
						
						this.screen_width = tag.getInt("v");
					} else if (tag.getString("k").equals("cpu")) {
						
						this.cpu_abi = tag.getString("v");
					}
				}
			} catch (Exception e) {
			}
		}
		
		// The first two characters of language choose the sub-object: "es_ES" selects "es". If no
		// such key exists, info becomes null. A language shorter than two characters throws, and
		// info keeps its previous value.
		if (info != null && language != null) {
			
			try {
				
				this.info = info.optJSONObject(this.language.substring(0, 2));
			} catch (IndexOutOfBoundsException e) {
				
			}
		}
	}
	
	/**
	 * Writes tags as an object keyed by tag name, not as the k/v array that fromJSON reads. Model,
	 * device, screen size, CPU ABI, uid and the SIP fields are not written. org.json drops any key
	 * whose value is null.
	 */
	public JSONObject toJSON() throws JSONException {
		
		JSONObject json = new JSONObject();
	    json.put("uv", uv);
	    json.put("user", username);
	    json.put("passwd", password);
	    
	    JSONObject id = new JSONObject();
	    id.put("dtype", dtype);
	    id.put("did", did);
	    
	    json.put("id", id);
	    
	    JSONObject tags = new JSONObject();
	    tags.put("mf", manufacturer);
	    tags.put("mcc", mcc);
	    tags.put("mnc", mnc);
	    tags.put("r", release);
	    tags.put("v", version);
	    tags.put("l", language);
	    tags.put("c", country);
	    
	    json.put("tags", tags);
	    
	    return json;
	}
	
	public void setUniverse(String uv) {
		
		this.uv = uv;
	}
	
	public void setUserName(String username) {
		
		this.username = username;
	}
	
	public String getUserName() {
		
		return this.username;
	}
	
	public void setPassword(String pass) {
		
		this.password = pass;
	}
	
	public String getPassword() {
		
		return this.password;
	}
	
	public void setSipUser(String user) {
		
		this.sip_user = user;
	}
	
	public String getSipUser() {
		
		return this.sip_user;
	}
	
	public void setSipPass(String pass) {
		
		this.sip_pass = pass;
	}
	
	public String getSipPass() {
		
		return this.sip_pass;
	}

	/**
	 * The first three digits of the SIM operator are the MCC and the rest is the MNC. For example,
	 * "21407" gives mcc 214 and mnc 7, because parseInt drops the leading zero. A string shorter
	 * than three characters makes both substrings throw, so both become 0.
	 */
	public void setMCC_MNC(Context c) {

		TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = tm.getSimOperator();

		if (networkOperator != null && networkOperator.length() > 0) {

			try {
				this.mcc = Integer.parseInt(networkOperator.substring(0, 3));
			} catch (Exception e) {
				e.printStackTrace();
				mcc = 0;
			}
			try {
				this.mnc = Integer.parseInt(networkOperator.substring(3));
			} catch (Exception e) {
				e.printStackTrace();
				mnc = 0;
			}
		} else {

			this.mcc = 0;
			this.mnc = 0;
		}

		Log.v("UserEntity", "MCC:" + this.mcc);
		Log.v("UserEntity", "MNC:" + this.mnc);
	}
	
	public void setDtype() {
		
		this.dtype = ModelConstants.ANDROID_PHONE_TYPE;
	}
	
	public void setDID(Context c) {

		// A null ANDROID_ID becomes the text "null" through string concatenation, followed by the
		// fixed suffix.
		String androidID = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		did = androidID + "@voip_blabla";
	}

	/**
	 * Applies the secret cyclically. A 5-byte input with a 2-byte secret uses secret bytes
	 * 0,1,0,1,0. The output is always as long as the input.
	 */
	private byte[] xor(byte[] input, byte[] secret) {
	    byte[] output = new byte[input.length];
	    int spos = 0;
	    if (secret.length == 0) throw new IllegalArgumentException("empty security key");
	    for(int pos = 0; pos < input.length; ++pos){
	        output[pos] = (byte) (input[pos] ^ secret[spos]);
	        ++spos;
	        if (spos >= secret.length) {
	            spos = 0;
	        }
	    }
	    return output;
	}
	
	public void setDeviceModel() {

		this.model = android.os.Build.MODEL;
	}

	public void setDevice() {

		this.device = android.os.Build.DEVICE;
	}

	public void setManufacturer() {
		
		this.manufacturer = android.os.Build.MANUFACTURER;
	}
	
	public void setRelease() {
		
		this.release = android.os.Build.VERSION.RELEASE;
	}
	
	public void setLanguage() {
		
		// Locale.toString gives values such as "es_ES", which fromJSON later cuts to "es".
		this.language = Locale.getDefault().toString();
	}
	
	public void setCountry() {
		
		this.country = Locale.getDefault().getCountry();
	}
	
	/**
	 * Any lookup failure leaves version as an empty string rather than null.
	 */
	public void setAppVersion(Context context) {
		
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			this.version = info.versionName;
		} catch (Exception err) {
			
			this.version = "";
		}
	}

	public void setScreenResolution(Context context) {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);

		screen_height = metrics.heightPixels;
		screen_width =  metrics.widthPixels;
	}

	public void setCPU_ABI() {

		cpu_abi = android.os.Build.CPU_ABI;
	}
}
