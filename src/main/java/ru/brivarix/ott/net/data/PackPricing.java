/*
 * Holds one pricing option of a package, filled by Gson from the JSON keys named in the
 * annotations; every value, including price and free days, stays a raw string.
 */
package ru.brivarix.ott.net.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PackPricing implements Serializable {

    @SerializedName("Period")
    private String period;
    @SerializedName("Price")
    private String price;
    @SerializedName("BuyDesc")
    private String buyDescription;
    @SerializedName("FreeDays")
    private String freeDays;

    public final String getPrice() {
        return price;
    }

    public final String getPeriod() {
        return period;
    }

    public final String getFreeDays() { return freeDays; }
}
