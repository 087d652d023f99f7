/*
 * Renders the HTML page behind a URL into a small image and returns the encoded bytes. One
 * JEditorPane, fixed at the scan size inside a packed JFrame, uses SynchronHTMLEditorKit to load
 * pages. createImage runs run() through HTMLDocument.render, and run() paints the pane, scales the
 * result to the target size and writes it into baos. The pane, frame and baos are reused for every
 * page, so calls must not overlap, and dispose() releases the frame.
 */
package com.inet.sitemap;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;

public class Thumbshots implements Runnable {
    
    static{
        try{
	        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    }catch(Exception ex){}
    }
    
    private final Dimension dim;
    private final String extension;
    private final int targetWidth;
    private final int targetHeight;
    private final JFrame frame = new JFrame();
    private final JEditorPane pane = new JEditorPane();
    private final ByteArrayOutputStream baos = new ByteArrayOutputStream();

    /**
     * Property keys and their defaults are scanWidth 1024, scanHeight 768, targetWidth 120,
     * targetHeight 90 and extension jpg. extension serves as both the ImageIO format name and the
     * file suffix.
     */
    public Thumbshots(Properties prop) {
        final int scanWidth = getInt(prop, "scanWidth", 1024);
        final int scanHeight = getInt(prop, "scanHeight", 768);
        
        dim = new Dimension(scanWidth, scanHeight);
        
        targetWidth = getInt(prop, "targetWidth", 120);
        targetHeight = getInt(prop, "targetHeight", 90);
        extension = prop.getProperty("extension", "jpg");
        
        pane.setPreferredSize(dim);
        pane.setMinimumSize(dim);
        pane.setMaximumSize(dim);
        pane.setBorder(null);
        
        frame.getContentPane().add(pane);
        frame.pack();
        
        pane.setSize(dim);
        pane.setEditorKitForContentType("text/html", new SynchronHTMLEditorKit());
    }

    /**
     * Any failure, whether a missing key (parseInt of null) or non-numeric text, returns
     * defaultValue.
     */
    private int getInt(Properties prop, String key, int defaultValue) {
        try {
            return Integer.parseInt(prop.getProperty(key));
        }catch(Throwable th){
            return defaultValue;
        }
    }


    public byte[] createImage(URL url) throws IOException {
        pane.setPage(url);
        Thread.yield();
        HTMLDocument doc = (HTMLDocument)pane.getDocument();
        
        Thread.yield();
        baos.reset();
        // render runs run() while holding the document's read lock, so the document cannot change
        // during painting.
        doc.render(this);
        
        return baos.toByteArray();
    }
    
    /**
     * Builds a relative path from the URL's file part. An empty file or one ending in '/' gets '_'
     * appended, one leading '/' is removed, and only the last segment is URL-encoded as UTF-8. For
     * example, "/docs/" gives "docs/_.jpg" and "/p?x=1" gives "p%3Fx%3D1.jpg".
     */
    public String createFileName(URL url) {
        String file = url.getFile();
        if(file.length()==0 || file.charAt(file.length()-1)=='/')
            file+='_';
        if(file.charAt(0)=='/') file = file.substring(1);
        int index = file.lastIndexOf('/');
        try{
            file = file.substring(0, index+1)+URLEncoder.encode(file.substring(index+1), "UTF8");
        }catch(Exception ex){}
        return file+'.'+extension;
    }
    
    public void dispose() {
        frame.dispose();
    }

    public void run() {
        // try to paint it into a BufferedImage and save it into a thumbnail image
        final BufferedImage image = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        pane.paint(g);
        BufferedImage thumb = new BufferedImage(targetWidth,targetHeight, BufferedImage.TYPE_INT_RGB);
        Image small = image.getScaledInstance(targetWidth, targetHeight, Image.SCALE_AREA_AVERAGING);
        thumb.getGraphics().drawImage(small, 0, 0, frame);
        small.flush();
        try {
            // If ImageIO has no writer for extension, write returns false and baos stays empty, so
            // createImage returns an empty array.
            ImageIO.write(thumb, extension, baos);
        }catch (IOException ioe) {
            ioe.printStackTrace();
        }       
    }

}
