/*
 * Contact record with company name, optional picture, phone, type, id and flag; the setters store
 * values as given and toJSON serializes them. Defaults are empty strings, a null image and the
 * type "Movil". The flag has a setter and getter but is not part of the JSON output.
 */
package com.orange.blablablapp.es.model;

import android.graphics.Bitmap;
import android.util.Base64;

import es.zalridex.modumapi.models.json.JSONizable;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact implements JSONizable {

    private String CompanyName = "";
    private Bitmap Image = null;
    private String Phone = "";
    private String Type = "Movil";
    private String ContactID = "";
    private String flag = "";

    /**
     * Setters
     * */
    public void setCompanyName(String pCompanyName) {

        this.CompanyName = pCompanyName;
    }

    public void setImage(Bitmap pImage) {

        this.Image = pImage;
    }

    public void setPhone(String pPhone) {

        this.Phone = pPhone;
    }

    public void setType(String pType) {

        this.Type = pType;
    }

    public void setContactID(String pContactID) {

        this.ContactID = pContactID;
    }

    public void setFlag(String pFlag) {
        this.flag = pFlag;
    }

    /**
     * Getters
     */
    public String getCompanyName() {

        return CompanyName;
    }

    public Bitmap getImage() {

        return Image;
    }

    public String getPhone() {

        return Phone;
    }

    public String getType() {

        return Type;
    }

    public String getContactID() {

        return ContactID;
    }

    public String getFlag() {

        return flag;
    }

    @Override
    public JSONObject jsonize() {
        return null;
    }

    @Override
    public JSONizable dejsonize(JSONObject jo) {
        return null;
    }


    /**
     * JSONize method,
     * return an equivalent JSONOBject from current contact.
     * @throws org.json.JSONException
     */
    public JSONObject toJSON() throws JSONException {

        // Keys are name, image, phone, type and contactid.
        JSONObject json = new JSONObject();

        json.put("name", this.CompanyName);
        // Without an image the value stays null, and org.json then removes the "image" key instead
        // of storing a null.
        String _picture = null;
        if (this.Image != null)
            _picture = this.BitMapToString(this.Image);
        json.put("image", _picture);
        json.put("phone", this.Phone);
        json.put("type", this.Type);
        json.put("contactid", this.ContactID);

        return json;
    }

    /*BitMap to String*/
    public String BitMapToString(Bitmap bitmap) {
        // Encodes as PNG, which is lossless so the quality value 100 has no effect, then as Base64
        // with DEFAULT flags, which wraps the output with newlines; toJSON calls this only for a
        // non-null image.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }


}
