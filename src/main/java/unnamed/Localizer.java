package unnamed;

import java.awt.Image;

import javax.swing.Icon;

/**
 * Supplies the images of the user interface by id; context is the asking component or null.
 */
public interface Localizer {

	public Image getImage(Object context, String id);

	public Icon getIcon(Object context, String id);
}
