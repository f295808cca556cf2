/*
 * Swing panel for one media track. It shows a header with control path, codec and duration, and
 * two tables over the track's totalStats lists, one with all packets and one with RTCP only. The
 * table models read those lists directly and reveal new rows only when the session bus reports a
 * MEDIA_TRACK event for this track, which also refreshes the duration. A right-click or
 * double-click on an RTP row opens a non-modal dialog with the packet's content. The bus listener
 * is registered in the constructor and removed when the panel leaves its ancestor hierarchy.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableModel;

public final class MediaTrackPanel extends JPanel {
	final class MediaTrackListener extends EventBus.EventHandler {
		@Override
		public void onEvent(EventType parameter2, Object... parameter) {
			switch ((SessionEvent2) parameter2) {
			case MEDIA_TRACK:
				// Compares by identity, so only events whose first argument is this panel's own
				// MediaTrack instance update it.
				if (track == parameter[0]) {
					MediaTrackPanel.this.packetModel.notifyRowsAdded();
					MediaTrackPanel.this.rtcpModel.notifyRowsAdded();
					SwingUtils.ensureTableSelection(MediaTrackPanel.this.packetTable);
					SwingUtils.ensureTableSelection(MediaTrackPanel.this.rtcpTable);
					// Duration comes from totalStats, so it spans client and server packets
					// together.
					MediaTrackPanel.this.durationLabel
							.setText(TimeFormat.formatHmsMillis(MediaTrackPanel.this.track.totalStats.getDuration()));
				}
				break;
			default:
				break;
			}
		}

		public MediaTrackListener() {
		}
	}

	final class PacketDialogAction extends AbstractAction {
		private static final long serialVersionUID = 8265046181993909723L;
		private final RtpPacket packet;

		@Override
		public void actionPerformed(ActionEvent parameter) {
			PacketContentPanel packetContentPanel1 = new PacketContentPanel(this.packet);
			// Example title: "/trackID=1 RTP Packet  seq:42"; the two adjacent literals give the
			// double space.
			String title_c = new StringBuilder().append(track.getControlPath()).append(" RTP Packet ").append(" seq:")
					.append(this.packet.getSequenceNumber()).append("").toString();
			JDialog jdialog1 = new JDialog(frame, title_c, false);
			DialogFactory.buildOkDialog(jdialog1, packetContentPanel1);
			jdialog1.setResizable(true);
			jdialog1.setVisible(true);
		}

		public PacketDialogAction(RtpPacket parameter) {
			this.packet = parameter;
		}
	}

	final class TableMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent parameter) {
			// Handles only JTable sources. A single right-click shows a "View" popup and a double
			// left-click opens the dialog directly. Both first select the clicked row and act only
			// on RTP rows.
			int clickCount = parameter.getClickCount();
			Object obj = parameter.getSource();
			if (obj instanceof JTable) {
				JTable table = (JTable) obj;

				switch (clickCount) {
				case 1:
					if (SwingUtilities.isRightMouseButton(parameter)) {
						int row = table.rowAtPoint(parameter.getPoint());
						table.setRowSelectionInterval(row, row);
						// Column 0 is asked for, but the model returns the whole SessionEvent for
						// any column.
						SessionEvent session_event = (SessionEvent) table.getModel().getValueAt(row, 0);
						if (session_event.type == SessionEvent.EventType.RTP_PACKET) {
							JPopupMenu jpopupmenu = new JPopupMenu();
							jpopupmenu.add(SwingUtils.createMenuItem("View",
									new PacketDialogAction(((RtpTrackPacket) session_event.payload).packet)));
							jpopupmenu.show(table, parameter.getX(), parameter.getY());
						}
					}
					break;

				case 2:
					if (SwingUtilities.isLeftMouseButton(parameter)) {
						int row = table.rowAtPoint(parameter.getPoint());
						table.setRowSelectionInterval(row, row);
						SessionEvent session_event = (SessionEvent) table.getModel().getValueAt(row, 0);
						if (session_event.type == SessionEvent.EventType.RTP_PACKET) {
							PacketDialogAction packetdialogaction = new PacketDialogAction(
									((RtpTrackPacket) session_event.payload).packet);
							// The ActionEvent is never read, so null is passed.
							packetdialogaction.actionPerformed(null);
						}
					}
					break;
				}
			}
		}

		public TableMouseListener() {
		}
	}

	/**
	 * Table view over a live event list. visibleRows lags the list size and only moves forward
	 * through notifyRowsAdded, so rows appended elsewhere stay hidden until the bus handler runs.
	 */
	final class PacketTableModel extends AbstractTableModel {
		private static final long serialVersionUID = -4103520140081206304L;
		private final List<SessionEvent> packets;
		private int visibleRows = 0;

		@Override
		public int getColumnCount() {
			// Time and Description both render the same event object through PacketCellRenderer.
			return 2;
		}

		@Override
		public int getRowCount() {
			return this.visibleRows;
		}

		@Override
		public Object getValueAt(int parameter1, int parameter2) {
			return this.packets.get(parameter1);
		}

		/**
		 * Example: visibleRows 10 and list size 13 fire an insert for rows 10 to 12, then
		 * visibleRows becomes 13; a list that has not grown fires nothing.
		 */
		public void notifyRowsAdded() {
			int i = this.packets.size();
			if (i <= this.visibleRows) {
				return;
			}
			fireTableRowsInserted(this.visibleRows, i - 1);
			this.visibleRows = i;
		}

		public PacketTableModel(List<SessionEvent> parameter) {
			this.packets = parameter;
			this.visibleRows = this.packets.size();
		}
	}

	private static final long serialVersionUID = -9080719199261963543L;
	private final MediaTrack track;
	private final SessionWrapper session;
	private final Localizer eventStore;
	/**
	 * Stored so ancestorRemoved unregisters the same wrapper instance that was added.
	 */
	private EventBus.EventListener mediaListener = null;

	private JFrame frame = null;

	private JLabel controlLabel = null;
	private JLabel codecLabel = null;
	private JLabel durationLabel = null;
	private PacketTableModel packetModel = null;
	private PacketTableModel rtcpModel = null;
	private JTable packetTable = null;
	private JTable rtcpTable = null;

	/**
	 * Three rows: the control value spans columns 1 and 2, while codec and duration each pair with
	 * an empty label in column 2. Column 2 has weight 1 and takes any extra width, and i advances
	 * after each row.
	 */
	private JPanel createControlPanel() {
		GridBagLayout gridbaglayout = new GridBagLayout();
		gridbaglayout.columnWeights = (new double[] { 0.0D, 0.0D, 1.0D });
		gridbaglayout.columnWidths = (new int[] { 56, 200, 100 });
		gridbaglayout.rowHeights = (new int[] { 24, 24, 24 });
		gridbaglayout.rowWeights = (new double[] { 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D });
		JPanel jpanel1 = new JPanel();
		jpanel1.setLayout(gridbaglayout);
		jpanel1.setBorder(new EmptyBorder(8, 8, 24, 8));
		int i = 0;
		jpanel1.add(ComponentFactory.createLabel("Control: "), ComponentFactory.gridConstraints(0, i, 1, 1));
		this.controlLabel = ComponentFactory.createValueLabel("");
		jpanel1.add(this.controlLabel, ComponentFactory.gridConstraints(1, i++, 2, 1));
		jpanel1.add(ComponentFactory.createLabel("Codec: "), ComponentFactory.gridConstraints(0, i, 1, 1));
		this.codecLabel = ComponentFactory.createValueLabel("");
		jpanel1.add(this.codecLabel, ComponentFactory.gridConstraints(1, i, 1, 1));
		jpanel1.add(ComponentFactory.createValueLabel(""), ComponentFactory.gridConstraints(2, i++, 1, 1));
		jpanel1.add(ComponentFactory.createLabel("Duration: "), ComponentFactory.gridConstraints(0, i, 1, 1));
		this.durationLabel = ComponentFactory.createValueLabel("");
		jpanel1.add(this.durationLabel, ComponentFactory.gridConstraints(1, i, 1, 1));
		jpanel1.add(ComponentFactory.createValueLabel(""), ComponentFactory.gridConstraints(2, i++, 1, 1));
		jpanel1.add(new JPanel(), ComponentFactory.gridConstraints(2, 1, 1, 7, 1));
		return jpanel1;
	}

	private JTable createTable(TableModel parameter) {
		PacketCellRenderer packetCellRenderer0 = new PacketCellRenderer(this.eventStore);
		DefaultTableColumnModel defaulttablecolumnmodel = new DefaultTableColumnModel();
		defaulttablecolumnmodel.addColumn(ComponentFactory.createColumn(0, 100, false, "Time", packetCellRenderer0, null));
		defaulttablecolumnmodel.addColumn(ComponentFactory.createColumn(1, 150, true, "Description", packetCellRenderer0, null));
		JTable jtable = new JTable(parameter, defaulttablecolumnmodel);
		// 4 is JTable.AUTO_RESIZE_ALL_COLUMNS.
		jtable.setAutoResizeMode(4);
		jtable.setRowHeight(36);
		jtable.addMouseListener(new TableMouseListener());
		// 0 is ListSelectionModel.SINGLE_SELECTION, matching the single-row selections made by the
		// mouse listener.
		jtable.getSelectionModel().setSelectionMode(0);
		return jtable;
	}

	public MediaTrackPanel(JFrame parameter1, MediaTrack parameter2, SessionWrapper parameter3, Localizer parameter4) {
		setLayout(new BorderLayout());
		this.frame = parameter1;
		this.track = parameter2;
		this.session = parameter3;
		this.eventStore = parameter4;
		JPanel jpanel3 = createControlPanel();
		add(jpanel3, "North");
		JPanel jpanel4 = new JPanel(new GridLayout(2, 1));
		// Each model wraps a live totalStats list and starts with every event already present
		// visible.
		this.packetTable = createTable(this.packetModel = new PacketTableModel(track.totalStats.events));
		jpanel4.add(Panels.titledScroll(this.packetTable, "RTP/RTCP packets"), "Center");
		this.rtcpTable = createTable(this.rtcpModel = new PacketTableModel(track.totalStats.rtcpEvents));
		jpanel4.add(Panels.titledScroll(this.rtcpTable, "RTCP packets only"), "South");
		add(jpanel4, "Center");
		// Labels exist only once createControlPanel has run, so their text is set afterwards.
		this.controlLabel.setText(parameter2.getControlPath());
		this.codecLabel.setText(parameter2.getCodec());
		parameter3.getListener().addListener(null, this.mediaListener = new ForwardingListener(new MediaTrackListener()));
		addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent parameter) {
			}

			@Override
			public void ancestorMoved(AncestorEvent parameter) {
			}

			@Override
			public void ancestorRemoved(AncestorEvent parameter) {
				// Runs on removal from the hierarchy; since ancestorAdded does nothing, re-adding
				// the panel does not register again.
				parameter3.getListener().removeListener(null, MediaTrackPanel.this.mediaListener);
			}
		});
	}
}
