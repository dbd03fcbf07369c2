/*
 * Static helper; the copy shares the items but not the list itself.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {
    private CollectionUtils() {
    }

    /** A new list with the same items. */
    public static <T> List<T> copy(Collection<T> items) {
        return new ArrayList<>(items);
    }
}
