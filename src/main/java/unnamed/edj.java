package unnamed;

public class edj {
    /**
     * True when the string is null or empty.
     */
    public static boolean b(String s) {
        return s == null || s.length() == 0;
    }
}
