/*
 * Rewrites article HTML before display. One method adds a shouldLoadSmartphone option to the
 * inline options object of puzzle pages, so the puzzle script picks its phone or tablet layout.
 * The other moves fractional advert markup to just before the closing body tag, sized for tablet
 * or phone. Both return the input unchanged, as a String, when their pattern is not found.
 */
package uk.co.tellelio.kindlefire.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtil {
    /**
     * Literal attribute text with no regex special characters, so it is compiled as-is to find
     * puzzle pages.
     */
    public static final String PUZZLE_HTML_IDENTIFIER = "data-article-type=\"puzzle\"";
    public static final String TABLET_FRACTIONAL_CONTAINER = "<aside class=\"fractionalAds\" style=\"padding-top: 6px;width: 100%;height: 200px;\"></aside>";
    /**
     * Same container as the tablet one, but 375px tall instead of 200px.
     */
    public static final String PHONE_FRACTIONAL_CONTAINER = "<aside class=\"fractionalAds\" style=\"padding-top: 6px;width: 100%;height: 375px;\"></aside>";

    /**
     * Needs both the puzzle marker and an options object opening. If either is missing, the body
     * comes back unchanged.
     */
    public static String insertShouldLoadSmartphoneJSForPuzzlerSdk(CharSequence body, boolean shouldLoadSmartphone) {
        String modifiedBody;

        // Check if HTML includes a puzzle, if not return provided body
        Pattern pattern = Pattern.compile(PUZZLE_HTML_IDENTIFIER);
        Matcher matcher = pattern.matcher(body);
        if (matcher.find()) {

            // Find the options object block to insert Javascript into
            // Dot matches all for multiline HTML
            pattern = Pattern.compile("var\\s*options\\s*=\\s*\\{", Pattern.DOTALL);
            matcher = pattern.matcher(body);
            // \s* allows any spacing, so both "var options={" and "var options = {" match. Only
            // the first match is used.
            if (matcher.find()) {
                StringBuilder sb = new StringBuilder(body);

                final String javaScriptTrue =
                        "                  'shouldLoadSmartphone': function () {\n" +
                                "                  \n" +
                                "                       return true;\n" +
                                "                  },\n";

                final String javaScriptFalse =
                        "                  'shouldLoadSmartphone': function () {\n" +
                                "                  \n" +
                                "                       return false;\n" +
                                "                  },\n";

                // Insert 'shouldLoadSmartphone' JS to turn on mobile or tablet version the puzzler SDK
                int insertIndex = matcher.end();
                // matcher.end() is the index just after the opening brace, so the property becomes
                // the first entry in the object, and its trailing comma separates it from the
                // existing entries.
                if (0 <= insertIndex) {
                    sb.insert(insertIndex, shouldLoadSmartphone ? javaScriptTrue : javaScriptFalse);
                }
                modifiedBody = sb.toString();
            } else {
                modifiedBody = body.toString();
            }
        } else {
            return body.toString();
        }

        return modifiedBody;
    }

    public static String removeAndRepositionFractionalContainer(CharSequence body, boolean isTablet) {
        String modifiedBody;

        // Remove container from HTML
        final String regex =
                "<aside[^>]*"
                        + " id=\"fractionalAdvert\".*?"
                        + "</aside>";

        // Dot matches all for multiline HTML
        final Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);

        // Matches an aside whose opening tag contains id="fractionalAdvert" after a space, up to
        // the first following </aside>. The lazy .*? stops at that closing tag, so content between
        // two adverts is kept.
        final Matcher matcher = pattern.matcher(body);
        if (matcher.find()) {
            // replaceAll removes every match, not just the one found.
            final StringBuilder sb = new StringBuilder(matcher.replaceAll(""));

            // Insert fractional advert container in new position
            final int insertIndex = sb.indexOf("</body>");
            // Only the first </body> is used. If there is none, the adverts are removed and no
            // container is added.
            if (0 <= insertIndex) {
                sb.insert(insertIndex, isTablet ? TABLET_FRACTIONAL_CONTAINER : PHONE_FRACTIONAL_CONTAINER);
            }

            // Return the updated output string
            modifiedBody = sb.toString();

        } else {
            modifiedBody = body.toString();
        }

        return modifiedBody;
    }

}
