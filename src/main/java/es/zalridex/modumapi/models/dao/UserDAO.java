/*
 * Builds JSON argument objects for account, tag, device, subscription and credential calls, and
 * posts each to a path under "/usr" through Request's encrypted post helpers. Most methods turn
 * the reply into true only when its "res" field is "ok", while createUser returns the reply's
 * "uid" and the getters return the raw reply. An account is named in one of three ways: by "user"
 * and "passwd", by a device id (nested as {"id":{"did":...}}, or as a top-level "did" for device
 * calls), or by a top-level "uid". updateUserTags merges stored tags and then hands off to one of
 * the set-tags variants. File upload bypasses Request and posts directly with the Apache
 * HttpClient.
 */
package es.zalridex.modumapi.models.dao;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import es.zalridex.modumapi.models.crypt.Base64Coder;
import es.zalridex.modumapi.models.http.ModelConstants;
import es.zalridex.modumapi.models.http.Request;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class holds no fields, so each call builds its own argument object and its result depends
 * only on its arguments and the server reply.
 */
public class UserDAO {
	
	/**
	 * Sends name and password with "uv" to "/usr?i=1" through the user-crypt post and returns the
	 * raw reply. Any exception, including a reply that is not a JSONObject, is swallowed and
	 * yields null.
	 */
	public static JSONObject getUser(String user, String passwd) {
		JSONObject result = null;
		try {
			JSONObject args = new JSONObject();
			args.put("uv", ModelConstants.UV);
			args.put("user", user);
			args.put("passwd", passwd);
			result = (JSONObject) Request.postRequestUsrCrypt("/usr?i=1", args);
		} catch (Exception e) {}
		return result;
	}
	
	
	//Same, with the request arguments already built
	public static JSONObject getUser(JSONObject args) {
		// Nothing is added to args, so the caller supplies "uv" and the identifiers. There is no
		// try block, so a reply that is not a JSONObject throws ClassCastException to the caller.
		return (JSONObject) Request.postRequestUsrCrypt("/usr?i=1", args);
	}
	
	
	//Without UV info
	public static JSONObject getUserNoUvInfo(JSONObject args) {
		// Posts args unchanged to "/usr" without the "?i=1" query that the getUser methods use.
		return (JSONObject) Request.postRequestUsrCrypt("/usr", args);
	}
	
	
	/**
	 * args are posted as given, with no "uv" added here. If an ok reply lacks "uid", optString
	 * yields an empty string rather than null.
	 */
	public static String createUser(JSONObject args) {
		String uid = null;
		Object obj = Request.postRequestCrypt("/usr/create", args);
		if (obj != null) {
			JSONObject response = (JSONObject)obj;
			// optString returns "" when "res" is missing, so equals always runs on a non-null
			// value and the check simply fails.
			if ((response != null) && response.optString("res").equals("ok"))
				uid = response.optString("uid");
		}
		return uid;
	}
	
	
	//Create an user. This version adds "cc" field
	//with the value for connection channel (wifi or 3g)
	public static String createUser(JSONObject args, Context context) {
		String uid = null;
		
		//Add "cc" field to user tags
		String cc = null;
		// Only the active network is inspected. With no active network, or a type other than wifi
		// or mobile, cc stays null and args are sent unchanged.
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager != null) {
			NetworkInfo netInfo = connManager.getActiveNetworkInfo();
			if ((netInfo != null) && (netInfo.getType() == ConnectivityManager.TYPE_WIFI))
				cc = "wifi";
			else if ((netInfo != null) && (netInfo.getType() == ConnectivityManager.TYPE_MOBILE))
				cc = "3g";
		}
		//Provide the info in "cc" field
		JSONObject tags = args.optJSONObject("tags");
		// The tag is added only when the caller already supplied a "tags" object, and no tags
		// object is created here. Example: wifi active and args {"tags":{"lang":"es"}} gives tags
		// {"lang":"es","cc":"wifi"}. The caller's tags object is changed in place.
		if ( (cc != null) && (tags != null) ) {
			try {
				tags.put("cc", cc);
				// Removing the key and putting the same object back leaves args holding the tags
				// instance just modified. A JSONException here is swallowed and the request still
				// goes out.
				args.remove("tags");
				args.put("tags", tags);
			} catch (Exception e){}
		}
		
