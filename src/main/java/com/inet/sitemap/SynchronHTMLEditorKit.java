/*
 * An HTMLEditorKit whose documents load synchronously (a negative load priority makes
 * JEditorPane.setPage load before it returns), drop unknown tags and insert content in large token
 * batches, and whose shared view factory loads images synchronously.
 */
package com.inet.sitemap;

import javax.swing.text.Document;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

class SynchronHTMLEditorKit extends HTMLEditorKit {
    
    private static final ViewFactory defaultFactory = new SynchronHTMLFactory();

    public Document createDefaultDocument() {
        Document doc = super.createDefaultDocument();
        if(doc instanceof HTMLDocument) {
            ((HTMLDocument)doc).setAsynchronousLoadPriority(-1);
            ((HTMLDocument)doc).setPreservesUnknownTags(false);
            ((HTMLDocument)doc).setTokenThreshold(100000);
        }
        return doc;
    }
    
    public ViewFactory getViewFactory() {
        return defaultFactory;
    }
}
