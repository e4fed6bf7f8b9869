/*
 * Tests for Foo.Cache, which stores strings and objects by key. Its FresherThan reads measure a
 * millisecond window from the write time, and its AccessedWithin reads measure it from the last
 * access.
 */
package mobi.ixtevan.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import mobi.ixtevan.generalsecurity.AppTestCase;

import org.junit.Test;

public class CacheTest extends AppTestCase {

    @Test
    public void storesStringsAndObjectsAndReadsThemBack() {
        Foo.Cache.string("title", "first");
        // A second write to the same key replaces the first value.
        Foo.Cache.string("title", "News");
        Foo.Cache.object("ids", new ArrayList<String>(Arrays.asList("1", "2")));

        assertEquals("News", Foo.Cache.getString("title"));
        // Just written, every entry passes a 60000 ms window.
        assertEquals("News", Foo.Cache.getStringFresherThan("title", 60000));
        assertEquals("News", Foo.Cache.getStringAccessedWithin("title", 60000));
        assertEquals(Arrays.asList("1", "2"), Foo.Cache.getObject("ids"));
        assertEquals(Arrays.asList("1", "2"), Foo.Cache.getObjectFresherThan("ids", 60000));
        assertEquals(Arrays.asList("1", "2"), Foo.Cache.getObjectAccessedWithin("ids", 60000));
    }

    /** Too old or not read lately gives null; a read (not a refused one) renews the access time only. */
    @Test
    public void oldOrUnreadEntriesAreRefused() throws Exception {
        Foo.Cache.string("title", "News");
        Foo.Cache.object("ids", new ArrayList<String>(Arrays.asList("1")));
        assertNull(Foo.Cache.getString("missing"));
        // Sleeping 300 ms puts both entries past the 250 ms windows used below.
        Thread.sleep(300);

        assertNull(Foo.Cache.getStringFresherThan("title", 250));
        assertNull(Foo.Cache.getObjectFresherThan("ids", 250));
        assertNull(Foo.Cache.getStringAccessedWithin("title", 250));
        assertNull(Foo.Cache.getObjectAccessedWithin("ids", 250));

        // The plain getters take no window, so they still return the values after the refusals
        // above.
        assertEquals("News", Foo.Cache.getString("title"));
        assertEquals(Arrays.asList("1"), Foo.Cache.getObject("ids"));
        // Just read by getString, the entry passes the 250 ms access window again.
        assertEquals("News", Foo.Cache.getStringAccessedWithin("title", 250));
        assertEquals(Arrays.asList("1"), Foo.Cache.getObjectAccessedWithin("ids", 250));
        // The write time is still 300 ms back, so freshness is refused.
        assertNull(Foo.Cache.getStringFresherThan("title", 250));
    }
}
