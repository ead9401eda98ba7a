/*
 * Extends the library user entity with a type, a bnc name and an alias, and moves them in and out
 * of JSON. The constructor sets the country from the SIM. dejsonize reads bnc_name and mcc from a
 * "tags" array of k/v objects. jsonize adds an "extra" object and writes bnc-name and alias as
 * keys of the "tags" object.
 */
package com.orange.blablablapp.es.entity;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.orange.blablablapp.es.utils.Utils;

import es.zalridex.modumapi.models.entity.UserEntity;
import es.zalridex.modumapi.models.json.JSONizable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUserEntity extends UserEntity{
	
	private String type;
	private String bnc_name;
	private String alias;
	
	public MyUserEntity(Context context) {
		super(context);
		this.bnc_name = "";
		this.alias = "";
		
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The ISO code from the SIM is upper-cased, so "es" is stored as "ES".
        country = manager.getSimCountryIso().toUpperCase();
	}

	
	@Override
	public JSONizable dejsonize(JSONObject content) {
		this.fromJSON(content, false);
		JSONArray tags = content.optJSONArray("tags");
		if(tags != null){
			for(int i=0; i<tags.length(); i++){
				try {
					JSONObject tag = tags.getJSONObject(i);
					// Each tag is an object with key "k" and value "v"; tags with other keys are
					// skipped, and a malformed entry is logged without stopping the loop.
					if(tag.optString("k").equals("bnc-name"))
						bnc_name = tag.optString("v");
					if(tag.optString("k").equals("mcc")){
						// optInt gives 0 when "v" is missing or not numeric, so a zero or negative
						// value falls back to Utils.getMCC(context).
						int mcc = tag.optInt("v");
						if(mcc > 0)
							this.mcc = mcc;
						else
							this.mcc = Utils.getMCC(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The parsed values are stored in this object itself; the return value is always null.
		return null;
	}
	@Override
	public JSONObject jsonize() throws JSONException{
		JSONObject result = this.toJSON();
		
		JSONObject extra = new JSONObject();
		extra.put("type", type);
		extra.put("credit",0);
		
		result.put("extra", extra);
		
        // Here tags are a JSON object keyed by name; a null or empty bnc_name or alias is left out
        // rather than written as an empty value.
        JSONObject tags = result.optJSONObject("tags");		
		if(tags != null){
			if(this.bnc_name != null && !this.bnc_name.equals(""))
				tags.put("bnc-name", this.bnc_name);
			if(this.alias != null && !this.alias.equals(""))
				tags.put("a", this.alias);

			result.remove("tags");
			result.put("tags", tags);
		}
		
		return result;
	}
	
	public void setType(String type) {	
		this.type = type;
	}
	
	public String getType(){
		return this.type;
	}
	
	public void setBncName(String name) {	
		this.bnc_name = name;
	}
	
	public void setAlias(String alias) {	
		this.alias = alias;
	}	
}
