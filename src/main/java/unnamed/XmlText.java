package unnamed;

/**
 * An AMF3 XML value, held as its text.
 */
public final class XmlText {

    public final String text;

    public XmlText(final String text) {
        this.text = text;
    }
}
