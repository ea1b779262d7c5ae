/*
 * Assembles a multipart body as one byte array, with its text parts in UTF-8 around the raw file
 * bytes.
 */
package com.caltara.ora.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class MultipartRequestUtils {

    /**
     * Multipart framing uses CRLF line ends; a blank line separates the part's headers from its
     * data.
     */
    private static final String LINE_END = "\r\n";

    /**
     * Builds a multipart/form-data body holding one file part.
     */
    public static byte[] buildMultipartRequestBody(String key, String boundary, String contentType,
                                                   String fileName, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"" + LINE_END
                + "Content-Type: " + contentType + LINE_END + LINE_END).getBytes(StandardCharsets.UTF_8));
        out.write(data);
        // The closing delimiter adds "--" after the boundary; the boundary must match the one in
        // the request's Content-Type header.
        out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }
}
