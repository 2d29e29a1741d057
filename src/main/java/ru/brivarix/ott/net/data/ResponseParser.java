package ru.brivarix.ott.net.data;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a response body. NetResponse calls parseString for result type 1 (the whole body as
 * UTF-8 text, never empty) and parseStream for result type 2.
 */
public interface ResponseParser {

    void parseString(String content);

    /**
     * Parsers that read only text leave this empty.
     */
    void parseStream(InputStream is) throws IOException;
}
