package unnamed;

import java.util.Collection;

public class ListUtils {
    /**
     * True when the list is null or empty.
     */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
