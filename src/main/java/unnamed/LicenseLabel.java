/*
 * Right-aligned, bold italic label that shows the state of a given license.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Displays the license.
 */
public final class LicenseLabel extends JLabel {

	private static final long serialVersionUID = -5357984812278762581L;

	public LicenseLabel() {
		super();

		setBorder(new EmptyBorder(0, 4, 0, 4));
		// Keeps the current font family and only changes style and size to 18 points.
		setFont(getFont().deriveFont(Font.BOLD | Font.ITALIC, 18f));
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	public void showLicense(final License lic) {
		// show license
		if (lic.isEvaluation() || lic.isExpired()) {
			setForeground(Color.RED);
			setText("Evaluation Version");
		} else {
			setForeground(Color.BLUE);
			setText("Licensed to: " + lic.getLicensee());
		}
	}
}
