/*
 * Checks that a full Headers cache of capacity two drops the entry read least recently: reading
 * "a" before adding "c" leaves "b" as the one dropped.
 */
package app.core.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class HeadersTest {

    @Test
    void aFullCacheDropsTheEntryUsedLeastRecently() {
        final Headers cache = new Headers(2);
        cache.put("a", 1L);
        cache.put("b", 1L << 40);
        assertEquals("a", cache.get(1L));

        cache.put("c", 3L);

        assertNull(cache.get(1L << 40));
        assertEquals("a", cache.get(1L));
        assertEquals("c", cache.get(3L));
    }
}
