/*
 * Binds each call record of the recent-calls list to a row, showing the contact or company name,
 * the number, a friendly date, the cost with a currency symbol, the call length and a destination
 * flag. getView inflates a row once, caches its child views in a ViewHolder stored as the row's
 * tag, and then fills them from registerCalls at the given position. The name lookup goes through
 * the RecientesActivity. It first tries the stored destination and, when that gives no distinct
 * name, tries again with the national part of the number as parsed for Spain. Errors while binding
 * are reported to Crashlytics instead of being thrown, so the row view is still returned.
 */
package com.orange.blablablapp.es.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.orange.blablablapp.es.BlablabAPP;
import com.orange.blablablapp.es.R;
import com.orange.blablablapp.es.RecientesActivity;
import com.orange.blablablapp.es.model.Contact;
import com.orange.blablablapp.es.model.RegisterCall;
import com.orange.blablablapp.es.utils.DateTimeUtils;
import com.orange.blablablapp.es.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

/**
 * CallHistoryAdapter extends the ArrayAdapter for populating the list with call history
 *
 */
public class CallHistoryAdapter extends ArrayAdapter<RegisterCall> {

    /**
     * Caches the row's child views so a recycled row skips the findViewById calls; one instance is
     * made per inflated row and reached again through the row's tag.
     */
    private class ViewHolder {
        ImageView ivType;
        ImageView flagicon;
        TextView tvNumber, tvDate, tvRemote, tvCountry;
        TextView textView_cost_label;
        TextView textView_length_label;
        TextView textView_cost;
        TextView textView_length;
    }

    ListView list;
    Context context;
    RecientesActivity activity;
    CallHistoryAdapter adapter;
    List<RegisterCall> registerCalls;
    LayoutInflater inflater;
    Typeface palanq_regular;
    /**
     * Overwritten on each getView call, so it only refers to the row being bound.
     */
    RegisterCall registerCall;

    /**
     * Constructor
     * @param context: the activity context
     * @param registerCalls: the list of register calls
     * @param activity: the recientes activity 
     * @param list: the listview showing the call history
     */
    public CallHistoryAdapter(Context context, List<RegisterCall> registerCalls, RecientesActivity activity, ListView list) {
        super(context, R.layout.screen_tab_history_item_av, registerCalls);
        this.adapter = CallHistoryAdapter.this;
        this.context=context;
        this.activity = activity;
        this.registerCalls = registerCalls;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        // The activity's application must be a BlablabAPP or this cast throws; the font is fetched
        // once and applied to every text view of each inflated row.
        this.palanq_regular = ((BlablabAPP)activity.getApplication()).getPalanquinRegular();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup root) {
        ViewHolder viewHolder;
        if (contentView == null){
            // Fonts and view lookups happen only on first inflation, since recycled rows keep
            // them; a null root means the row root's own layout parameters are not applied.
            contentView = this.inflater.inflate(R.layout.screen_tab_history_item_av, null);
            viewHolder = new ViewHolder();

            viewHolder.textView_length_label = (TextView)contentView.findViewById(R.id.textView_length_label);
            viewHolder.textView_length_label.setTypeface(this.palanq_regular);
            viewHolder.textView_length_label.setIncludeFontPadding(false);


            viewHolder.textView_cost_label = (TextView)contentView.findViewById(R.id.textView_cost_label);
            viewHolder.textView_cost_label.setTypeface(this.palanq_regular);
            viewHolder.textView_cost_label.setIncludeFontPadding(false);

            viewHolder.flagicon = (ImageView)contentView.findViewById(R.id.flagicon);

            viewHolder.ivType = (ImageView)contentView.findViewById(R.id.screen_tab_history_item_av_imageView_type);

            viewHolder.tvRemote = (TextView)contentView.findViewById(R.id.screen_tab_history_item_av_textView_remote);
            viewHolder.tvRemote.setTypeface(this.palanq_regular);
            viewHolder.tvRemote.setIncludeFontPadding(false);

            viewHolder.tvNumber = (TextView)contentView.findViewById(R.id.screen_tab_history_item_av_textView_number);
            viewHolder.tvNumber.setTypeface(this.palanq_regular);
            viewHolder.tvNumber.setIncludeFontPadding(false);

            viewHolder.tvDate = (TextView)contentView.findViewById(R.id.screen_tab_history_item_av_textView_date);
            viewHolder.tvDate.setTypeface(this.palanq_regular);
            viewHolder.tvDate.setIncludeFontPadding(false);

            viewHolder.tvCountry = (TextView)contentView.findViewById(R.id.screen_tab_history_item_av_textView_country);
            viewHolder.tvCountry.setTypeface(this.palanq_regular);
            viewHolder.tvCountry.setIncludeFontPadding(false);

            viewHolder.textView_length = (TextView)contentView.findViewById(R.id.textView_length);
            viewHolder.textView_length.setTypeface(this.palanq_regular);
            viewHolder.textView_length.setIncludeFontPadding(false);

            viewHolder.textView_cost = (TextView)contentView.findViewById(R.id.textView_cost);
            viewHolder.textView_cost.setTypeface(this.palanq_regular);
            viewHolder.textView_cost.setIncludeFontPadding(false);

            contentView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)contentView.getTag();
        }

        // Set values for items
        registerCall = registerCalls.get(position);

