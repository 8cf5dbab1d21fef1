package saini.schoolmate.circleProgress.dummy;

import java.util.HashMap;
import java.util.Map;

/**
 * The items ItemDetailFragment shows, keyed by the id it receives as its "item_id" argument.
 */
public class DummyContent {

    public static final Map<String, DummyItem> ITEM_MAP = new HashMap<String, DummyItem>();

    static {
        for (int i = 1; i <= 3; i++) {
            ITEM_MAP.put(String.valueOf(i), new DummyItem("Item " + i));
        }
    }

    public static class DummyItem {
        public final String content;

        public DummyItem(String content) {
            this.content = content;
        }
    }
}
