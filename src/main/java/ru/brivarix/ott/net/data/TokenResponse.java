package ru.brivarix.ott.net.data;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reply of the XBR token generator: the body is the token as plain text.
 */
public final class TokenResponse implements ResponseParser {

    public String token;

    @Override
    public final void parseString(String content) {
        // Trimmed so that surrounding whitespace such as a trailing line break is not taken as
        // part of the token.
        token = content.trim();
    }

    @Override
    public final void parseStream(InputStream is) throws IOException {
    }
}
