/*
 * Static helpers for text. They read URL data as strings, convert charsets, edit path strings,
 * turn HTML into plain text with entity decoding, escape for JavaScript string literals, parse
 * numbers leniently, join and split, and measure wrapped text with Android layouts. Many return
 * null for null input and swallow parse or encoding errors, giving 0, null or "" instead of
 * throwing. htmlToPlainText applies regex passes for structure and then hands each line to
 * stringByStrippingHTML.
 */
package com.altero.pugpig.util;

import android.content.res.Resources;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.ui.Font;
import com.altero.pugpig.ui.Label;
import com.altero.pugpig.ui.Size;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class StringUtils {
    public static Size stringSizeWithFont(String string, Font font, Size maxSize) {
        // 1 = anti-alias flag
        TextPaint paint = new TextPaint(1);
        paint.setTypeface(font.typeface);
        paint.setTextSize(font.size);
        return stringSizeWithPaint(string, paint, maxSize);
    }

    public static String getLocalizedString(String key, String def) {
        Resources res = Application.context().getResources();
        // Looks up a string resource by its name at run time; an id of 0 means no such resource,
        // so the default is returned.
        int id = res.getIdentifier(key,  "string", Application.context().getPackageName());
        return id != 0 ? res.getString(id) : def;
    }

    public static StringBuilder mutableStringWithContentsOfURL(URL url) { 
        String s = stringWithContentsOfURL(url);
        return s == null ? null : new StringBuilder(s); 
    }
    
    /**
     * Decodes the fetched bytes as UTF-8; gives null for a null URL or when no data comes back.
     */
    public static String stringWithContentsOfURL(URL url) {
        String s = null;
        if (url != null) {
            byte[] data = DataUtils.dataWithContentsOfURL(url);
            if (data != null)
                try {
                    s = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
        }

        return s; 
    }

    /**
     * Gives null for null input or an unsupported encoding name.
     */
    public static byte[] stringDataUsingEncoding(String string, String encoding) {
        if (string == null)
            return null;
        byte[] b = null;
        try {
            b = string.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
        }
        return b; 
    }   

    public static String stringWithData(byte[] data, String encoding) {
        String s = null;
        try {
            // A null array gives "", while an unsupported encoding leaves the result null.
            s = data == null ? "" : new String(data,  encoding); 
        } catch (UnsupportedEncodingException e) {
        }

        return s; 
    }

    // currently returns the string unchanged
    public static String stringByAddingPercentEscapes(String string, String allowedCharacters) { 
        return string;
    }

    /**
     * Drops the last component, ignoring one trailing slash. E.g. "a/b/c" gives "a/b", "a/b/"
     * gives "a", "/a" gives "/", and "abc" has no slash so lastIndexOf gives -1 and the result is
     * "".
     */
    public static String stringByDeletingLastPathComponent(String string) {
        if (string == null)
            return null;

        int index = string.length() - 1;
        if (index > 0 && string.endsWith("/")) 
            index--;
        index = string.lastIndexOf('/', index);
        return string.substring(0, index <= 0 ? index + 1 : index);
    }

    public static String stringByAppendingPathComponent(String string, String component) {
        if (string == null)
            return null;
        if (component == null)
            return string;

        boolean endsWithSlash = string.endsWith("/");
        boolean startsWithSlash = component.startsWith("/");
        // Ensures exactly one slash at the joint: "a/" + "/b" and "a" + "b" both give "a/b".
        if (endsWithSlash && startsWithSlash)
            component = component.substring(1);
        else if (!endsWithSlash && !startsWithSlash)
            string += "/";

        return string + component;
    }

    /**
     * E.g. "a/" with "txt" gives "a.txt"; a null extension throws IllegalArgumentException.
     */
    public static String stringByAppendingPathExtension(String string, String ext) { 
        if (string == null)
            return null;
        if (ext == null)
            throw new IllegalArgumentException();

        // remove final slash if it exists
        if (string.endsWith("/"))
            string = string.substring(0,string.length()-1);
        return string + "." + ext;
    }

    /**
     * Gives the text after the last dot, or "" when there is none. E.g. "dir/file.txt" gives
     * "txt", but ".hidden" (dot at 0), "dir/.x" (dot after a slash) and "a.b/c" (slash after the
     * dot) all give "".
     */
    public static String stringPathExtension(String string) {
        if (string == null)
            return null;
        
        int index = string.lastIndexOf('.');
        if (index > 0) {
            int prevIndex = index - 1;
            // make sure not preceded by slash
            if (string.charAt(prevIndex) != '/') {
                string = string.substring(index+1);
                if (!string.contains("/"))
                    return string;
            }
        }
        return "";
    }

    public static String htmlToPlainText(String html) {
        // Whitespace is collapsed first, so the only line breaks in the output are those inserted
        // below.
        String text = stringWithNormalisedWhitespace(html);
        // drop comments, scripts, headers, footers, head, figures and declarations
        text = text.replaceAll("(?xs)(<!--.*?-->)|(<script.*?</script>)|(<header.*?</header>)|(<footer.*?</footer>)|(<head.*?</head>)|(<figure.*?</figure>)|(<!\\[.*?\\]\\]>)|(<![^\\[].*?>)", "");
        // line breaks for block endings
        text = text.replaceAll("(?xs)(<br[^>'\"]*?(('[^']*?'|\"[^\"]*?\")[^>'\"]*?)*?>)", "\r\n");
        // Tag patterns step over quoted attribute values, so a '>' inside quotes does not end the
        // tag.
        text = text.replaceAll("(?xs)(</tr[^>'\"]*?(('[^']*?'|\"[^\"]*?\")[^>'\"]*?)*?>)", "\r\n");
        text = text.replaceAll("(?xs)(</table[^>'\"]*?(('[^']*?'|\"[^\"]*?\")[^>'\"]*?)*?>)", "\r\n");
        // Paragraph and heading ends get a blank line; br, row and table ends get a single break.
        text = text.replaceAll("(?xs)(</p[^>'\"]*?(('[^']*?'|\"[^\"]*?\")[^>'\"]*?)*?>)", "\r\n\r\n");
        text = text.replaceAll("(?xs)(</h[0-9][^>'\"]*?(('[^']*?'|\"[^\"]*?\")[^>'\"]*?)*?>)", "\r\n\r\n");
        // remove remaining tags
        text = text.replaceAll("(?xs)(<[^!\\[>][^>'\"]*?(('[^']*?'|\"[^\"]*?\")[^>'\"]*?)*?>)", "");
        // trim spaces at the start and end of each line
        text = text.replaceAll("(?m)(^[ ]+)|([ ]+$)", "");
        // The -1 limit keeps trailing empty lines, so the blank lines inserted above survive until
        // the final trim.
        String[] lines = text.split("\r\n", -1);
        for (int i = 0; i < lines.length; i++)
            lines[i] = stringByStrippingHTML(lines[i]);
        return componentsJoinedByString(new ArrayList(Arrays.asList(lines)), "\r\n").trim();
    }

    /**
     * html must not be null. Tags are dropped, and script and style content is skipped up to its
     * closing tag or a "/>". Entities are decoded, whitespace runs collapse to one space, and the
     * result is trimmed. E.g. "a &amp;  b" gives "a & b".
     */
    public static String stringByStrippingHTML(String html) {
        StringBuilder sb = new StringBuilder(html.length());

        int idx = 0;
        while (idx < html.length()) {
            char c = html.charAt(idx++);
            if (c == '<') {
                // ignore script and style tags
                boolean scriptTag = safeSubstring(html, idx, idx+6).equalsIgnoreCase("script");
                boolean styleTag = !scriptTag ? safeSubstring(html, idx, idx+5).equalsIgnoreCase("style") : false;
                if (scriptTag || styleTag) {
                    // Skips the tag name (the first five letters of "script"), then looks for
                    // either "/>" or the opening tag's '>'.
                    idx += 5;
                    boolean skipFinished = false;
                    while (!skipFinished && idx < html.length()) {
                        c = html.charAt(idx++);
                        if (c == '/' && idx < html.length() && html.charAt(idx) == '>') {
                            skipFinished = true;
                        } else if (c == '>') {
                            // After the opening tag, scans for "</" followed by the same tag name;
                            // the loop below then consumes that closing tag up to its '>'.
                            while (!skipFinished && idx+1 < html.length()) {
                                if (html.charAt(idx) == '<' && html.charAt(idx+1) == '/') {
                                    idx += 2;
                                    boolean scriptEnd = scriptTag && safeSubstring(html, idx, idx+6).equalsIgnoreCase("script");
                                    boolean styleEnd = styleTag && safeSubstring(html, idx, idx+5).equalsIgnoreCase("style");
                                    skipFinished = styleEnd | scriptEnd;
                                } else{
                                    idx++;
                                }
                            }
                        }
                    }
                }

                // skip to end of tag
                while (idx < html.length()) {
                    c = html.charAt(idx++);
                    if (c == '>')
                        break;
                }
            } else if (c == '&') {
                // collect the entity name up to ';'
                StringBuilder sb2 = new StringBuilder(10);
                // Collects letters, digits and '#' up to a ';', which is consumed but not kept.
                while (idx < html.length()) {
                    char c2 = html.charAt(idx);
                    if (c2 != ';' && c2 != '#' && !Character.isLetterOrDigit(c2))
                        break;
                    if (c2 != ';')
                        sb2.append(c2);
                    idx++;
                    if (c2 == ';')
                        break;
                }
                // Without a closing ';' the '&' is kept as text, and the index goes back to just
                // after it, so the collected characters are read again as plain text.
                if (html.charAt(idx - 1) != ';') {
                    sb.append('&');
                    idx -= sb2.length();
                    sb2.setLength(0);
                }
                if (sb2.length() > 0) {
                    // try for a numeric expression first
                    char c2 = sb2.charAt(0);
                    if (c2 == '#') {
                        // A value of 0, including an unparsable number, appends nothing. "&#65;"
                        // gives "A".
                        int integerValue = (sb2.length() > 1 && (sb2.charAt(1) == 'x' || sb2.charAt(1) == 'X'))
                                ? stringIntegerValue(sb2.substring(2), 16) : stringIntegerValue(sb2.substring(1));
                        if (integerValue != 0)
                            sb.appendCodePoint(integerValue);

                   } else if (c2 == 'x') {
                        int integerValue = stringIntegerValue(sb2.substring(1), 16);
                        if (integerValue != 0)
                            sb.appendCodePoint(integerValue);
                   } else {
                	   String s = sb2.toString();
                	   if (s.equals("amp"))
                		   sb.append("&");
                	   else if (s.equals("nbsp"))
                		   sb.append(" ");
                	   else if (s.equals("lt"))
                		   sb.append("<");
                	   else if (s.equals("gt"))
                		   sb.append(">");
                	   else if (s.equals("quot"))
                		   sb.append("\"");
                	   else {
	                        // try to interpret html entity with Android methods
	                        String s2 = Html.fromHtml("&" + s + ";").toString();
	                        sb.append(s2);
                	   }
                   }

               }
            } else {
            	// Every whitespace or space character, including newlines and non-breaking spaces,
            	// starts a run that becomes one space.
            	if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
            		sb.append(' ');
            		// consume rest of whitespace
            		while (idx < html.length()) {
            			c = html.charAt(idx);
                    	if (Character.isWhitespace(c) || Character.isSpaceChar(c))
                    		idx++;
                    	else
                    		break;
            		}
            	} else
                sb.append(c);
            }
        }

        return sb.toString().trim();
    }

    // mimic substring, but return empty string to avoid exceptions
    private static String safeSubstring(String s, int fromIndex, int toIndex) {
        String r = "";
        try { 
            r = s.substring(fromIndex, toIndex);
        } catch (IndexOutOfBoundsException e) {
        }
        return r;
    }

    // Not very efficient - using multiple passes for each transform.
    public static String stringAsJavascriptEscapedString(String string) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. E.g. a"b becomes a\"b.
        string = string.replaceAll("\\\\", "\\\\\\\\");
        string = string.replaceAll("\"", "\\\\\"");
        string = string.replaceAll("\n", "\\\\n");
        string = string.replaceAll("\r", "\\\\r");
        return string;
    }

    /**
     * Gives 0 for text that is not a decimal integer.
     */
    public static int stringIntegerValue(String string) { 
        int r = 0;
        try {
            r = Integer.valueOf(string);
        } catch (NumberFormatException e) {
        }
        return r;
    }

    /**
     * Gives 0 for text that is not an integer in the given radix.
     */
    public static int stringIntegerValue(String string, int radix) { 
        int r = 0;
        try {
            r = Integer.valueOf(string, radix);
        } catch (NumberFormatException e) {
        }
        return r;
    }

    public static float stringFloatValue(String string) { 
        float r = 0;
        try {
            r = Float.valueOf(string);
        } catch (NumberFormatException e) {
        }
        return r;
    }

    /**
     * Trims members of the set from both ends. If every character is a member, the right scan
     * stops below the left index and the result is "".
     */
    private static String stringByTrimmingCharactersInSet(String string, CharacterSet characterSet) {
        if (string == null || string.length() == 0)
            return string;

        int lhsIndex = 0;
        int rhsIndex = string.length() - 1;
        while (lhsIndex < string.length() && characterSet.characterIsMember(string.charAt(lhsIndex)))
            lhsIndex++;
        while (rhsIndex >= lhsIndex && characterSet.characterIsMember(string.charAt(rhsIndex)))
            rhsIndex--;

        return string.substring(lhsIndex, rhsIndex+1);
    }

    public static String stringByTrimmingWhitespaceCharacters(String string) {
        if (string == null)
            return null;

        return stringByTrimmingCharactersInSet(string, CharacterSet.whitespaceCharacterSet);
    }

    public static ArrayList componentsSeparatedByString(String wholeString, String separator) {
        if (wholeString == null)
            return null;
        if (separator == null)
            throw new IllegalArgumentException();
        // note that the Java split method uses regular expressions, so the separator
        // is treated as a pattern
        return new ArrayList(Arrays.asList(wholeString.split(separator)));
    }

    /**
     * Null elements add nothing, but their separators stay: ["a", null, "b"] with "," gives
     * "a,,b".
     */
    public static String componentsJoinedByString(ArrayList components, String separator) { 
        if (components == null)
            return null;
        
        boolean first = true;
        StringBuilder sb = new StringBuilder(components.size() * 64);
        Iterator it = components.iterator();
        while (it.hasNext()) {
            String string = (String) it.next();
            if (!first)
                sb.append(separator);
            if (string != null)
                sb.append(string);
            first = false;
        }
        
        return sb.toString();
    }
    
    public static ArrayList componentsSeparatedByNewlineCharacters(String string) {
        if (string == null)
            return null;
        
        return CharacterSet.newlineCharacterSet.splitStringWithSet(string);
    }

    public static String stringWithNormalisedWhitespace(String string) {
        // Any run of whitespace, line breaks included, becomes one space before the trim.
        return string.replaceAll("\\s+", " ").trim();
    }

    public static String stringWithData(byte[] bytes, int location, int length, String encoding) { 
        String s = null;
        try {
           // A null array gives "", while an unsupported encoding leaves the result null.
           s = bytes == null ? "" : new String(bytes, location, length, encoding); 
        } catch (UnsupportedEncodingException e) {
        }

        return s; 
    }

    public static Size stringSizeWithLabel(String string, Label label, Size maxSize) {
        return stringSizeWithPaint(string, label.getPaint(), maxSize);
    }

    public static Size stringSizeWithPaint(String string, TextPaint paint, Size maxSize) {
        if (maxSize.width < 0)
            return new Size(0, 0);

        StaticLayout staticLayout = new StaticLayout(string, paint, (int) maxSize.width, 
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

        float maxLineWidth = 0;
        for (int i=0; i<staticLayout.getLineCount(); i++) {
            // because we used a max width, we can potentially have lines where
            // the width is actually less than the required max width 
            maxLineWidth = Math.max(staticLayout.getLineWidth(i), maxLineWidth);
        }
        float totalHeight = staticLayout.getHeight();
        // get less than this if maxHeight is less
        totalHeight = Math.min(totalHeight, maxSize.height);

        maxLineWidth = (float) Math.ceil(maxLineWidth);
        totalHeight = (float) Math.ceil(totalHeight);
        
        return new Size(maxLineWidth, totalHeight);
    }
}
