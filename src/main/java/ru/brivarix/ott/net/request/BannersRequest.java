/*
 * Builds the banner list request. The constructor supplies a default relative path. fetchBanners
 * replaces it with an absolute URL under the given host, adds a device string chosen from the
 * display size, and adds the token header. DataBanners parses the response.
 */
package ru.brivarix.ott.net.request;

import android.content.Context;
import android.util.DisplayMetrics;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.net.data.DataBanners;
import ru.brivarix.ott.net.data.ResponseParser;

public final class BannersRequest extends BaseRequest {

    public BannersRequest() {
        super("getbanners?device=android-tablet-1280x800", RequestType.GET_BANNERS);
    }

    @Override
    public final int getResultType() {
        return 1;
    }


    public final void fetchBanners(Context context, String mdsHost, String mdsToken) {
        String url = mdsHost;
        // Adds a slash only when one is missing, so a host with or without a trailing slash gives
        // the same URL.
        if (!url.endsWith("/")) {
            url += "/";
        }

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int metricsWidth = metrics.widthPixels;
        final int metricsHeight = metrics.heightPixels;
        url += "getbanners?device=android-";

        if (AppUtils.isDualMode(context)) {
            // Each test accepts either orientation. The thresholds sit below the bucket sizes. For
            // example, 1024x600 fails the first two tests and matches the third, giving
            // tablet-1024x600.
            if ((metricsWidth >= 1200 && metricsHeight >= 700) || (metricsWidth >= 700 && metricsHeight >= 1200)) {
                url += "tablet-1280x800";
            } else if ((metricsWidth >= 1000 && metricsHeight >= 650) || (metricsWidth >= 650 && metricsHeight >= 1000)) {
                url += "tablet-1024x768";
            } else if ((metricsWidth >= 1000 && metricsHeight >= 500) || (metricsWidth >= 500 && metricsHeight >= 1000)) {
                url += "tablet-1024x600";
            } else {
                url += "tablet-800x480";
            }
        } else {
            // For example, a reported 1080x1776 fails the 1920 test and matches the 1280 test,
            // giving phone-720x1280. Anything below 720x1280 in both orientations falls to
            // phone-480x800.
            if ((metricsWidth >= 1080 && metricsHeight >= 1920) || (metricsWidth >= 1920 && metricsHeight >= 1080)) {
                url += "phone-1080x1920";
            } else if ((metricsWidth >= 720 && metricsHeight >= 1280) || (metricsWidth >= 1280 && metricsHeight >= 720)) {
                url += "phone-720x1280";
            } else {
                url += "phone-480x800";
            }
        }
        setUrl(url);
        addHeader("Accept", "*/*");
        addHeader("x-mstv-mds-token", mdsToken);
    }

    @Override
    public final ResponseParser createResponseParser() {
        return new DataBanners();
    }
}
