/*
 * Holds two static methods whose bodies do nothing at all.
 */
package mark.via.util;

public final class EmptyUtils {

    public static void empty() {

    }

    public static void empty(String first, String second) {

    }
}
