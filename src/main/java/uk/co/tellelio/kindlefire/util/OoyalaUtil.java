/*
 * Pulls one query parameter, such as contentId or playerId, out of a URL string and strips a quote
 * from either end.
 */
package uk.co.tellelio.kindlefire.util;

import android.net.Uri;

@SuppressWarnings("unused")
public class OoyalaUtil {
    public static final String URL_EMBED_CODE_IDENTIFIER = "contentId";
    public static final String URL_P_CODE_IDENTIFIER = "playerId";

    public static String extractCodeFromUrlQueryForIdentifier(String inputString, String identifier) {
        try {
            Uri inputUrl = Uri.parse(inputString);
            // For example, ?contentId='abc' gives abc. A missing parameter makes getQueryParameter
            // return null, the call on it throws, and the catch returns null.
            return inputUrl.getQueryParameter(identifier).replaceAll("['\"]$|^['\"]", "");
        } catch (Exception e) {
            return null;
        }
    }
}