        String number = registerCall.getDestination();
        String companyName = null;
        try {
            // Should getNameFromNumber return null, the next line throws; the catch reports it and
            // companyName stays null, so the row falls back to showing the number.
            Contact contact = activity.getNameFromNumber(registerCall.getDestination());
            companyName = contact.getCompanyName();
            // A name equal to the number counts as no name. The destination is then parsed with
            // Spain as the default region, and only a number that libphonenumber accepts as valid
            // is looked up again.
            if(null == companyName || companyName.equals(number)) {
                // Check if value destination contains +34
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber numberObj = phoneUtil.parse(number, "ES");
                if (phoneUtil.isValidNumber(numberObj)) {
                    // The national number is a long, so the retry key holds only the digits after
                    // the country code, with no plus sign.
                    String nationalNumber = Long.toString(numberObj.getNationalNumber());
                    contact = activity.getNameFromNumber(nationalNumber);
                    companyName = contact.getCompanyName();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Exception exception = new Exception("Error_GetContactName: " + ex.getLocalizedMessage());
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        try {
            if (registerCall != null){
                String date =  DateTimeUtils.getFriendlyDateString(activity, registerCall.getStarttime());
                viewHolder.tvDate.setText(date);
                // %.4f follows the default locale. With a comma separator, a bill of -1.23456
                // becomes "-1,2346". The minus sign is dropped, the split gives "1" and "2346",
                // and the row shows "1,234" plus the currency symbol. With a dot separator there
                // is no comma to split on, so all four decimals stay.
                String formattedSessionBill = String.format("%.4f", registerCall.getSessionbill());
                if (formattedSessionBill.contains("-")){
                    formattedSessionBill = formattedSessionBill.replace("-","");
                }
                String[] arrSessionBill= formattedSessionBill.split(",");
                if (arrSessionBill.length > 0){
                    formattedSessionBill = arrSessionBill[0];
                    if (arrSessionBill.length > 1)
                        formattedSessionBill = formattedSessionBill + "," + arrSessionBill[1].substring(0,3);
                }
                // The currency code is read from the app's private preferences; it is null when
                // never stored and is passed to Utils.getCurrencySymbol as is.
                SharedPreferences sp = context.getSharedPreferences("com.orange.blablablapp.es", 0);
                String currentCurrency = sp.getString("com.orange.blablablapp.es.currency", null);
                String currency = Utils.getCurrencySymbol(currentCurrency);
                viewHolder.textView_cost.setText(formattedSessionBill + currency);

                Integer minutes, hours, seconds;
                // Session time is in seconds: exactly 3600 shows as 1h 0m. 0s., exactly 60 as
                // 0h 1m. 0s. and 3725 as 1h 2m. 5s.
                Integer totalSessionTime = registerCall.getSessiontime();
                minutes = hours = 0;
                if (totalSessionTime >= 3600){
                    //calcular las horas
                    hours = totalSessionTime / 3600;
                    totalSessionTime = totalSessionTime % 3600;
                }
                if (totalSessionTime >= 60){
                    minutes = totalSessionTime / 60;
                    totalSessionTime = totalSessionTime % 60;
                }
                seconds = totalSessionTime;
                viewHolder.textView_length.setText(hours + "h " + minutes + "m. " + seconds + "s.");

                if(null != companyName)
                    viewHolder.tvRemote.setText(companyName);

                if(null == companyName || companyName.equals(number))
                {
                    viewHolder.tvRemote.setText("+" + number);
                    viewHolder.tvNumber.setText("+" + number);
                }
                else
                {
                    viewHolder.tvNumber.setText("+" + number);
                }
                // This replaces what either branch just set, so the number label ends up with the
                // destination exactly as stored, without an added plus.
                viewHolder.tvNumber.setText(registerCall.getDestination());

                String destinationCountry = registerCall.getCountry();
                String destinationCode = registerCall.getCountryEn();
                viewHolder.tvCountry.setText(destinationCountry);
                try {
                    // The asset name is the English country value plus .png, with runs of
                    // whitespace turned into hyphens; for example, "United Kingdom" opens
                    // flags/United-Kingdom.png.
                    String flagImageName = (destinationCode + ".png").replaceAll("\\s+", "-").replaceAll(" ", "-");
                    try (InputStream ims = context.getAssets().open("flags/" + flagImageName)) {
                        Drawable d = Drawable.createFromStream(ims, null);
                        viewHolder.flagicon.setImageDrawable(d);
                    }
                    // Visibility is restored on success because a recycled row may have been
                    // hidden by the failure branch below.
                    viewHolder.flagicon.setVisibility(View.VISIBLE);
                } catch (IOException ioe) {
                    Log.v("CallHistoryAdapter", "CallHistoryAdapter: not set flag with country " +  destinationCountry + " with exception " + ioe.toString());
                    ioe.printStackTrace();
                    // INVISIBLE rather than GONE keeps the flag's space, so rows without a flag
                    // stay aligned with the others.
                    viewHolder.flagicon.setImageResource(R.drawable.flag_unknown);
                    viewHolder.flagicon.setVisibility(View.INVISIBLE);
                }

            }
        }catch(Exception ex){
            // Only the message is kept, wrapped in a new exception, so Crashlytics records this
            // stack rather than the original one.
            Exception exception = new Exception("Error_CallHistoryAdapter: " + ex.getLocalizedMessage());
            FirebaseCrashlytics.getInstance().recordException(exception);
        }



        return contentView;
    }

    @Override
    public void addAll(Collection<? extends RegisterCall> collection) {
        // Each element goes through add, so under ArrayAdapter's default notify-on-change every
        // element fires its own change notification.
        for (RegisterCall town : collection) {
            add(town);
        }
    }

    @Override
    public void add(RegisterCall towns) {
        super.add(towns);
    }

}
