package app.core.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A size-bounded cache of decoded data: when it is full, the entry used least
 * recently makes room for the new one.
 */
public class Headers {

    private final Map<Long, Object> entries;

    public Headers(final int capacity) {
        // Access order (true) makes get count as a use, so eviction drops the entry read least
        // recently.
        entries = new LinkedHashMap<Long, Object>(capacity, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(final Map.Entry<Long, Object> eldest) {
                // Checked after each put: once past capacity, the one eldest entry is removed.
                return size() > capacity;
            }
        };
    }

    public Object get(final long key) {
        return entries.get(key);
    }

    public void put(final Object value, final long key) {
        entries.put(key, value);
    }

    public void clear() {
        entries.clear();
    }

    public static String decode(final String text) {
        return text;
    }
}
