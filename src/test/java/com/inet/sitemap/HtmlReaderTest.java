/*
 * Checks HtmlReader's pull-style API by stepping through tags, attributes and text in the order a
 * caller must use. links covers tag and attribute codes, end tags, quoted, unquoted and empty
 * values, entities in values and input that arrives in two parts. text covers whitespace folding
 * and entity decoding.
 */
package com.inet.sitemap;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;

import org.junit.Test;

public class HtmlReaderTest {

    /**
     * Wraps the string in a UTF-8 byte stream and reader, as Example does with a page.
     */
    private static HtmlReader reader(String html) throws IOException {
        return new HtmlReader(new InputStreamReader(new ByteArrayInputStream(html.getBytes("UTF-8")), "UTF-8"));
    }

    @Test
    public void links() throws IOException {
        HtmlReader r = reader("<A HREF=b.html>B</A><a href='a.html?x=1&amp;y=2' title=\"it's\">"
                + "<META HTTP-EQUIV=\"refresh\" CONTENT=\"0; url=next.html\"><p class=x>");
        boolean[] isEndTag = new boolean[1];
        // Tag names match regardless of case: "A" and "a" both give HtmlReader.A.
        assertEquals(HtmlReader.A, r.readTag(isEndTag));
        assertFalse(isEndTag[0]);
        assertEquals(HtmlReader.HREF, r.readTagAttribut());
        assertEquals("b.html", r.readTagAttributString());
        assertEquals(HtmlReader.ENDTAG, r.readTagAttribut());
        assertEquals("B", r.readText(false));
        assertEquals(HtmlReader.A, r.readTag(isEndTag));
        assertTrue(isEndTag[0]);
        // The end tag </A> has no attributes, so ENDTAG comes at once.
        assertEquals(HtmlReader.ENDTAG, r.readTagAttribut());

        assertEquals(HtmlReader.A, r.readTag(isEndTag));
        assertFalse(isEndTag[0]);
        assertEquals(HtmlReader.HREF, r.readTagAttribut());
        // "&amp;" inside an attribute value decodes to "&".
        assertEquals("a.html?x=1&y=2", r.readTagAttributString());
        // The unknown attribute title gives 0, and its value must be skipped before the next
        // attribute can be read.
        assertEquals(0, r.readTagAttribut());
        r.skipTagAttributValue();
        assertEquals(HtmlReader.ENDTAG, r.readTagAttribut());

        assertEquals(HtmlReader.META, r.readTag(isEndTag));
        assertEquals(HtmlReader.HTTP_EQUIV, r.readTagAttribut());
        assertEquals("refresh", r.readTagAttributString());
        assertEquals(HtmlReader.CONTENT, r.readTagAttribut());
        assertEquals("0; url=next.html", r.readTagAttributString());
        assertEquals(HtmlReader.ENDTAG, r.readTagAttribut());

        // The unknown tag p gives 0; skipTag consumes it to its '>', which leaves the input at its
        // end.
        assertEquals(0, r.readTag(isEndTag));
        r.skipTag();
        assertTrue(r.eof());

        // value rules: no '=' consumes nothing, an empty value is null, the other quote kind stays
        r = reader("<a download href=\"\" title=\"it's\">");
        r.readTag(isEndTag);
        assertEquals(0, r.readTagAttribut());
        assertNull(r.readTagAttributString());
        assertEquals(HtmlReader.HREF, r.readTagAttribut());
        assertNull(r.readTagAttributString());
        assertEquals(0, r.readTagAttribut());
        assertEquals("it's", r.readTagAttributString());
        assertEquals(HtmlReader.ENDTAG, r.readTagAttribut());

        // a stream that arrives in two parts is read to its end
        r = new HtmlReader(new InputStreamReader(new SequenceInputStream(
                new ByteArrayInputStream("x<a ".getBytes("UTF-8")), new ByteArrayInputStream("href=b.html>".getBytes("UTF-8"))), "UTF-8"));
        // Only the text before the tag is returned; a tag split across the two parts "x<a " and
        // "href=b.html>" is still read whole.
        assertEquals("x", r.readText(false));
        assertEquals(HtmlReader.A, r.readTag(isEndTag));
        assertEquals(HtmlReader.HREF, r.readTagAttribut());
        assertEquals("b.html", r.readTagAttributString());
    }

    @Test
    public void text() throws IOException {
        HtmlReader r = reader("a  b\n c<b>");
        // With false, runs of spaces and newlines fold into one space; with true the text is kept
        // as written.
        assertEquals("a b c", r.readText(false));
        assertEquals(0, r.readTag(new boolean[1]));
        assertEquals("a  b\n c", reader("a  b\n c").readText(true));
        // Named, decimal and hex references all decode: "&#65;" and "&#x41;" both give 'A'.
        assertEquals("&AA\u00c4", reader("&amp;&#65;&#x41;&Auml;").readText(false));
        // An unknown entity and a lone ampersand stay as written.
        assertEquals("&foo; & x", reader("&foo; & x").readText(false));
        assertEquals("\u2227 \u2228 \u03be \u22a5", reader("&and; &or; &xi; &perp;").readText(false));
        // "&x41;" lacks the '#', so it is not numeric and stays unchanged.
        assertEquals("\u03be &x41;", reader("&#x3BE; &x41;").readText(false));
    }
}
