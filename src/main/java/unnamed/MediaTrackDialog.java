/*
 * Panel that takes its hyperlink listener from the parent, which must be a MainFrame, before
 * laying out its components.
 */
package unnamed;

import javax.swing.JFrame;

public final class MediaTrackDialog extends RootPrivilegesPanel {
  private static final long serialVersionUID = -8993953674145707371L;

  public MediaTrackDialog(final JFrame parent, final RtspResearcher c) {
    super();

    setHyperlinkListener(((MainFrame) parent).getHyperlinkListener());
    layoutComponents();
  }
}
