// Stand-in for the AWS SDK's com.amazonaws.util.IOUtils: reads a stream whole.
package com.amazonaws.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class IOUtils {
    /** The stream's bytes as UTF-8 text; the stream is closed. */
    public static String toString(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
