/*
 * Loads every image named by the UIResource enumeration into two maps keyed by resource id: one
 * holds the raw images, the other holds icons wrapping them. Lookups are then answered from those
 * maps. An image lookup for an unknown id falls back to the application image, while an icon
 * lookup for it returns null.
 */
package unnamed;

import com.quanoria.app.uv.researcher.rtsp.ui.res.Resource;
import com.quanoria.app.uv.researcher.rtsp.ui.res.UIResource;

import java.awt.Image;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class ResourceImageCache extends SilentLocalizer {
    private Image applicationImage = null;
    private Map<String, Image> imageMap = null;
    private Map<String, Icon> iconMap = null;

    public ResourceImageCache(final File denotedPath, final String filterKey) {
        super(denotedPath, filterKey);

        this.iconMap = new HashMap<String, Icon>(64);
        this.imageMap = new HashMap<String, Image>(64);

        for (final UIResource iterable_element : UIResource.values()) {
            final String id = iterable_element.get();

            final Image image = Resource.getImage(id);

            // When Resource.getImage returns null for an id, neither map gets an entry for it, so
            // later lookups of that id miss.
            if (image != null) {
                this.iconMap.put(id, new ImageIcon(image));
                this.imageMap.put(id, image);
            }
        }

        // Null if the application resource itself did not load; in that case getImage returns null
        // for any unknown id.
        this.applicationImage = this.imageMap.get(UIResource.APPLICATION.get());
    }

    @Override
    public Image getImage(final Object arg0, final String id) {
        final Image i = this.imageMap.get(id);

        if (i == null) {
            return this.applicationImage;
        } else {
            return i;
        }
    }

    @Override
    public Icon getIcon(final Object arg0, final String id) {
        return this.iconMap.get(id);
    }
}
