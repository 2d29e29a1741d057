package ru.brivarix.ott.net.data;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the one-active-device check, {"result":"allow"} or {"result":"deny"}. The answer of
 * the latest check is kept for the whole process; each new check starts from "not allowed".
 */
public final class AllowanceResponse implements ResponseParser {

    /**
     * volatile, so a read on another thread sees the answer of the latest check.
     */
    private static volatile boolean allowed;

    public AllowanceResponse() {
        // Creating the parser for a new check resets the shared answer at once, before any reply
        // arrives.
        allowed = false;
    }

    public static boolean isAllowed() {
        return allowed;
    }

    @Override
    public final void parseString(String content) {
        try {
            // Any result other than exactly "allow", including a missing field, counts as denied.
            // Unparseable JSON leaves it false.
            allowed = "allow".equals(new JSONObject(content).optString("result"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void parseStream(InputStream is) throws IOException {
    }
}
