package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Class DialogFactory.
 */
public final class DialogFactory {

	/**
	 * Builds an OK-Cancel dialog
	 *
	 * @param dialog the dialog
	 * @param panel the panel
	 * @param okAction the optional OK action
	 * @return the jdialog
	 */
	public static JDialog buildOkCancelDialog(JDialog dialog, JPanel panel,
			Action okAction) {
		return buildOkCancelDialog(dialog, panel, okAction, null);
	}

	/**
	 * Builds an OK-Cancel dialog.
	 *
	 * @param dialog the dialog
	 * @param panel the panel
	 * @param okAction the optional OK action
	 * @param cancelAction the optional cancel action
	 * @return the JDialog
	 */
	public static JDialog buildOkCancelDialog(final JDialog dialog,
			JPanel panel, final Action okAction, final Action cancelAction) {
		// Buttons are right-aligned, and the OK button is added first so it sits to the left of
		// Cancel.
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT), false);
		buttonPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
		buttonPanel.add(ComponentFactory.createButton(
				new AbstractAction() {
					private static final long serialVersionUID = 598608636179393441L;

					// The OK action runs before the dialog is hidden, so it can still read the
					// panel. If it throws, the dialog stays open.
					public void actionPerformed(ActionEvent e) {
						if (okAction != null) okAction.actionPerformed(e);
						dialog.setVisible(false);
						dialog.dispose();
					}
				},
				okAction == null ? "OK" : (String) okAction.getValue(Action.NAME),
				okAction == null ? null : (String) okAction.getValue(Action.SHORT_DESCRIPTION)
			));
		final JDialog dialogRef = dialog;
		buttonPanel.add(ComponentFactory.createButton(
				new AbstractAction() {
					private static final long serialVersionUID = 2983155769642242381L;

					// Cancel never invokes cancelAction; that action only supplies the button's
					// text and tooltip. Clearing the content pane detaches the caller's panel from
					// the dialog.
					public void actionPerformed(ActionEvent e) {
						dialogRef.setVisible(false);
						dialogRef.getContentPane().removeAll();
						dialogRef.dispose();
					}
				},
				cancelAction == null ? "Cancel" : (String) cancelAction.getValue(Action.NAME),
				cancelAction == null ? null : (String) cancelAction.getValue(Action.SHORT_DESCRIPTION)
			));
		return layoutDialog(dialog, panel, buttonPanel);
	}

	/**
	 * Builds an OK dialog.
	 *
	 * @param dialog the dialog
	 * @param panel the panel
	 * @return the j dialog
	 */
	public static JDialog buildOkDialog(JDialog dialog, JPanel panel) {
		return buildOkDialog(dialog, panel, null);
	}

	/**
	 * Builds an OK dialog.
	 *
	 * @param dialog the dialog
	 * @param panel the panel
	 * @param okAction the optional OK action
	 * @return the JDialog
	 */
	public static JDialog buildOkDialog(final JDialog dialog, JPanel panel,
			final Action okAction) {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT), false);
		buttonPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
		buttonPanel.add(ComponentFactory.createButton(
				new AbstractAction() {
					private static final long serialVersionUID = 598608636179393441L;

					public void actionPerformed(ActionEvent e) {
						// The OK action runs before the dialog is hidden, disposed and emptied, so
						// the panel's contents are still readable.
						if (okAction != null) okAction.actionPerformed(e);
						dialog.setVisible(false);
						dialog.getContentPane().removeAll();
						dialog.dispose();
					}
				},
				okAction == null	? "OK" : (String) okAction.getValue(Action.NAME),
				okAction == null ? null : (String) okAction.getValue(Action.SHORT_DESCRIPTION)
			));
		return layoutDialog(dialog, panel, buttonPanel);
	}

	/**
	 * Creates a dialog.
	 *
	 * @param frame the parent frame
	 * @param title the title
	 * @return the jdialog
	 */
	public static JDialog createDialog(JFrame frame, String title) {
		// The dialog is modal. The frame must not be null because its icon is copied.
		JDialog dialog = new JDialog(frame, title, true);
		dialog.setIconImage(frame.getIconImage());
		return dialog;
	}

	/**
	 * Layouts the dialog.
	 *
	 * @param dialog the dialog
	 * @param panel the panel
	 * @param buttonPanel the button panel
	 * @return the jdialog
	 */
	private static JDialog layoutDialog(JDialog dialog, JPanel panel,
			JPanel buttonPanel) {
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// pack must come before centering so that setLocationRelativeTo uses the final size.
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getParent());
		dialog.setResizable(false);
		return dialog;
	}

	/**
	 * Instantiates a new dialog factory.
	 */
	private DialogFactory() {
	}

}
