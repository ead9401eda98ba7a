/*
 * Binds each NumType in the list to a row_phone row showing number, type, country and the current
 * time in that country. When the item has a rate, the row also shows how much talk time the credit
 * buys, the rate with its unit, and the set-up fee in the currency saved in preferences. Rows are
 * recycled through a viewHolder stored as the view tag. Taps on the phone icon or number layout
 * call DetailsActivity.onItemClick with the row position. Taps on the share icon or flag open an
 * SMS composer on a background thread, filled with an invite text and a share URL. Both listener
 * types cast the context to DetailsActivity.
 */
package com.orange.blablablapp.es.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.DetailsActivity;
import com.orange.blablablapp.es.R;
import com.orange.blablablapp.es.model.NumType;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.Utils;

import es.zalridex.modumapi.models.http.Request;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class ListViewPhoneDetailsAdapter extends BaseAdapter {

    AppCompatActivity context;
    Typeface palanq_regular;
    Typeface palanq_semibold;
    /**
     * Shared with the caller's list; the binding below rewrites rate_u in these items.
     */
    private ArrayList<NumType> phoneType;

    public ListViewPhoneDetailsAdapter(AppCompatActivity context, ArrayList<NumType> phoneType, Typeface palanq_regular, Typeface palanq_semibold) {

        this.context = context;
        this.phoneType = phoneType;
        this.palanq_regular = palanq_regular;
        this.palanq_semibold = palanq_semibold;
    }

    @Override
    public int getCount() {
        return phoneType.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are addressed by position through the click listeners, so no item or id is
        // returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        viewHolder holder;

        if (convertView == null) {

            // Inflating with a null parent means the layout params in row_phone's root are not
            // applied.
            row = context.getLayoutInflater().inflate(R.layout.row_phone, null);

            holder = new viewHolder();
            holder.country = (TextView) row.findViewById(R.id.textView_country);
            holder.phone = (TextView) row.findViewById(R.id.movilnumber);
            holder.type = (TextView) row.findViewById(R.id.typemovil);
            holder.flag = (ImageView) row.findViewById(R.id.flagicon);
            holder.tarifa = (TextView) row.findViewById(R.id.balanceTV);
            holder.time = (TextView) row.findViewById(R.id.textView_time);
            row.setTag(holder);
        } else {

            holder = (viewHolder) row.getTag();

        }


        holder.phone.setText(phoneType.get(position).mNumero);
        holder.phone.setTypeface(this.palanq_regular);
        holder.phone.setIncludeFontPadding(false);

        holder.type.setText(phoneType.get(position).type);
        holder.type.setTypeface(this.palanq_regular);
        holder.type.setIncludeFontPadding(false);

        // The raw rate is shown first, so it stays visible if the balance text below fails to
        // build.
        holder.tarifa.setText(phoneType.get(position).rate);
        holder.tarifa.setTypeface(this.palanq_regular);
        holder.tarifa.setIncludeFontPadding(false);


        holder.country.setText(phoneType.get(position).getCountryByLang());
        holder.country.setTypeface(this.palanq_regular);
        holder.country.setIncludeFontPadding(false);


        // time

        String countryname, timezone, formatTime;
        // The English country name is what selects the time zone, not the language-specific name
        // shown above.
        countryname = phoneType.get(position).en;
        timezone = Utils.getTimeZoneByCountryName(countryname);
        formatTime = Utils.getFormatTimeByCountry(timezone);

        Log.v("Phonetype", "Phone " + countryname + " timezone: " + timezone + " time: " + formatTime);

        holder.time.setTypeface(this.palanq_semibold);
        holder.time.setIncludeFontPadding(false);
        holder.time.setText(formatTime);

        try {
            // Any parse failure in this block, such as a null or non-numeric credit, fee or rate,
            // jumps to the catch below. The row keeps the raw rate text, and balanceLYT stays
            // visible.
            if (phoneType.get(position).rate != null && !phoneType.get(position).rate.isEmpty()) {
                row.findViewById(R.id.balanceLYT).setVisibility(View.VISIBLE);

                String str_balance = phoneType.get(position).credit;
                String str_rate = phoneType.get(position).rate;
                String str_set_up_fee = phoneType.get(position).set_up_fee;
                String str_initblock = phoneType.get(position).initblock;
                String str_billingblock = phoneType.get(position).billingblock;
                // Calculate seconds of conversation

                // First, subtract user fixed initial fee from user credit (balance)
                Double calltime = 0.0;
                Double realrate = 0.0;
                Double fixfee = 0.0;
                fixfee = Double.parseDouble(str_set_up_fee);
                realrate = Double.parseDouble(str_rate);
                calltime = Double.parseDouble(str_balance);
                // The fee is taken off only when the credit exceeds it. The rest is divided by the
                // per-minute rate to give minutes. Example: credit 10, fee 1, rate 0.5 gives (10 -
                // 1) / 0.5 = 18 minutes. Credit that does not cover the fee gives no talk time.
                if (calltime > fixfee) { // We has enought credit to discount fixfee from calltime
                    calltime = (calltime - fixfee);
                    calltime = (calltime / realrate);
                } else {
                    calltime = 0.0;
                }
                // Minutes become seconds. Example: credit 2, fee 0.5, rate 0.4 gives (2 - 0.5) /
                // 0.4 = 3.75 minutes, which is 225 seconds. That splits into 0 hours, remainder
                // 225, 3 minutes and 45 seconds.
                calltime = calltime * 60;

                // We need a method to translate seconds to Hour:minutes:seconds
                // this calculates the hours
                long hours = (long) (calltime / 3600);
                // this calculates the minutes
                long remainder = (long) (calltime % 3600);
                long minutes = remainder / 60;
                // this calculates the seconds
                long seconds = remainder % 60;

                // Default text, kept unless one of the blocks below is 60.
                String realAvailableTime = String.format("%02d h. %02d m. %02d s. ", hours, minutes, seconds);

                // With whole-minute (60) billing, the seconds are not meaningful. If the initial
                // block is 60, less than one whole minute of talk time shows as all zeros.
                // Otherwise the seconds are just dropped.
                if (str_initblock.equals("60") || str_billingblock.equals("60")) {

                    // With the 225-second example, an initial block of "60" keeps "00 h. 03 m. 45
                    // s. ". With only the billing block at 60, the text becomes "00 h. 03 m. 00 s.
                    // ". A 45-second total with an initial block of "60" shows all zeros.
                    if (str_initblock.startsWith("60")) {
                        if (calltime >= 60) {
                            realAvailableTime = String.format("%02d h. %02d m. %02d s. ", hours, minutes, seconds);
                        } else {
                            realAvailableTime = String.format("%02d h. %02d m. %02d s. ", 0, 0, 0);
                        }
                    } else {
                        realAvailableTime = String.format("%02d h. %02d m. %02d s. ", hours, minutes, 0L);
                    }

                }

                // A rate below 0.0001, including zero, replaces the talk time with the
                // free-minutes text. A zero rate would otherwise have made the division above
                // produce infinity.
                if (Float.parseFloat(phoneType.get(position).rate) < 0.0001) {
                    realAvailableTime = context.getString(R.string.FREE_MIN);
                }

                SharedPreferences settings = context.getSharedPreferences("com.orange.blablablapp.es",
                        Context.MODE_PRIVATE);

                // Defaults to "EUR" when no currency has been saved.
                String currency = settings.getString("com.orange.blablablapp.es.currency", "EUR");

                String currency_symbol;
                currency_symbol = Utils.getCurrencySymbol(currency);

                // This rewrites the unit in the shared model item, for example "EUR/min" to the
                // symbol plus "/min". On later binds the stored unit already holds the symbol, so
                // this test fails and the item is left alone.
                if (phoneType.get(position).rate_u.equalsIgnoreCase(currency + "/min")) {
                    phoneType.get(position).rate_u = Utils.getCurrencySymbol(currency) + "/min";
                }

                String celltxt = context.getString(R.string.cell);
                // Example: "00 h. 03 m. 45 s.  / 0.400  €/min / <cell> 0.50€". The rate shows
                // three decimals and the fee two, both in the default locale's format.
                holder.tarifa.setText(realAvailableTime + " / "
                        + String.format("%.3f", Float.parseFloat(phoneType.get(position).rate))
                        + "  " + phoneType.get(position).rate_u
                        + " / " + celltxt + " " + String.format("%.2f", Float.parseFloat(phoneType.get(position).set_up_fee))
                        + currency_symbol);


            } else {
                LinearLayout balanceLYT = (LinearLayout) row.findViewById(R.id.balanceLYT);
                // INVISIBLE rather than GONE, so rows without a rate keep the same height.
                balanceLYT.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            String imageurl = phoneType.get(position).country + ".png";
            // Whitespace runs in the country name become hyphens. For example, "United Kingdom"
            // loads "flags/United-Kingdom.png" from the assets.
            imageurl = imageurl.replaceAll("\\s+", "-");
            imageurl = imageurl.replaceAll(" ", "-");

            String path = "flags/" + imageurl;
            Drawable flag;
            // Try-with-resources closes the asset stream once the drawable is decoded.
            try (InputStream flagStream = context.getAssets().open(path)) {
                flag = Drawable.createFromStream(flagStream, null);
            }
            holder.flag.setImageDrawable(flag);
            holder.flag.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing asset sets the unknown flag but hides the view, so the row shows no flag
            // at all.
            holder.flag.setImageResource(R.drawable.flag_unknown);
            holder.flag.setVisibility(View.INVISIBLE);
        }

        // Listeners are recreated on each bind, so a recycled row acts on its current position and
        // number and not the one it was first inflated for.
        try {


            ((ImageView) row.findViewById(R.id.imgphonemovil)).setOnClickListener(new OnItemClickListener(position));
            ((ImageView) row.findViewById(R.id.imgshare)).setOnClickListener(new OnItemSMSClickListener(phoneType.get(position).mNumero));

            // The flag, its container and the share icon all open the SMS composer for this row's
            // number.
            holder.flag.setOnClickListener(new ListViewPhoneDetailsAdapter.OnItemSMSClickListener(phoneType.get(position).mNumero));
            ((LinearLayout) row.findViewById(R.id.layoutMovil)).setOnClickListener(new OnItemClickListener(position));
            ((RelativeLayout) row.findViewById(R.id.flagiconlyt)).setOnClickListener(new OnItemSMSClickListener(phoneType.get(position).mNumero));
        } catch (Exception e) {
            e.printStackTrace();
            // Lookup or cast failures are reported to Crashlytics with a prefix that identifies
            // this adapter.
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_LVPDA_" + e.getLocalizedMessage()));
        }


        return row;
    }


    /**
     * Reports a row tap to the hosting DetailsActivity. The cast throws if the adapter was built
     * with a different activity.
     */
    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {

            ((DetailsActivity) context).onItemClick(mPosition);
        }
    }


    /**
     * Opens an SMS composer for one phone number with the invite text and share URL as the body.
     */
    private class OnItemSMSClickListener implements View.OnClickListener {
        private String mPhone;

        OnItemSMSClickListener(String phone) {
            mPhone = phone;
        }

        @Override
        public void onClick(View arg0) {

            // The backend request runs on its own thread, since Android forbids network calls on
            // the main thread.
            Thread sendsms = new Thread() {
                public void run() {

                    try {
                        DetailsActivity detailscontext = ((DetailsActivity) context);
                        SharedPreferences settings = detailscontext.getSharedPreferences("com.orange.blablablapp.es",
                                Context.MODE_PRIVATE);

                        // The user name may be null here and is still sent as-is.
                        String username = settings.getString("com.orange.blablablapp.es.username", null);

                        if (DataStore.DBG) Log.d(DataStore.DBG_TAG, "Url para el SMS: sms:" + mPhone);

                        Uri sendSMSTo = Uri.parse("sms:" + mPhone);

                        // Get message to send

                        // Try to get url 2 share from backend,
                        // otherwise fall back to the one stored in preferences.
                        // The text from mensajesmsMGM is always put before the url.

                        String urltoshare = "";
                        Object responseJsonGetUrl2Share = null;

                        if (DataStore.DBG)
                            Log.d(DataStore.DBG_TAG, "ListViewPhoneDetailsAdapter.OnItemSMSClickListener: Try to get URL to share from backend");
                        if (DataStore.DBG)
                            Log.d(DataStore.DBG_TAG, "ListViewPhoneDetailsAdapter.OnItemSMSClickListener: for user: " + username);

                        JSONObject postChanges = new JSONObject();

                        postChanges.put("user", username);

                        // The response is cast to a JSONObject. Its shortURL is used only when
                        // "res" equals "OK", ignoring case.
                        responseJsonGetUrl2Share = Request.postRequest("/lua/voip_blabla/params/get_url2share", postChanges, "utf-8");

                        if (responseJsonGetUrl2Share != null) {
                            JSONObject responseJSON = (JSONObject) responseJsonGetUrl2Share;

                            if (responseJSON.optString("res").equalsIgnoreCase("OK"))
                                urltoshare = responseJSON.optString("shortURL");
                        }

                        if (DataStore.DBG)
                            Log.d(DataStore.DBG_TAG, "ListViewPhoneDetailsAdapter.OnItemSMSClickListener: URL got from backend: " + urltoshare);

                        // Falls back to the short URL saved in preferences when the backend gave
                        // nothing usable.
                        if (responseJsonGetUrl2Share == null || urltoshare == null || urltoshare.isEmpty()) {
                            try {
                                // Get URL from preferences
                                urltoshare = settings.getString("com.orange.blablablapp.es.urlshort", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        String mensge2send = detailscontext.getString(R.string.mensajesmsMGM) + "  " + urltoshare;


                        // First try the com.android.mms compose activity explicitly
                        try {
                            Intent intentSMS = new Intent(Intent.ACTION_VIEW, sendSMSTo);
                            intentSMS.putExtra("sms_body", mensge2send);
                            // Explicitly targets the stock messaging app's compose screen. If that
                            // component is missing, startActivity throws, and the catch retries
                            // with an implicit intent.
                            intentSMS.setComponent(new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity"));
                            detailscontext.startActivity(intentSMS);
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                // Fall back to any app that handles the sms: uri
                                Intent intentSMS = new Intent(Intent.ACTION_VIEW, sendSMSTo);
                                intentSMS.putExtra("sms_body", mensge2send);
                                // Without a component, any app that handles the sms: URI can take
                                // the intent.
                                detailscontext.startActivity(intentSMS);

                            } catch (Exception e3) {
                                e3.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Send_LVPDA_" + e3.getLocalizedMessage()));
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        // Failures outside the two send attempts, such as a bad cast, JSON errors
                        // or a failed request, are reported here.
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Error_SendSMS_LVPDA_" + e.getLocalizedMessage()));

                    }
                }
            };
            sendsms.start();
        }

    }


    /**
     * Caches the row's child views once per inflated row so rebinding skips findViewById for them.
     */
    public class viewHolder {

        TextView phone;
        TextView type;
        TextView tarifa;
        TextView country;
        TextView time;

        ImageView flag;

    }


}