		// From here the flow matches createUser(JSONObject): uid is set only when "res" is "ok",
		// otherwise null.
		Object obj = Request.postRequestCrypt("/usr/create", args);
		if (obj != null) {
			JSONObject response = (JSONObject)obj;
			if ((response != null) && response.optString("res").equals("ok"))
				uid = response.optString("uid");
		}
		return uid;
	}	
	
	
	/**
	 * args are passed as given, so the caller supplies "uv" and the account identifiers. A null
	 * reply or any "res" other than "ok" gives false.
	 */
	public static boolean deleteUser(JSONObject args) {
		Object obj = Request.postRequestCrypt("/usr/delete", args);
		if (obj != null) {
			JSONObject response = (JSONObject)obj;
			if ((response != null) && response.optString("res").equals("ok"))
				return true;
		}
		return false;
	}
	
	
	//-------------------------------- User tags manipulation
	
	
	//Identified by user and password
	public static boolean addUserTags(String user, String passwd, JSONObject tags) {
		// The add-tags, unset-tag and set-tags methods below share one shape: build args with
		// "uv", an identifier and the payload, post, and return true only on "res" "ok". Any
		// exception, including a reply that is not a JSONObject, leaves result false.
		boolean result = false;
		try {
			JSONObject args = new JSONObject();
			args.put("uv", ModelConstants.UV);
			args.put("user", user);
			args.put("passwd", passwd);
			args.put("tags", tags);
			Object obj = Request.postRequestCrypt("/usr/add-tags", args);
			if (obj != null) {
				JSONObject response = (JSONObject)obj;
				if ((response != null) && response.optString("res").equals("ok"))
					result = true;
			}				
		} catch (Exception e) {}
		return result;
	}
	//Identified by device id
	public static boolean addUserTagsByDID(String did, JSONObject tags) {
		// The device id is nested as {"id":{"did":did}}, the same shape used by the other ByDID
		// tag methods, subscribe, unsubscribe and modifyUser.
		boolean result = false;
		try {
			JSONObject args = new JSONObject();
			args.put("uv", ModelConstants.UV);
			JSONObject id = new JSONObject();
			id.put("did", did);
			args.put("id", id);
			args.put("tags", tags);
			Object obj = Request.postRequestCrypt("/usr/add-tags", args);
			if (obj != null) {
				JSONObject response = (JSONObject)obj;
				if ((response != null) && response.optString("res").equals("ok"))
					result = true;
			}				
		} catch (Exception e) {}	
		return result;
	}
	//Identified by uid
	public static boolean addUserTagsByUID(String uid, JSONObject tags) {
		boolean result = false;
		try {
			JSONObject args = new JSONObject();
			args.put("uv", ModelConstants.UV);
			// Here "uid" is a top-level string, not nested under "id".
			args.put("uid", uid);
			args.put("tags", tags);
			Object obj = Request.postRequestCrypt("/usr/add-tags", args);
			if (obj != null) {
				JSONObject response = (JSONObject)obj;
				if ((response != null) && response.optString("res").equals("ok"))
					result = true;
			}				
		} catch (Exception e) {}
		return result;
	}	
	
	
	/**
	 * Removes a single tag by its key name, which is sent as "tag" rather than as a "tags" object.
	 */
	public static boolean delUserTag(String user, String passwd, String tag) {
		boolean result = false;
		try {
			JSONObject args = new JSONObject();
			args.put("uv", ModelConstants.UV);
			args.put("user", user);
			args.put("passwd", passwd);
			args.put("tag", tag);
			Object obj = Request.postRequestCrypt("/usr/unset-tag", args);
			if (obj != null) {
				JSONObject response = (JSONObject)obj;
				if ((response != null) && response.optString("res").equals("ok"))
					result = true;
			}
		} catch (Exception e) {}
		return result;
	}
	//Identified by device id
	public static boolean delUserTagByDID(String did, String tag) {
		boolean result = false;
		try {
			JSONObject args = new JSONObject();
			args.put("uv", ModelConstants.UV);
			JSONObject id = new JSONObject();
			id.put("did", did);
			args.put("id", id);
			args.put("tag", tag);
			Object obj = Request.postRequestCrypt("/usr/unset-tag", args);
			if (obj != null) {
				JSONObject response = (JSONObject)obj;
				if ((response != null) && response.optString("res").equals("ok"))
					result = true;
			}
		} catch (Exception e) {}
		return result;
	}
	//Identified by uid
	public static boolean delUserTagByUID(String uid, String tag) {
		boolean result = false;
		try {
			JSONObject args = new JSONObject();
			args.put("uv", ModelConstants.UV);
			args.put("uid", uid);
			args.put("tag", tag);
			Object obj = Request.postRequestCrypt("/usr/unset-tag", args);
			if (obj != null) {
				JSONObject response = (JSONObject)obj;
				if ((response != null) && response.optString("res").equals("ok"))
					result = true;
			}
		} catch (Exception e) {}
		return result;
	}	
	
	
	/**
	 * updateUserTags dispatches to this family, merging in the old pairs beforehand whenever they
	 * must be kept.
	 */
	public static boolean setUserTags(String user, String passwd, JSONObject tags) {
		boolean result = false;
		try {
			JSONObject args = new JSONObject();
			args.put("uv", ModelConstants.UV);
			args.put("user", user);
			args.put("passwd", passwd);
			args.put("tags", tags);
			Object obj = Request.postRequestCrypt("/usr/set-tags", args);
			if (obj != null) {
				JSONObject response = (JSONObject)obj;
				if ((response != null) && response.optString("res").equals("ok"))
					result = true;
			}
		} catch (Exception e) {}
		return result;
	}
	//Identified by device id
	public static boolean setUserTagsByDID(String did, JSONObject tags) {
		boolean result = false;
		try {
			JSONObject args = new JSONObject();
			args.put("uv", ModelConstants.UV);
			JSONObject id = new JSONObject();
			id.put("did", did);
			args.put("id", id);
			args.put("tags", tags);
			Object obj = Request.postRequestCrypt("/usr/set-tags", args);
			if (obj != null) {
				JSONObject response = (JSONObject)obj;
				if ((response != null) && response.optString("res").equals("ok"))
					result = true;
			}
		} catch (Exception e) {}
		return result;
	}
	//Identified by uid
	public static boolean setUserTagsByUID(String uid, JSONObject tags) {
		boolean result = false;
		try {
			JSONObject args = new JSONObject();
			args.put("uv", ModelConstants.UV);
			args.put("uid", uid);
			args.put("tags", tags);
			Object obj = Request.postRequestCrypt("/usr/set-tags", args);
			if (obj != null) {
				JSONObject response = (JSONObject)obj;
				if ((response != null) && response.optString("res").equals("ok"))
					result = true;
			}
		} catch (Exception e) {}
		return result;
	}	
	
	
	//Sets the tags of the given user object. Unless replaceAll is set, the
	//user's current tag pairs missing from "tags" are copied into it first.
	//The user is identified by "_id", then "id.did", then "user"/"passwd".
	public static boolean updateUserTags(JSONObject user, JSONObject tags, boolean replaceAll) {
		// A null user returns false without sending any request.
		if (user != null) {
			try {
				// Stored tags are read as an array of {"k":key,"v":value} objects.
				JSONArray jsonarray = user.optJSONArray("tags");
				//Keep the existing pairs not present in the new tags
				if (!replaceAll && jsonarray != null) {
					for (int i = 0; i < jsonarray.length(); i++) {
						String key = jsonarray.getJSONObject(i).getString("k");
						// Keys already in tags win. Example: stored
						// [{"k":"a","v":1},{"k":"b","v":2}] with tags {"a":5} becomes
						// {"a":5,"b":2}, changing the caller's tags object. An entry lacking "k"
						// or "v" throws, and false is returned with no request sent.
						if (tags.opt(key) == null) {
							Object obj = jsonarray.getJSONObject(i).get("v");
							tags.put(key, obj);
						}
					}
				}
				//Update the tags
				JSONObject uid = user.optJSONObject("_id");
				// Once "_id" is present, its result is returned as is. A failed set by uid does
				// not fall back to the device id or the name.
				if (uid != null)
					return setUserTagsByUID(uid.optString("$oid"), tags);
				JSONObject id = user.optJSONObject("id");
				if (id != null) {
					String did = id.optString("did");
					// optString gives "" for a missing "did", so the length test is what skips
					// this branch.
					if ((did != null) && (did.length() > 0)) {
						return setUserTagsByDID(did, tags);
					}
				}
				String name = user.optString("user");
				String passwd = user.optString("passwd");
				// Both name and password must be non-empty. Otherwise no identifier matched and
				// false is returned without a request.
				if ((name.length() > 0) && (passwd.length() > 0)) {
					return setUserTags(name, passwd, tags);
				}
			} catch (Exception e){}
		}
		return false;
	}
	
	
	//dtype is "adr" and did is the "deviceId" argument.
	//extra.gcm-reg-id is added when "gcmRegId" is not empty.
	public static boolean addUserDeviceByDID(String did, String deviceId, String gcmRegId) {
		// args is created outside the try, so the post below still runs if building fails,
		// carrying only the fields added before the exception.
		JSONObject args = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("dtype", "adr");
			id.put("did", deviceId);
			if ((gcmRegId != null) && (gcmRegId.length() > 0)) {
				JSONObject extra = new JSONObject();
				extra.put("gcm-reg-id", gcmRegId);
				id.put("extra", extra);
			}
			args.put("uv", ModelConstants.UV);
			// The account is named by the top-level "did", while the device being added goes under
			// "id" with its own "did" set to deviceId.
			args.put("did", did);
			args.put("id", id);
		} catch (Exception e) {}
		Object obj = Request.postRequestCrypt("/usr/add-device", args);
		if (obj != null) {
			JSONObject response = (JSONObject)obj;
			if ((response != null) && response.optString("res").equals("ok"))
				return true;
		}
		return false;
	}
	//This version do not add extra.gcm-reg-id, extra must already contain that data ...if
	//your want to use it. dtype = "adr" and did = deviceId.
	public static boolean addUserDeviceByDID(String did, String deviceId, JSONObject extra) {
		// Same as the String overload except that extra is attached whole. A null extra sends the
		// device without an "extra" field.
		JSONObject args = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("dtype", "adr");
			id.put("did", deviceId);
			if (extra != null)
				id.put("extra", extra);
			args.put("uv", ModelConstants.UV);
			args.put("did", did);
			args.put("id", id);
		} catch (Exception e) {}
		Object obj = Request.postRequestCrypt("/usr/add-device", args);
		if (obj != null) {
			JSONObject response = (JSONObject)obj;
			if ((response != null) && response.optString("res").equals("ok"))
				return true;
		}
		return false;
	}	
	
	
	//Identified by uid. dtype is "adr" and did is the "deviceId" argument.
	//extra.gcm-reg-id is added when "gcmRegId" is not empty.
	public static boolean addUserDeviceByUID(String uid, String deviceId, String gcmRegId) {
		// Differs from addUserDeviceByDID only in naming the account by a top-level "uid".
		JSONObject args = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("dtype", "adr");
			id.put("did", deviceId);
			if ((gcmRegId != null) && (gcmRegId.length() > 0)) {
				JSONObject extra = new JSONObject();
				extra.put("gcm-reg-id", gcmRegId);
				id.put("extra", extra);
			}
			args.put("uv", ModelConstants.UV);
			args.put("uid", uid);
			args.put("id", id);
		} catch (Exception e) {}
		Object obj = Request.postRequestCrypt("/usr/add-device", args);
		if (obj != null) {
			JSONObject response = (JSONObject)obj;
			if ((response != null) && response.optString("res").equals("ok"))
				return true;
		}
		return false;
	}
	//Identified by uid. "extra" is added to the device as it is.
	public static boolean addUserDeviceByUID(String uid, String deviceId, JSONObject extra) {
		JSONObject args = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("dtype", "adr");
			id.put("did", deviceId);
			if (extra != null)
				id.put("extra", extra);
			args.put("uv", ModelConstants.UV);
			args.put("uid", uid);
			args.put("id", id);
		} catch (Exception e) {}
		Object obj = Request.postRequestCrypt("/usr/add-device", args);
		if (obj != null) {
			JSONObject response = (JSONObject)obj;
			if ((response != null) && response.optString("res").equals("ok"))
				return true;
		}
		return false;
	}
	
	
	//ONLY FOR ANDROID DEVICES!
	//Argument "gcmRegId" can be NULL if device has not registered
	//GCM services.
	public static boolean addUserDevice(String user, String passwd, String deviceId, String gcmRegId) {
		// The account is named by "user" and "passwd". The device object is built the same way as
		// in the other add-device methods.
		JSONObject args = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("dtype", "adr");
			id.put("did", deviceId);
			if ((gcmRegId != null) && (gcmRegId.length() > 0)) {
				JSONObject extra = new JSONObject();
				extra.put("gcm-reg-id", gcmRegId);
				id.put("extra", extra);
			}
			args.put("uv", ModelConstants.UV);
			args.put("user", user);
			args.put("passwd", passwd);
			args.put("id", id);
		} catch (Exception e) {}
		Object obj = Request.postRequestCrypt("/usr/add-device", args);
		if (obj != null) {
			JSONObject response = (JSONObject)obj;
			if ((response != null) && response.optString("res").equals("ok"))
				return true;
		}
		return false;
	}
	//ONLY FOR ANDROID DEVICES!
	//extra = JSONObject with other device information. No "adr"
	//identifiers, those are provided inside the method as arguments.
	public static boolean addUserDevice(String user, String passwd, String deviceId, JSONObject extra) {
		// extra goes into the device object unchanged, so a "gcm-reg-id" is registered only if it
		// is already inside it.
		JSONObject args = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("dtype", "adr");
			id.put("did", deviceId);
			if (extra != null)
				id.put("extra", extra);
			args.put("uv", ModelConstants.UV);
			args.put("user", user);
			args.put("passwd", passwd);
			args.put("id", id);
		} catch (Exception e) {}
		Object obj = Request.postRequestCrypt("/usr/add-device", args);
		if (obj != null) {
			JSONObject response = (JSONObject)obj;
			if ((response != null) && response.optString("res").equals("ok"))
				return true;
		}
		return false;
	}
	
	
	//Identified by device id
	public static boolean delUserDeviceByDID(String did, String deviceId) {
		// The device to remove is named by dtype "adr" and deviceId, matching what the add-device
		// methods sent. No extra is included.
		JSONObject args = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("dtype", "adr");
			id.put("did", deviceId);
			args.put("uv", ModelConstants.UV);
			args.put("did", did);
			args.put("id", id);
		} catch (Exception e) {}
		Object obj = Request.postRequestCrypt("/usr/remove-device", args);
		if (obj != null) {
			JSONObject response = (JSONObject)obj;
			if ((response != null) && response.optString("res").equals("ok"))
				return true;
		}
		return false;
	}	
	
	
	//Identified by uid
	public static boolean delUserDeviceByUID(String uid, String deviceId) {
		// Same removal as delUserDeviceByDID, with the account named by a top-level "uid".
		JSONObject args = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("dtype", "adr");
			id.put("did", deviceId);
			args.put("uv", ModelConstants.UV);
			args.put("uid", uid);
			args.put("id", id);
		} catch (Exception e) {}
		Object obj = Request.postRequestCrypt("/usr/remove-device", args);
		if (obj != null) {
			JSONObject response = (JSONObject)obj;
			if ((response != null) && response.optString("res").equals("ok"))
				return true;
		}
		return false;
	}	
	
	
	//ONLY FOR ANDROID DEVICES!
	//Identified by user and password
	public static boolean delUserDevice(String user, String passwd, String deviceId) {
		// Same removal, with the account named by "user" and "passwd".
		JSONObject args = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("dtype", "adr");
			id.put("did", deviceId);
			args.put("uv", ModelConstants.UV);
			args.put("user", user);
			args.put("passwd", passwd);
			args.put("id", id);
		} catch (Exception e) {}
		Object obj = Request.postRequestCrypt("/usr/remove-device", args);
		if (obj != null) {
			JSONObject response = (JSONObject)obj;
			if ((response != null) && response.optString("res").equals("ok"))
				return true;
		}
		return false;
	}
	
	
	//modify user
	//Update the gcm registration id of the device "ident". The "extra"
	//argument contains updated information for the user.
	public static boolean modifyUser(String ident, String gcmRegId, JSONObject extra) {
		// The device ident sits under "id". A non-empty gcmRegId becomes that device's "extra",
		// while the extra argument goes at the top level, so the two "extra" fields stay separate.
		JSONObject args = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("did", ident);
			if ((gcmRegId != null) && (gcmRegId.length() > 0)) {
				JSONObject rid = new JSONObject();
				rid.put("gcm-reg-id", gcmRegId);
				id.put("extra", rid);
			}
			args.put("uv", ModelConstants.UV);
			args.put("id", id);
			if (extra != null)
				args.put("extra", extra);
		} catch (Exception e) {}
		Object obj = Request.postRequestCrypt("/usr/modify", args);
		if (obj != null) {
			JSONObject response = (JSONObject)obj;
			if ((response != null) && response.optString("res").equals("ok"))
				return true;
		}
		return false;
	}
	//The "idExtra" argument is set as the extra data of the device "ident"
	//and the "extra" argument contains updated information for the user.
	public static boolean modifyUser(String ident, JSONObject idExtra, JSONObject extra) {
		// idExtra replaces the gcm-only object built by the other overload and is attached whole.
		// A null idExtra leaves the device without "extra".
		JSONObject args = new JSONObject();
		try {
			JSONObject adr = new JSONObject();
			adr.put("did", ident);
			if (idExtra != null)
				adr.put("extra", idExtra);
			args.put("uv", ModelConstants.UV);
			args.put("id", adr);
			if (extra != null)
				args.put("extra", extra);
		} catch (Exception e) {}
		Object obj = Request.postRequestCrypt("/usr/modify", args);
		if (obj != null) {
			JSONObject response = (JSONObject)obj;
			if ((response != null) && response.optString("res").equals("ok"))
				return true;
		}
		return false;
	}


	//Subscribe
	public static boolean subscribe(String did, String topics) {
		// topics is sent unparsed as one "topic-mask" string. subscribe and unsubscribe build
		// identical args and differ only in path.
		JSONObject args = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("did", did);
			args.put("uv", ModelConstants.UV);
			args.put("id", id);
			args.put("topic-mask", topics);
		} catch (Exception e) {}
		Object obj = Request.postRequestCrypt("/usr/subscribe", args);
		if (obj != null) {
			JSONObject response = (JSONObject)obj;
			if ((response != null) && response.optString("res").equals("ok"))
				return true;
		}
		return false;
	}
	
	
	//Un-subscribe
	public static boolean unsubscribe(String did, String topics) {
		JSONObject args = new JSONObject();
		try {
			JSONObject id = new JSONObject();
			id.put("did", did);
			args.put("uv", ModelConstants.UV);
			args.put("id", id);
			args.put("topic-mask", topics);
		} catch (Exception e) {}
		Object obj = Request.postRequestCrypt("/usr/unsubscribe", args);
		if (obj != null) {
			JSONObject response = (JSONObject)obj;
			if ((response != null) && response.optString("res").equals("ok"))
				return true;
		}
		return false;
	}
	
	
	//Queries the user info with an "empty" device id
	public static JSONObject getUVInfo() {
		// Sends the literal "empty" as the device id and reads "/usr?i=1" through
		// postRequestCrypt, not the user-crypt variant used by getUser. Returns null on any
		// failure.
		JSONObject result = null;
		try {
			JSONObject args = new JSONObject();
			args.put("uv", ModelConstants.UV);
			JSONObject id = new JSONObject();
			id.put("did", "empty");
			args.put("id", id);
			result = (JSONObject) Request.postRequestCrypt("/usr?i=1", args);
		} catch (Exception e) {}
		return result;
	}
	
	
	//Change the identifiers associated to "uid" account.
	//Response is "true" for "ok"
	public static boolean set_user_pass(String uid, String username, String password) {
		boolean result = false;
		try {
			JSONObject args = new JSONObject();
			args.put("uv", ModelConstants.UV);
			args.put("uid", uid);
			args.put("user", username);
			args.put("passwd", password);
			JSONObject response = (JSONObject) Request.postRequestCrypt("/usr/set-user", args);
			// has("res") guards the comparison. A null reply, a reply without "res", or a reply
			// that is not a JSONObject (caught ClassCastException) leaves false.
			if ((response != null) && response.has("res"))
				result = response.optString("res").equals("ok");
		} catch (Exception e) {}
		return result;
	}
	
	
	//Upload a file to an MDBFS server
	//Returns the public url of the file, or null on failure.
	public static String uploadFileToMDBFS(File localFile, String filePath, String mimeType) {
		// The returned URL is this base plus filePath, the same address the file is posted to. A
		// leading slash in filePath would therefore yield a double slash.
		final String MDBFS_SERVER = "http://files.example:8080/mdbfs/" + ModelConstants.UV + "/pub/";
		String result = null;
		HttpClient client = null;
		try {
			final String user = "USERNAME";
			final String passwd = "PASSWORD";
			// The name and password are joined as "user:passwd" and encoded by Base64Coder for the
			// HTTP Basic Authorization header.
			final String auth = user + ":" + passwd;
			
			HttpPost request = new HttpPost(MDBFS_SERVER + filePath);
			request.setHeader("Authorization", "Basic " + Base64Coder.encodeString(auth));
			// FileEntity sends the file's bytes as the request body, with mimeType as its content
			// type.
			request.setEntity( new FileEntity(localFile, mimeType) );
			
			// A fresh client is made for each call, and the finally block shuts down its
			// connection manager, so no connection outlives the call.
			client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			if (response != null) {
				// The reply body is closed unread to release the connection. Only status 200
				// counts as success; any other status returns null.
				response.getEntity().getContent().close();
				if (response.getStatusLine().getStatusCode() == 200)
					result = MDBFS_SERVER + filePath;
			}
		} catch (Exception e) {
			// Failures, including a reply with no entity, are printed and swallowed, and result
			// stays null.
			e.printStackTrace();
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
		return result;
	}

}
