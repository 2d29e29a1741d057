package ru.brivarix.ott.net.data;

import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the whole body as text (result type 1).
 */
public final class StringResponse implements ResponseParser {

    public String value;

    @Override
    public final void parseString(String content) {
        // Stored exactly as received, without trimming.
        value = content;
    }

    @Override
    public final void parseStream(InputStream is) throws IOException {
    }
}
