package org.telvovex.integrations.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the Play Store describes it. The price in micros gives the numeric price; the
 * localized price text and the currency code are kept as the store wrote them.
 */
public class SkuDetails {
    private final String sku;
    private final String localizedPrice;
    private final long priceMicros;
    private final String currencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        localizedPrice = o.optString("price");
        priceMicros = o.optLong("price_amount_micros");
        currencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public float getPriceFloat() {
        return priceMicros / 1000000f;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    public String getPriceCurrencyCode() {
        return currencyCode;
    }
}
