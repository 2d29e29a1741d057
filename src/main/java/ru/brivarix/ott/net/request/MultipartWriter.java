package ru.brivarix.ott.net.request;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes a multipart/form-data body of text fields to the connection's stream.
 */
final class MultipartWriter {

    private static final String CRLF = "\r\n";

    private final String boundary;
    private final Writer writer;

    MultipartWriter(OutputStream out, String boundary) {
        this.boundary = boundary;
        // Encodes in UTF-8 to match the charset declared in each part's Content-Type.
        this.writer = new OutputStreamWriter(out, java.nio.charset.Charset.forName("UTF-8"));
    }

    void addFormField(String name, String value) throws IOException {
        // Each part opens with "--" plus the boundary. A value must not contain that line, or the
        // part would end there.
        writer.append("--").append(boundary).append(CRLF);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(CRLF);
        writer.append("Content-Type: text/plain; charset=UTF-8").append(CRLF);
        writer.append(CRLF);
        writer.append(value).append(CRLF);
    }

    /**
     * Writes the closing boundary and closes the stream.
     */
    void finish() throws IOException {
        // Without this call the writer may still hold buffered text. Closing it also closes the
        // connection's stream, so nothing can be written afterwards.
        writer.append("--").append(boundary).append("--").append(CRLF);
        writer.close();
    }
}
