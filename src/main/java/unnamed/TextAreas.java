package unnamed;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.JTextArea;

/**
 * Factory to create text areas with a monospaced font and a margin.
 */
public final class TextAreas {

	/**
	 * One Insets and one Font instance are shared by every text area this creates.
	 */
	private static final Insets margin = new Insets(2, 8, 2, 2);
	private static final Font font = new Font("Monospaced", Font.PLAIN, 16);

	/**
	 * Returns a new text area showing the given object's text (empty for null). The text area uses a margin and font other than default.
	 */
	public static JTextArea create(Object text) {
		JTextArea ta = new JTextArea();
		ta.setFont(font);
		ta.setMargin(margin);
		// Text comes from toString, so any object can be passed.
		ta.setText(text == null ? "" : text.toString());
		return ta;
	}

	/**
	 * Prevents instantiation from the outside.
	 */
	private TextAreas() {
		// nothing to do
	}
}
