/*
 * Builds a key-entry form with a header above and a labelled 40-column text field in a padded
 * centre panel. The field starts with the caller's current key, and getKey returns whatever the
 * field holds at the moment it is called.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Dialog body for entering a licence key; the field starts with the stored key.
 */
public final class LicenseKeyPanel extends JPanel {

	private static final long serialVersionUID = 3519467182904721653L;
	private JTextField keyField = null;

	public LicenseKeyPanel(final String currentKey) {
		super(new BorderLayout());
		add(new HeaderPanel(null, "Enter License Key", "Please enter the license key you have received."),
				BorderLayout.NORTH);
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(16, 16, 16, 16));
		panel.add(ComponentFactory.createFieldLabel("License Key "), BorderLayout.WEST);
		// The field is kept so that getKey can read the edited text later.
		panel.add(keyField = new JTextField(currentKey, 40), BorderLayout.CENTER);
		add(panel, BorderLayout.CENTER);
	}

	public String getKey() {
		return keyField.getText();
	}
}
