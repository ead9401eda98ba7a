/*
 * Contract for objects that convert to and from JSON objects.
 */
package es.zalridex.modumapi.models.json;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONizable {

  JSONizable dejsonize(JSONObject obj);
  JSONObject jsonize() throws JSONException;
  
}
