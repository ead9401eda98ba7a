/*
 * Wraps a JSON object as an HTTP string entity: the object's text is encoded as UTF-8, and the
 * entity reports a JSON content type that declares that charset.
 */
package es.zalridex.modumapi.models.json;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class JSONEntity extends StringEntity {

  public JSONEntity(JSONObject jsonObject) throws UnsupportedEncodingException {
    super(jsonObject.toString(), "UTF-8");
  }
  
  @Override
  public Header getContentType() {
    return new BasicHeader("Content-Type", "application/json; charset=UTF-8");
  }
  
}
