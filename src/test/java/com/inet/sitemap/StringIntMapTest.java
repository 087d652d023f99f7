/*
 * Checks StringIntMap: get and remove return -1 for a missing key by default, and remove takes the
 * entry out so a second remove also gives -1.
 */
package com.inet.sitemap;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringIntMapTest {

    @Test
    public void map() {
        StringIntMap map = new StringIntMap();
        map.put("b", 2);
        map.put("a", 1);
        assertEquals(2, map.get("b"));
        assertEquals(-1, map.get("c"));
        assertEquals(2, map.remove("b"));
        assertEquals(-1, map.remove("b"));

        // With 0 given to the constructor, a missing key reads as 0 and storing 0 throws
        // IllegalArgumentException. putAll copies the other map's entries, and keyArray here lists
        // "a" then "c".
        StringIntMap all = new StringIntMap(0);
        all.put("c", 3);
        all.putAll(map);
        assertEquals(1, all.get("a"));
        assertArrayEquals(new String[]{"a", "c"}, all.keyArray());
        assertEquals(0, all.get("b"));
        try {
            all.put("d", 0);
            fail();
        }catch(IllegalArgumentException ex){}
    }
}
