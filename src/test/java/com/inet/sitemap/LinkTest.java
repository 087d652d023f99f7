/*
 * Checks that Link equality and hashing ignore the host and compare path and query, so a HashSet
 * finds a link built from another host, and that a null URL is refused with NullPointerException.
 */
package com.inet.sitemap;

import static org.junit.Assert.*;

import java.net.URL;
import java.util.HashSet;

import org.junit.Test;

public class LinkTest {

    @Test
    public void equalsByPathAndQuery() throws Exception {
        Link link = new Link(new URL("http://a.example/docs/x.html?p=1"));
        assertEquals(link, new Link(new URL("http://b.example/docs/x.html?p=1")));
        assertNotEquals(link, new Link(new URL("http://a.example/docs/x.html?p=2")));
        HashSet<Link> set = new HashSet<Link>();
        set.add(link);
        assertTrue(set.contains(new Link(new URL("http://b.example/docs/x.html?p=1"))));
        try {
            new Link(null);
            fail();
        }catch(NullPointerException ex){}
    }
}
