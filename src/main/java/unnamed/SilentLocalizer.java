package unnamed;

import java.awt.Image;
import java.io.File;

import javax.swing.Icon;

/**
 * Localizer that supplies nothing: every image and icon is null. Subclasses add the resources.
 */
public class SilentLocalizer implements Localizer {

	/**
	 * The locale folder and name are not read.
	 */
	public SilentLocalizer(final File localeDir, final String locale) {
	}

	@Override
	public Image getImage(final Object context, final String id) {
		return null;
	}

	@Override
	public Icon getIcon(final Object context, final String id) {
		return null;
	}
}
