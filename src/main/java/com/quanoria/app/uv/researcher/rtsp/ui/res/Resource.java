/*
 * Loads images from the classpath next to this class: a relative path resolves against this
 * package and a path starting with "/" against the classpath root. getImage returns null on any
 * failure, including a missing resource, where the stream is null and ImageIO.read throws.
 */
package com.quanoria.app.uv.researcher.rtsp.ui.res;

import java.awt.Image;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class Resource {

    /**
     * Exists only to supply a Class for the resource lookups.
     */
    private static Resource instance = new Resource();

    public static Image getImage(final String path) {
        try {
            return ImageIO.read(getResourceAsStream(path));
        } catch (final Exception e) {
            return null;
        }
    }

    public static Icon getIcon(final String path) {
        return new ImageIcon(getImage(path));
    }

    public static final Class getResource() {
        return instance.getClass();
    }

    public static final InputStream getResourceAsStream(final String path) {
        return getResource().getResourceAsStream(path);
    }

    private Resource() {
    }
}
