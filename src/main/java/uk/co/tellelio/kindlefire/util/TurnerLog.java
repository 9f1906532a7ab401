/*
 * Logging front end whose instances carry a tag built once from a prefix and the caller's simple
 * class name. The overloads without a tag argument forward to the matching overloads that take
 * one, passing that stored tag.
 */
package uk.co.tellelio.kindlefire.util;

public class TurnerLog {

    private String tag;

    private TurnerLog(Class<?> clazz) {
        this(clazz, "NewsApp");
    }

    private TurnerLog(Class<?> clazz, String tagPrefix) {
        // For example, getLogger(Util.class) yields the tag "NewsApp : Util".
        tag = tagPrefix + " : " + clazz.getSimpleName();
    }

    public static TurnerLog getLogger(@SuppressWarnings("rawtypes") Class clazz) {
        // Creates a fresh instance on each call, always with the default prefix.
        return new TurnerLog(clazz);
    }

    public void d(String message) {

        d(tag, message);

    }

    public void e(String message) {

        e(tag, message);

    }

    public void e(String message, Throwable t) {

        e(tag, message, t);

    }

    public void e(String tag, String message, Throwable t) {
    }

    public void e(String tag, String message) {
    }

    public void v(String message) {

        v(tag, message);

    }

    public void v(String tag, String message) {
    }

    public void d(String tag, String message) {
    }

    public void i(String message) {
        i(tag, message);
    }

    public void i(String tag, String message) {
    }

    public void w(String message) {

        w(tag, message);

    }

    public void w(String tag, String message) {
    }

    public void e(String tag, String message, Exception e) {
    }

    public void e(String message, Exception e) {
        e(tag, message, e);
    }
}
