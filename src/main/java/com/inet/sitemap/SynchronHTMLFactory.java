/*
 * Builds the standard HTML views but makes each ImageView load synchronously and requests its
 * image at once, so the image is already present when the view is painted.
 */
package com.inet.sitemap;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

class SynchronHTMLFactory extends HTMLEditorKit.HTMLFactory {
    
    public View create(Element elem) {
        View v = super.create(elem);
        if(v instanceof ImageView) {
            ((ImageView)v).setLoadsSynchronously(true);
            ((ImageView)v).getImage();
        }
        return(v);
    }
}
