/*
 * Stacks a transaction's request and response in two equal grid rows, each as MessageDumper text
 * in a titled scroll pane; a missing request or response reaches describe as null.
 */
package unnamed;

import java.awt.GridLayout;

import javax.swing.JPanel;

public final class RtspMessagePanel extends JPanel {
	private static final long serialVersionUID = 1783418980852625044L;

	public RtspMessagePanel(RtspTransaction parameter) {
		super(new GridLayout(2, 1));
		RtspRequest rtsprequest = parameter.request == null ? null : (RtspRequest) parameter.request.payload;
		RtspResponse rtspresponse = parameter.response == null ? null : (RtspResponse) parameter.response.payload;
		add(Panels.titledScroll(TextAreas.create(MessageDumper.describe(rtsprequest)), "RTSP Request"));
		add(Panels.titledScroll(TextAreas.create(MessageDumper.describe(rtspresponse)), "RTSP Response"));
	}
}
