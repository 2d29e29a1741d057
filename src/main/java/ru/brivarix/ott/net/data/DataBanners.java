/*
 * Parses a JSON array of arrays into banner groups, each a list of Banner records holding image,
 * thumbnail, title and link strings. Groups go into a LinkedHashMap keyed by their position in the
 * outer array, so iteration follows the reply's order. Only parseString fills the map.
 */
package ru.brivarix.ott.net.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DataBanners implements ResponseParser
{
    public static class Banner implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Each field comes from optString, so a missing key leaves "" rather than null.
         */
        public String imageUrl;
        public String thumbUrl;
        public String title;
        public String navigateUrl;
    }

//--------------------------------------------------------------------------------------------------------------------

    private Map<Integer, List<Banner>> banners = new LinkedHashMap<>(7);

//--------------------------------------------------------------------------------------------------------------------

    public DataBanners()
    {
    }

//--------------------------------------------------------------------------------------------------------------------

    @Override
    public final void parseStream(final InputStream is) throws IOException
    {

    }

    @Override
    public final void parseString(final String content)
    {
        if (content != null) {
            try {
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); i++) {
                    List<Banner> listOfBanners = new ArrayList<>(5);

                    // getJSONArray throws if an element is not an array; the exception ends the
                    // whole loop, so groups already stored stay and later ones are lost.
                    JSONArray bannerArray = jsonArray.getJSONArray(i);
                    if ((bannerArray != null) && (bannerArray.length() > 0)) {

                        for (int j = 0; j < bannerArray.length(); j++) {
                            Banner banner = new Banner();
                            // A non-object element also throws, and the current group is lost with
                            // it because a group is stored only after its inner loop ends.
                            final JSONObject jsonObject = bannerArray.getJSONObject(j);
                            banner.imageUrl = jsonObject.optString("imageUrl");
                            banner.thumbUrl = jsonObject.optString("thumbUrl");
                            banner.title = jsonObject.optString("title");
                            banner.navigateUrl = jsonObject.optString("navigateUrl");
                            listOfBanners.add(banner);
                        }
                    }
                    // An empty inner array still stores an empty list, so [[x],[]] gives keys 0
                    // and 1, with key 1 mapped to an empty list.
                    banners.put(i, listOfBanners);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
