/*
 * Shows one purchase row per billing SkuDetails entry, with the refill payout taken from the
 * matching entry of a products JSON array and the store price. Row count and order follow the
 * SkuDetails list, which setList swaps without notifying the view. Tapping a row calls buy, which
 * hands the SKU to PurchaseUtils.
 */
package com.orange.blablablapp.es.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.R;
import com.orange.blablablapp.es.utils.FacebookUtils;
import com.orange.blablablapp.es.utils.PurchaseUtils;

import java.util.List;

import org.json.JSONArray;

public class ProductsAdapter extends BaseAdapter {
    JSONArray products;
    List<SkuDetails> skuDetails;
    LayoutInflater inflater;
    Activity activity;
    PurchaseUtils purchase_utils;

    public ProductsAdapter (Activity act, List<SkuDetails> details, JSONArray json_arr, PurchaseUtils p_utils) {
        activity = act;
        skuDetails = details;
        products = json_arr;
        purchase_utils = p_utils;
        inflater = LayoutInflater.from(act);
    }

    public void setList(List<SkuDetails> details) {
        skuDetails = details;
    }

    @Override
    public int getCount() {
        return skuDetails.size();
    }

    @Override
    public Object getItem(int i) {
        return skuDetails.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup parent) {
        if(v == null) {
            // The parent is passed for layout params, but the view is not attached to it.
            v = inflater.inflate(R.layout.purchase_item, parent, false);
        }
        SkuDetails sku_details = skuDetails.get(i);

        // If nothing matches, refillamount is not set on this bind.
        String payout = payout(i);
        if (payout != null)
            ((TextView)v.findViewById(R.id.refillamount)).setText(payout);


        // The store's localized price string is inserted into the googleprice text resource.
        String googlePrice = String.format(activity.getString(R.string.googleprice), sku_details.getPrice());
        ((TextView)v.findViewById(R.id.googleprice)).setText(googlePrice);

        // The position is stored under the view's own id as the key and read back on click, so a
        // recycled row buys the item it currently shows.
        v.setTag(v.getId(), i);
        v.setOnClickListener(view -> buy((Integer) view.getTag(view.getId())));

        return v;
    }

    /**
     * The payout of the product at the position, or null. The JSON id is matched without regard
     * to case, and the first match wins.
     */
    public String payout(int pos) {
        String sku = skuDetails.get(pos).getSku();
        for(int aux = 0; aux < products.length(); aux++) {
            try {
                if (products.getJSONObject(aux).getString("id").equalsIgnoreCase(sku)) {
                    // Expects entries shaped like {"id": sku, "xd": {"cost": {"payout": ...}}}. An
                    // entry missing any part is logged and reported, and the loop moves on to the
                    // next one.
                    return products.getJSONObject(aux).optJSONObject("xd").getJSONObject("cost").getString("payout");
                }

            } catch(Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(new Exception("Error_GetProducts_PA_"+ e.getLocalizedMessage()));
            }
        }
        return null;
    }

    /** Starts the purchase of the product at the position, as tapping its row does. */
    public void buy(int pos) {
        SkuDetails skuD = skuDetails.get(pos);
        purchase_utils.launchPurchase(activity, skuD, result -> {
            // Only a false result finishes the activity and sends the "buy" event.
            if(!result) {
                activity.finish();
                FacebookUtils.sendEvent("buy", activity);
            }
        });
    }
}
