/*
 * Reads the page named on the command line through HtmlReader, prints each distinct link found in
 * anchor tags and meta refresh tags, then renders the page with Thumbshots and writes the image
 * under the output folder. The reader is used in a fixed order: text, tag, attributes until
 * ENDTAG, then the text that follows.
 */
package com.inet.sitemap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Lists the links of one page, each once, and writes its thumbnail into a folder. System
 * properties such as -DtargetWidth, -DtargetHeight and -Dextension=png set the thumbnail.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("usage: java com.inet.sitemap.Example <page URL> [output folder]");
            System.exit(1);
        }
        URL page = new URL(args[0]);
        File folder = new File(args.length > 1 ? args[1] : ".");

        HtmlReader reader = new HtmlReader(new InputStreamReader(page.openStream(), "UTF-8"));
        // A set of Links keeps each link once, compared by path and query.
        Set<Link> links = new LinkedHashSet<Link>();
        // A one-element array lets readTag report whether the tag was a closing one, alongside the
        // tag code it returns.
        boolean[] isEndTag = new boolean[1];
        while (!reader.eof()) {
            reader.readText(false);
            short tag = reader.readTag(isEndTag);
            // Unknown tag names give 0, and closing tags carry no link, so skipTag passes over the
            // rest of either.
            if (tag <= 0 || isEndTag[0]) {
                reader.skipTag();
                continue;
            }
            String href = null, httpEquiv = null, content = null;
            // Each unneeded attribute has its value skipped, so the next readTagAttribut starts at
            // the next attribute name.
            each: while (!reader.eof()) {
                switch (reader.readTagAttribut()) {
                    case HtmlReader.ENDTAG: break each;
                    case HtmlReader.HREF: href = reader.readTagAttributString(); break;
                    case HtmlReader.HTTP_EQUIV: httpEquiv = reader.readTagAttributString(); break;
                    case HtmlReader.CONTENT: content = reader.readTagAttributString(); break;
                    default: reader.skipTagAttributValue();
                }
            }
            String text = null;
            if (tag == HtmlReader.A) {
                // After an opening A tag, the text up to the next tag is its label, e.g. "B" for
                // <A HREF=b.html>B</A>.
                text = reader.readText(false);
            } else if ("refresh".equalsIgnoreCase(httpEquiv) && content != null) {
                // For "0; url=next.html" the index is 3, and substring(7) gives "next.html".
                // Lowercasing is used only for the search, so the URL keeps its case.
                int index = content.toLowerCase().indexOf("url=");
                href = index < 0 ? null : content.substring(index + 4).trim();
            } else {
                // Any other tag drops its href, so only anchors and refresh meta tags are listed.
                href = null;
            }
            if (href == null) continue;
            Link link = new Link(new URL(page, href));
            // add returns false for a link already seen, so a duplicate prints nothing.
            if (links.add(link)) {
                System.out.println(text == null ? link.url.toString() : link.url + "  " + text);
            }
        }

        // All system properties are passed on, so -D options reach Thumbshots.
        Thumbshots thumbshots = new Thumbshots(System.getProperties());
        byte[] image = thumbshots.createImage(page);
        // The file name can contain folders, e.g. "docs/_.jpg", which is why the parent folder is
        // created first.
        File file = new File(folder, thumbshots.createFileName(page));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(image);
        out.close();
        System.out.println(file.getPath() + ": " + image.length + " bytes");
        thumbshots.dispose();
    }
}
