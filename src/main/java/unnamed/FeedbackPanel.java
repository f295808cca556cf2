/*
 * Swing panel for a feedback form, with a header on top and a three-row grid below that holds the
 * email, subject and message inputs. The constructor's arguments prefill the email field and the
 * message area. The panel keeps those inputs in fields, so the getters read whatever the user has
 * entered at the moment they are called.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public final class FeedbackPanel extends JPanel {

	private static final long serialVersionUID = -945021541342467480L;
	private JTextField emailField = null;
	private JComboBox subjectBox = null;
	private JTextArea messageArea = null;

	public FeedbackPanel(String email, String message) {
		super(new BorderLayout());
		add(createHeader(), BorderLayout.NORTH);
		add(createForm(email, message), BorderLayout.CENTER);
	}
	
	public String getEmail() {
		return emailField.getText();
	}

	public String getSubject() {
		// Always one of the three labels from createSubjectBox, since the box isn't editable and
		// opens with the first label selected.
		return subjectBox.getSelectedItem().toString();
	}

	public String getMessage() {
		return messageArea.getText();
	}

	private HeaderPanel createHeader() {
		HeaderPanel header = new HeaderPanel();
		header.setTitle("Feedback");
		header.setDescription("Please don't hesitate to provide us with your feedback!");
		return header;
	}
	
	private JPanel createForm(String email, String msgText) {
		GridBagLayout layout = new GridBagLayout();
		// Only the middle column, which holds the inputs, has weight, so it alone takes extra
		// width. columnWidths and rowHeights set minimum sizes, which gives the message row at
		// least 160 pixels.
		layout.columnWeights = new double[] { 0, 1, 0 };
		layout.columnWidths = new int[] { 120, 420, 48 };
		layout.rowHeights = new int[] { 32, 32, 32, 160 };
		layout.rowWeights = new double[] { 0, 0, 0, 0 };
		
		JPanel panel = new JPanel(layout);
		panel.setBorder(new EmptyBorder(16, 0, 16, 0));

		/* Email Field */
		int row = 0;
		panel.add(ComponentFactory.createFieldLabel("Email "), ComponentFactory.createConstraints(0, row, 1, 1));
		panel.add(emailField = new JTextField(email), ComponentFactory.createConstraints(1, row, 1, 1));
		// Empty label that fills the third column so each row covers all three columns.
		panel.add(ComponentFactory.createLabel(""), ComponentFactory.createConstraints(2, row++, 1, 1));
		
		/* Subject Box */
		panel.add(ComponentFactory.createFieldLabel("Subject "), ComponentFactory.createConstraints(0, row, 1, 1));
		panel.add(subjectBox = createSubjectBox(), ComponentFactory.createConstraints(1, row, 1, 1));
		panel.add(ComponentFactory.createLabel(""), ComponentFactory.createConstraints(2, row++, 1, 1));
		
		/* Message Text */
		panel.add(ComponentFactory.createFieldLabel("Message "), ComponentFactory.createConstraints(0, row, 1, 1));
		panel.add(new JScrollPane(messageArea = new JTextArea(msgText)), ComponentFactory.createSpanConstraints(1, row, 1, 2, 1));
		
		return panel;
	}
	
	private JComboBox createSubjectBox() {
		JComboBox box = new JComboBox(new Object[] { "Question", "Comment", "Bug Report" });
		box.setFocusable(false);
		return box;
	}
}
