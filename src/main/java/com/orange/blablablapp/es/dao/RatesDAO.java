/*
 * Fetches the rates for one dialling prefix and turns each object under country_rates into a
 * TimedRate, plus an optional voucher into an UnlimitedVoucher or LimitedVoucher. The stored
 * currency picks the voucher price text, and the sent language picks its labels. A blank uid gives
 * an empty list. An exception stops parsing but still returns, sorted, whatever was added before
 * it.
 */
package com.orange.blablablapp.es.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.model.LimitedVoucher;
import com.orange.blablablapp.es.model.Rate;
import com.orange.blablablapp.es.model.TimedRate;
import com.orange.blablablapp.es.model.UnlimitedVoucher;
import com.orange.blablablapp.es.model.Voucher;
import com.orange.blablablapp.es.utils.DataStore;

import es.zalridex.modumapi.models.http.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatesDAO {

    /****************************************************************************
     * OBTENER INFORMACION DE TARIFAS DE UN PREFIJO CONCRETO                    *
     ****************************************************************************/
    public static List<Rate> get_rate_info_by_prefix(Context context,String uid, String prefix, String displayMsisdn)
    {

        // Created before the uid check so every path returns a list, never null.
        List<Rate> ratesArray = new ArrayList<>();
        if (uid == null || uid.equalsIgnoreCase(""))
            return ratesArray;

        try
        {

            SharedPreferences sharedPreferences = context.getSharedPreferences("com.orange.blablablapp.es" ,Context.MODE_PRIVATE);
            // Defaults to "EUR"; only an exact "USD" changes which voucher price field is read.
            String currency_send = sharedPreferences.getString("com.orange.blablablapp.es.currency","EUR");

            // Creacion de los parametros HTTP.
            JSONObject httpParams = new JSONObject();
            httpParams.put("uid", uid);
            httpParams.put("prefix", prefix);
            httpParams.put("cname", displayMsisdn);
            httpParams.put("v", 2);


            // French users are sent "es", and the voucher label lookup below reads this mapped
            // value back.
            if(DataStore.mIdioma.equalsIgnoreCase("fr")){
                httpParams.put("lang","es");
            }else{
                httpParams.put("lang", DataStore.mIdioma);
            }



            // Realizacion de la peticion HTTP.
            Object respuesta = Request.postRequest("/lua/voip_blabla/user/country_rates", httpParams);

            if(respuesta != null)
            {
                JSONObject respuestaJSON = (JSONObject) respuesta;
                // optString gives "" for a missing "res", so the check below just fails instead of
                // throwing.
                String res = respuestaJSON.optString("res");
                //get the result(ok/ko)
                JSONObject country_rates = respuestaJSON.optJSONObject("country_rates");
                // Only the timed rates depend on this result; the voucher below is read whatever
                // "res" says.
                if(res.equalsIgnoreCase("ok"))
                {
                    if(country_rates != null)
                    {
                        Iterator<String> keys = country_rates.keys();
                        while(keys.hasNext())
                        {
                            String key = keys.next();
                            // Values that are not objects are skipped without error.
                            if(country_rates.get(key) instanceof JSONObject)
                            {
                                JSONObject elementJson = (JSONObject) country_rates.get(key);

                                String pais_web = elementJson.optString("country_op");
                                String billing_block = elementJson.optString("billingblock");
                                String mobil_fijo = elementJson.optString("fixmob");
                                // A missing numeric field gives "", which makes parseDouble throw;
                                // that ends the whole loop and skips the voucher, keeping only the
                                // rates added so far.
                                double rate_i = Double.parseDouble(elementJson.optString("rate_i"));
                                String tipo_factu = elementJson.optString("form");
                                double rate = Double.parseDouble(elementJson.optString("rate"));
                                double set_up_fee = Double.parseDouble(elementJson.optString("set_up_fee"));
                                String set_up_fee_u = elementJson.optString("set_up_fee_u");
                                String initblock = elementJson.optString("initblock");
                                String rate_u = elementJson.optString("rate_u");
                                // dst defaults to an empty string when absent.
                                String dst = elementJson.optString("dst","");

                                // The element's full JSON text is passed as the last argument
                                // along with the parsed fields.
                                TimedRate timedRate = new TimedRate(pais_web, billing_block, mobil_fijo, rate_i,
                                        tipo_factu, rate, set_up_fee, set_up_fee_u, prefix, initblock,
                                        rate_u, dst, elementJson.toString());



                                ratesArray.add(timedRate);
                            }
                        }
                    }
                }

                JSONObject voucher = respuestaJSON.optJSONObject("voucher");
                if(voucher != null)
                {
                    //get the parameters
                    String mobil_fijo = voucher.optString("fixmob");
                    String rate_u = voucher.optString("rate_u");
                    // optDouble yields NaN when "rate" is missing.
                    double rate_voucher= voucher.optDouble("rate");

                    JSONObject price_text = voucher.optJSONObject("price_text");
                    String dolarprice = "";

                    if(price_text != null)
                    {
                        if(currency_send.equals("USD"))
                            dolarprice = price_text.optString("pvp_usd");
                        else
                            dolarprice = price_text.optString("pvp");
                    }


                    // All three labels stay null unless a langs entry matches the language
                    // sent ("es" for French users), ignoring case. The first match wins.
                    String[] arrayVar = new String[3];

                    JSONArray langs = voucher.optJSONArray("langs");
                    // Reads back the language actually sent, so a device set to "fr" matches the
                    // "es" entry.
                    String language = httpParams.optString("lang");

                    if(langs != null)
                    {

                        for(int i=0;i<langs.length();i++) {

                            JSONObject lang_elem = langs.optJSONObject(i);
                            if (language.equalsIgnoreCase(lang_elem.optString("lang",""))) {
                                arrayVar[0] =  lang_elem.optString("label1");
                                arrayVar[1] =  lang_elem.optString("label2");
                                arrayVar[2] =  lang_elem.optString("label3");
                                break;
                            }
                        }

                    }

                    Voucher paymentVoucher;
                    // Only fixmob "unlimited_voucher", in any case, builds an UnlimitedVoucher
                    // from "days"; any other value, e.g. "mobile", builds a LimitedVoucher from
                    // "minutes".
                    if(mobil_fijo.equalsIgnoreCase("unlimited_voucher"))
                    {
                        String days_left = voucher.optString("days");
                        paymentVoucher = new UnlimitedVoucher(dolarprice,mobil_fijo,rate_u,rate_voucher,days_left,arrayVar);

                    }
                    else
                    {
                        String minutes_left = voucher.optString("minutes");
                        paymentVoucher = new LimitedVoucher(dolarprice,mobil_fijo,rate_u,rate_voucher,minutes_left,arrayVar);

                    }


                    ratesArray.add(paymentVoucher);
                }

            }

        }

        catch(Exception e)
        {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_RatesDAO_"+e.getLocalizedMessage()));
        }

        // Sorts TimedRate and Voucher entries together by Rate's natural ordering, also when an
        // exception cut parsing short.
        if(ratesArray.size() > 1) {
            Collections.sort(ratesArray);
        }


        return ratesArray;
    }
}
