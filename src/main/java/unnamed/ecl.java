package unnamed;

import java.util.Collection;

public class ecl {
    /**
     * True when the list is null or empty.
     */
    public static boolean a(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
