/*
 * Text helper that decomposes characters to NFD and then drops every combining mark, keeping
 * everything else.
 */
package app.lyrics.util;

import java.text.Normalizer;

public class StringUtils {

    /**
     * Strips accents and leaves the rest as it is: "Beyoncé" gives "Beyonce".
     */
    public static String normalize(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
