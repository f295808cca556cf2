package unnamed;

/**
 * Told when a HyperlinkLabel is clicked.
 */
public interface HyperlinkCallback {

	/**
	 * @param command the label's command, by default its text
	 */
	void hyperlinkActivated(String command);
}
