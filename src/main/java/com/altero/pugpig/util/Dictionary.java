/*
 * Holds a map whose key order is the order keys were first set, and saves or loads it as an XML
 * property list. writeToFile walks values with appendPlist and picks a tag by type.
 * withContentsOfFile parses the file and rebuilds values with plistValue. Integer, Long and Short
 * go out as integer, other numbers as real, and URLs and unknown types as string, so they come
 * back as String.
 */
package com.altero.pugpig.util;

import android.util.Base64;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Key-value store that keeps its keys in insertion order. Setters take the value first and the key
 * second. It reads and writes itself as an XML property list.
 */
public class Dictionary implements java.io.Serializable {
    /**
     * Re-setting an existing key keeps its original position, since LinkedHashMap insertion order
     * ignores re-insertion.
     */
    private final LinkedHashMap<Object, Object> map = new LinkedHashMap<Object, Object>();

    public static Dictionary withObject(Object value, Object key) {
        Dictionary dict = new Dictionary();
        dict.setObject(value, key);
        return dict;
    }

    /**
     * Returns null when the file is missing or is not a property list holding a dict.
     */
    public static Dictionary withContentsOfFile(String path) {
        byte[] data = DataUtils.dataWithContentsOfFile(path);
        if (data == null)
            return null;
        XMLDOMParser parser = (XMLDOMParser) new XMLDOMParser().initWithData(data);
        // Reads only the top-level dict under plist; other top-level values give null.
        Node node = parser.nodeFromQuery("/plist/dict");
        Object value = node != null ? plistValue((Element) node) : null;
        return value instanceof Dictionary ? (Dictionary) value : null;
    }

    /**
     * Returns a copy, so callers may remove keys while looping over it.
     */
    public ArrayList allKeys() { return new ArrayList(map.keySet()); }

    public int count() { return map.size(); }

    public float floatForKey(String key) {
        Object value = map.get(key);
        // A missing key, or one holding a non-number, reads as 0.
        return value instanceof Number ? ((Number) value).floatValue() : 0.0f;
    }

    public Object objectForKey(Object key) { return map.get(key); }

    /**
     * For header names and the like, whose case is not fixed.
     */
    public Object objectForCaseInsensitiveStringKey(String key) {
        Object value = map.get(key);
        // Tries an exact match first, then scans in insertion order, and the first key equal
        // ignoring case wins. Non-string keys are never matched by the scan.
        if (value == null) {
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                if (entry.getKey() instanceof String && ((String) entry.getKey()).equalsIgnoreCase(key))
                    return entry.getValue();
            }
        }
        return value;
    }

    public void removeAllObjects() { map.clear(); }

    public void removeObjectForKey(Object key) { map.remove(key); }

    public void removeObjectsForKeys(ArrayList keys) {
        for (Object key : keys)
            map.remove(key);
    }

    /**
     * Stored as a boxed Boolean and written as true or false.
     */
    public void setBool(boolean value, String key) { map.put(key, value); }

    /**
     * Stored as a Float, which is written as real and read back as Float.
     */
    public void setFloat(float value, String key) { map.put(key, value); }

    /**
     * A null value removes the key.
     */
    public void setObject(Object value, Object key) {
        if (value == null)
            map.remove(key);
        else
            map.put(key, value);
    }

    /** Keeps the URL itself; a plist file holds it as its text. */
    public void setURLString(URL url, String key) { setObject(url, key); }

    public boolean writeToFile(String path) {
        // Builds the whole document in memory before opening the file.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n");
        appendPlist(sb, this);
        sb.append("</plist>\n");
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
            out.write(sb.toString());
            out.close();
            return true;
        } catch (IOException e) {
            Helper.Log("Dictionary write %s: %s", path, e);
            return false;
        }
    }

    private static SimpleDateFormat plistDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static void appendPlist(StringBuilder sb, Object value) {
        // Boolean is tested before Number, and the integer types before Number, so only the
        // remaining numbers become real.
        if (value instanceof Dictionary) {
            sb.append("<dict>\n");
            for (Map.Entry<Object, Object> entry : ((Dictionary) value).map.entrySet()) {
                // Keys are written as their string form, so non-string keys come back as strings.
                sb.append("<key>").append(escape(String.valueOf(entry.getKey()))).append("</key>\n");
                appendPlist(sb, entry.getValue());
            }
            sb.append("</dict>\n");
        } else if (value instanceof List) {
            sb.append("<array>\n");
            for (Object item : (List) value)
                appendPlist(sb, item);
            sb.append("</array>\n");
        } else if (value instanceof Boolean) {
            sb.append((Boolean) value ? "<true/>\n" : "<false/>\n");
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            sb.append("<integer>").append(value).append("</integer>\n");
        } else if (value instanceof Number) {
            sb.append("<real>").append(value).append("</real>\n");
        } else if (value instanceof Date) {
            sb.append("<date>").append(plistDateFormat().format((Date) value)).append("</date>\n");
        } else if (value instanceof byte[]) {
            sb.append("<data>").append(Base64.encodeToString((byte[]) value, Base64.NO_WRAP)).append("</data>\n");
        } else {
            // Anything unmatched, including a URL, is written as its toString text.
            sb.append("<string>").append(escape(String.valueOf(value))).append("</string>\n");
        }
    }

    private static String escape(String s) {
        // Replaces "&" first so the entities added later are not escaped again: "a<b&c" becomes
        // "a&lt;b&amp;c".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Object plistValue(Element element) {
        String tag = element.getTagName();
        String text = element.getTextContent();
        if (tag.equals("dict")) {
            Dictionary dict = new Dictionary();
            String key = null;
            // Each key element sets the key that the following value elements are stored under,
            // and values before any key are skipped.
            for (Iterator<Element> it = childElements(element).iterator(); it.hasNext(); ) {
                Element child = it.next();
                if (child.getTagName().equals("key"))
                    key = child.getTextContent();
                else if (key != null)
                    dict.setObject(plistValue(child), key);
            }
            return dict;
        } else if (tag.equals("array")) {
            ArrayList list = new ArrayList();
            for (Element child : childElements(element))
                list.add(plistValue(child));
            return list;
        } else if (tag.equals("true") || tag.equals("false")) {
            return tag.equals("true");
        } else if (tag.equals("integer")) {
            long n = Long.parseLong(text.trim());
            // Narrows to Integer when the value fits: "42" gives Integer 42, and "3000000000"
            // gives Long.
            return n == (int) n ? (Object) Integer.valueOf((int) n) : (Object) Long.valueOf(n);
        } else if (tag.equals("real")) {
            // A real is always read as Float, whatever number type was written.
            return Float.valueOf(text.trim());
        } else if (tag.equals("date")) {
            try {
                return plistDateFormat().parse(text.trim());
            } catch (ParseException e) {
                return null;
            }
        } else if (tag.equals("data")) {
            return Base64.decode(text.trim(), Base64.DEFAULT);
        }
        // String elements and unknown tags give their text content.
        return text;
    }

    private static ArrayList<Element> childElements(Element element) {
        ArrayList<Element> result = new ArrayList<Element>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Keeps only element nodes, so whitespace text between tags is skipped.
            if (n.getNodeType() == Node.ELEMENT_NODE)
                result.add((Element) n);
        }
        return result;
    }
}
