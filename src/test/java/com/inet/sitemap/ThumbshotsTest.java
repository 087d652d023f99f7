/*
 * Renders a local HTML page that shows only a solid red picture through Thumbshots and checks the
 * decoded thumbnail's size and that red pixels survive, with default and custom properties. It
 * then checks the file names built from URLs. Each Thumbshots is disposed after use.
 */
package com.inet.sitemap;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThumbshotsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A fresh Thumbshots for each call, disposed in finally so that even a failing createImage
     * releases it.
     */
    private static byte[] thumbnail(Properties prop, URL url) throws IOException {
        Thumbshots shots = new Thumbshots(prop);
        try {
            return shots.createImage(url);
        }finally{
            shots.dispose();
        }
    }

    private static boolean hasRed(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                // A pixel counts as red when its red channel is above 200 and green and blue are
                // below 60. For example, 0xff0000 passes, and the margins allow for colours
                // shifted by scaling and compression.
                if ((rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 60 && (rgb & 0xff) < 60) return true;
            }
        return false;
    }

    @Test
    public void thumbnail() throws IOException {
        // The 1000x700 picture fills the page, so any rendered part of it shows red.
        BufferedImage red = new BufferedImage(1000, 700, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 700; y++)
            for (int x = 0; x < 1000; x++) red.setRGB(x, y, 0xff0000);
        ImageIO.write(red, "png", folder.newFile("red.png"));
        File page = folder.newFile("page.html");
        FileOutputStream out = new FileOutputStream(page);
        out.write("<html><body><img src=\"red.png\" width=1000 height=700></body></html>".getBytes("UTF-8"));
        out.close();
        URL url = page.toURI().toURL();

        BufferedImage image = ImageIO.read(new ByteArrayInputStream(thumbnail(new Properties(), url)));
        // Empty Properties give a 120x90 thumbnail.
        assertEquals(120, image.getWidth());
        assertEquals(90, image.getHeight());
        assertTrue(hasRed(image));

        Properties prop = new Properties();
        prop.setProperty("targetWidth", "40");
        prop.setProperty("targetHeight", "30");
        prop.setProperty("extension", "png");
        image = ImageIO.read(new ByteArrayInputStream(thumbnail(prop, url)));
        assertEquals(40, image.getWidth());
        assertEquals(30, image.getHeight());
        assertTrue(hasRed(image));

        prop.setProperty("targetWidth", "wide");
        image = ImageIO.read(new ByteArrayInputStream(thumbnail(prop, url)));
        // A non-numeric width falls back to the default 120 instead of throwing.
        assertEquals(120, image.getWidth());

        prop.setProperty("extension", "nope");
        // An unknown extension gives an empty array rather than an exception.
        assertEquals(0, thumbnail(prop, url).length);
    }

    @Test
    public void fileName() throws IOException {
        Thumbshots shots = new Thumbshots(new Properties());
        // The host is dropped and folders kept. A path ending in '/' is named "_", a space becomes
        // '+', and '?' and '=' become %3F and %3D.
        assertEquals("docs/_.jpg", shots.createFileName(new URL("http://h.example/docs/")));
        assertEquals("docs/a+b.jpg", shots.createFileName(new URL("http://h.example/docs/a b")));
        assertEquals("a+b%3Fq%3D1.jpg", shots.createFileName(new URL("http://h.example/a b?q=1")));
        shots.dispose();
        Properties prop = new Properties();
        prop.setProperty("extension", "png");
        shots = new Thumbshots(prop);
        // The extension property sets only the suffix.
        assertEquals("docs/_.png", shots.createFileName(new URL("http://h.example/docs/")));
        shots.dispose();
    }
}
