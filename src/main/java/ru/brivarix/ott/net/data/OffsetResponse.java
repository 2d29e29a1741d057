package ru.brivarix.ott.net.data;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reply of the manifest ping: the body is the manifest time stamp as a decimal number. An
 * unreadable body leaves Long.MAX_VALUE, the value the callers use for "unknown".
 */
public final class OffsetResponse implements ResponseParser {

    public long offset = Long.MAX_VALUE;

    @Override
    public final void parseString(String content) {
        try {
            // Whitespace around the number is allowed. A non-number leaves offset unchanged.
            offset = Long.parseLong(content.trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void parseStream(InputStream is) throws IOException {
    }
}
