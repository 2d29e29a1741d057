package ru.brivarix.ott.net.data.a;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import ru.brivarix.ott.net.data.ResponseParser;

/**
 * A USSS JSON reply, {"meta":{"code":20000},...}; 20000 means success. A missing meta or
 * unreadable JSON leaves code 0.
 */
public abstract class UsssResponse implements ResponseParser {

    public static final class Meta {
        public int code;
    }

    public Meta meta = new Meta();

    @Override
    public final void parseString(String content) {
        try {
            JSONObject root = new JSONObject(content);
            JSONObject jsonMeta = root.optJSONObject("meta");
            if (jsonMeta != null) {
                // optInt returns 0 for a code it cannot read, so only a present 20000 counts as
                // success.
                meta.code = jsonMeta.optInt("code");
            }
            // Runs only when the whole content parsed as JSON. A JSONException skips it and leaves
            // every subclass field null.
            parseFields(root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void parseStream(InputStream is) throws IOException {
    }

    /**
     * Reads the reply's own fields; optString(key, null) keeps an absent key null.
     */
    void parseFields(JSONObject root) {
    }
}
