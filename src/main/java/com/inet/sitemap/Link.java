package com.inet.sitemap;

import java.net.URL;

/**
 *  This class represents a URL and checks equals only with the file attribut.
 */
public final class Link{
    
    public final URL url;
    public URL baseURL;
    public String contentType;
    public long date;
    public int status;
    
    public Link(URL url){
        this.url = url;
        if (url==null) throw new NullPointerException();
    }

    /**
     * Only url.getFile(), the path plus query, is compared. Links on different hosts with the same
     * path and query are equal.
     */
    public boolean equals(Object o) {
        if (o instanceof Link) {
            return ((Link)o).url.getFile().equals(url.getFile());
        }
        return false;
    }

    /**
     * Hashes the same url.getFile() that equals compares, so equal links share a hash.
     */
    public int hashCode() {
        return url.getFile().hashCode();
    }
}
