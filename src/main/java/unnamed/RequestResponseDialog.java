/*
 * Panel that takes its hyperlink listener from the parent, which must be a MainFrame, before
 * laying out its components.
 */
package unnamed;

import javax.swing.JFrame;

public final class RequestResponseDialog extends PcapInstallPanel {
  private static final long serialVersionUID = 6239064773045221151L;

  public RequestResponseDialog(final JFrame parent, final RtspResearcher c) {
    super();

    setHyperlinkListener(((MainFrame) parent).getHyperlinkListener());
    layoutComponents();
  }
}
