/*
 * Builds a fixed-size Swing panel that shows evaluation limits as HTML. A header with a fixed
 * title sits at the top, and a scrolling, read-only HTML view of the text passed to the
 * constructor fills the rest.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

/**
 * Panel informing the user about {@code trial version} limitations.
 */
public final class EvaluationPanel extends JPanel {
  private static final long serialVersionUID = -7043018042510698648L;

  /**
   * The given string is rendered as HTML, so plain text shows without line breaks unless it
   * carries HTML markup. The preferred size is 640 by 480 pixels.
   */
  public EvaluationPanel(String evaluationLimits) {
    super(new BorderLayout());
    add(createHeader(), BorderLayout.NORTH);
    add(createBody(evaluationLimits), BorderLayout.CENTER);
    setPreferredSize(new Dimension(640, 480));
  }

  private HeaderPanel createHeader() {
    HeaderPanel headerPanel = new HeaderPanel();
    headerPanel.setTitle("Evaluation Version Limitations");
    // The description is set to an empty string, so the header shows only its title.
    headerPanel.setDescription("");
    return headerPanel;
  }

  private JComponent createBody(String evaluationLimits) {
    JEditorPane editorPane = new JEditorPane();
    editorPane.setBorder(new EmptyBorder(4, 4, 4, 4));
    // The content type must be set before setText so the string is parsed as HTML rather than
    // shown as raw markup.
    editorPane.setContentType("text/html");
    editorPane.setEditable(false);
    editorPane.setText(evaluationLimits);
    return new JScrollPane(editorPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  }
}
