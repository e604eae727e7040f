package app.strings;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in: the library's hidden strings are not decoded here. It returns the
 * bytes as they stand, as UTF-8 text, and does not use the key.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(byte[] data, String key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
