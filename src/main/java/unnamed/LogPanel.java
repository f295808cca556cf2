/*
 * Shows log lines in a read-only text area inside a vertically scrolling pane, with Clear and Save
 * As buttons beneath it. appendLine adds each line to the end and moves the caret there. Clear
 * empties the area. Save As asks for a file with a save dialog, reads the text on the calling
 * thread, then writes its bytes from a task handed to BackgroundRunner. Both actions read the
 * textArea field, which buildLayout sets during construction.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * Class LogPanel.
 */
public final class LogPanel extends JPanel {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 2621142659697028893L;

	/** The text area. */
	private JTextArea textArea = null;

	/** The clear action. */
	private Action clearAction = new AbstractAction("Clear") {
		private static final long serialVersionUID = -700621004864177004L;

		public void actionPerformed(ActionEvent e) {
			textArea.setText("");
		}
	};

	/** The save action. */
	private Action saveAction = new AbstractAction("Save As..") {
		private static final long serialVersionUID = -700621004864177004L;

		public void actionPerformed(ActionEvent e) {
			JFileChooser fileChooser = new JFileChooser();
			// The chooser opens in the process's working directory.
			fileChooser.setCurrentDirectory(new File("."));
			int result = fileChooser.showSaveDialog(getParent());
			// A cancelled or failed dialog returns before anything is written.
			if (result != JFileChooser.APPROVE_OPTION) return;
			final File file = fileChooser.getSelectedFile();
			// The text is captured now, so later appends or a Clear do not change what is saved;
			// getBytes uses the platform default charset.
			final String text = textArea.getText();
			BackgroundRunner.runInBackground(
				new Runnable() {
					public void run() {
						FileUtil.writeBytes(file, text.getBytes());
					}
				}
			);
		}
	};

	/**
	 * Instantiates a new log panel.
	 *
	 */
	public LogPanel() {
		buildLayout(this);
	}

	/**
	 * Append line.
	 *
	 * @param line the text line
	 */
	public void appendLine(String line) {
		// A newline only separates entries: appending "a" then "b" gives "a\nb", with no leading
		// or trailing newline.
		boolean first = (textArea.getText().length() == 0);
		if (!first) textArea.insert("\n", textArea.getText().length());
		textArea.insert(line, textArea.getText().length());
		// Moving the caret to the end keeps the newest line in view.
		textArea.setCaretPosition(textArea.getText().length());
	}

	/**
	 * Builds the layout.
	 *
	 * @param panel the panel
	 */
	private void buildLayout(JPanel panel) {
		// This must run before any action fires, because both actions use this field.
		textArea = createTextArea();
		JScrollPane scrollPane = new JScrollPane(
			textArea,
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
		);
		scrollPane.setAutoscrolls(true);
		scrollPane.setPreferredSize(new Dimension(-1, 96));
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(ComponentFactory.createNamedButton(clearAction, "Clear", "Clear log"));
		buttonPanel.add(ComponentFactory.createNamedButton(saveAction, "Save As", "Save log to the file"));
		panel.setBorder(new TitledBorder("Log"));
		panel.setLayout(new BorderLayout());
		panel.add(scrollPane, BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Creates the text area.
	 *
	 * @return the text area
	 */
	private JTextArea createTextArea() {
		JTextArea textArea = new JTextArea();
		textArea.setAutoscrolls(true);
		textArea.setEditable(false);
		textArea.setWrapStyleWord(true);
		textArea.setFont(textArea.getFont().deriveFont(10.0f));
		return textArea;
	}

}
