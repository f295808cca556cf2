/*
 * Shows an RTP packet's padding data as hex text from HeaderParser.toHexWrapped in a titled scroll
 * pane, with a preferred size of 960 by 480.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public final class PacketContentPanel extends JPanel {
	private static final long serialVersionUID = 2528431624302190288L;

	public PacketContentPanel(RtpPacket parameter) {
		super(new BorderLayout());
		setBackground(Color.WHITE);
		setBorder(new EtchedBorder());
		setPreferredSize(new Dimension(960, 480));
		String s = HeaderParser.toHexWrapped(parameter.getPaddingData(), ",", 8);
		add(Panels.titledScroll(TextAreas.create(s), "Content"), "Center");
	}
}
