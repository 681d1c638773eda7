package unnamed;

public class StringUtils {
    /**
     * True when the string is null or empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
