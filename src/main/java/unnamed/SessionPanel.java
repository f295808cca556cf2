/*
 * Builds the Swing view of one RTSP session. A header row shows status, duration, TCP and UDP byte
 * counts, server address, and stop, collapse and close buttons; below it a body holds a
 * request/response table and a media track table. A SessionEventHandler subscribed to the session
 * grows both table models as transactions and tracks are reported and marks the panel closed on a
 * CLOSE event. The header labels are rewritten by refresh, which SessionsPanel's timer calls for
 * live sessions. Row clicks open non-modal detail dialogs or dispatch an evaluation notice,
 * depending on manager.isFullVersion(). Collapsing and closing are reported to the owner as
 * property change events.
 */
package unnamed;

import com.quanoria.app.uv.researcher.rtsp.ui.res.UIResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;

public final class SessionPanel extends JPanel {

    //**********************************************************************
    // CLASS: MediaTrackMouseListener
    //**********************************************************************

    final class MediaTrackMouseListener extends MouseAdapter {
        public MediaTrackMouseListener() {
        }

        /**
         * Handles clicks on the media track table. A single right click selects the row under the
         * pointer and opens a one-item popup, a double left click acts on that row at once, and
         * other click counts are ignored. The row's track is read from model column 0; the model
         * returns the same MediaTrack for every column.
         */
        @Override
        public void mouseClicked(final MouseEvent arg0) {
            final int clicks = arg0.getClickCount();

            final Object source = arg0.getSource();

            if (source instanceof JTable) {
                final JTable table = (JTable) source;

                // Holds manager.isFullVersion(). When it is true the clicked track is shown;
                // otherwise an evaluation-limit notice is dispatched instead.
                final boolean isUnlicensed = SessionPanel.this.manager.isFullVersion();

                switch (clicks) {
                    case 1: {
                        if (SwingUtilities.isRightMouseButton(arg0)) {
                            final int i = table.rowAtPoint(arg0.getPoint());
                            // Selecting the row under the pointer first makes the highlighted row
                            // match the track the menu item will act on.
                            table.setRowSelectionInterval(i, i);

                            final JPopupMenu popup = new JPopupMenu();

                            // createMenuItem sets the text to "View" whichever action backs the
                            // item, so both branches look the same in the menu.
                            popup.add(SwingUtils.createMenuItem(
                                    "View",
                                    (isUnlicensed) ? new ShowMediaTrackAction(
                                            (MediaTrack) table.getModel().getValueAt(i, 0))
                                            : new EvaluationLimitAction()
                            ));

                            popup.show(table, arg0.getX(), arg0.getY());
                        }

                        break;
                    }
                    case 2: {
                        if (SwingUtilities.isLeftMouseButton(arg0)) {
                            if (isUnlicensed) {
                                final int i = table.rowAtPoint(arg0.getPoint());
                                table.setRowSelectionInterval(i, i);

                                // Invoked directly with a null event;
                                // ShowMediaTrackAction.actionPerformed never reads its argument.
                                new ShowMediaTrackAction(
                                        (MediaTrack) table
                                                .getModel()
                                                .getValueAt(i, 0)
                                ).actionPerformed(null);
                            } else {
                                new EvaluationLimitAction().actionPerformed(null);
                            }
                        }

                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }//class

    //**********************************************************************
    // CLASS: EvaluationLimitAction
    //**********************************************************************

    final class EvaluationLimitAction extends AbstractAction {
        private static final long serialVersionUID = -1027806352302155698L;

        private EvaluationLimitAction() {
        }

        /**
         * Dispatches the evaluation limitation notification on the manager's event bus from a
         * background task, so the click handler returns without waiting for listeners. The bus
         * must be a DefaultEventBus, since it is cast to that type to reach dispatch.
         */
        public void actionPerformed(final ActionEvent arg0) {
            BackgroundRunner.runInBackground(new Runnable() {
                public void run() {
                    ((DefaultEventBus) SessionPanel.this.manager.getEventBus()).dispatch(
                            AppEvent.EVALUATION_VERSION_LIMITATION_NOTIFICATION,
                            new EvaluationNotice("")
                    );
                }
            });
        }
    }//class

    //**********************************************************************
    // CLASS: ShowMediaTrackAction
    //**********************************************************************

    final class ShowMediaTrackAction extends AbstractAction {
        /**
         * The track this action shows. It is fixed at construction, so each click builds a fresh
         * action for the clicked row.
         */
        private final MediaTrack t;

        /**
         * DO NOT REMOVE - Implementation of Serializable.
         */
        private static final long serialVersionUID = 8265046181993909723L;

        public ShowMediaTrackAction(final MediaTrack arg0) {
            this.t = arg0;
        }

        /**
         * Wraps a MediaTrackPanel for the track in a non-modal, resizable dialog owned by the
         * frame. The title combines the session code and the track's control path: with code abc
         * and path track1 it reads "(abc) Media Track track1".
         */
        public void actionPerformed(final ActionEvent arg0) {
            final MediaTrackPanel p = new MediaTrackPanel(SessionPanel.this.frame,
                    this.t,
                    SessionPanel.this.session,
                    SessionPanel.this.resourceProvider
            );

            // The listener gives the panel the saved media-track dialog width and height as its
            // preferred size, and stores the new size on every resize. The next dialog of this
            // kind therefore opens at the last size used.
            p.addComponentListener(new DialogResizeListener(
                    p,
                    ViewSetting.DIALOG_MEDIA_TRACK_WIDTH,
                    ViewSetting.DIALOG_MEDIA_TRACK_HEIGHT
            ));

            final String pattern = "(" + SessionPanel.this.sessionName + ") Media Track "
                    + this.t.getControlPath();

            final JDialog d = new JDialog(SessionPanel.this.frame, pattern, false);

            DialogFactory.buildOkDialog(d, p);
            d.setResizable(true);
            d.setVisible(true);
        }
    }//class

    //**********************************************************************
    // CLASS: MediaTrackTableModel
    //**********************************************************************

    final class MediaTrackTableModel extends AbstractTableModel {
        private static final long serialVersionUID = -4103520140081206304L;
        //
        private final TrackList tracks;
        /**
         * Number of rows the table has been told about, and the value getRowCount returns. It is
         * kept apart from the list's own count, so rows become visible only through the events
         * fired in addTrack.
         */
        private int rowCount = 0;

        /**
         * Starts with as many rows as the track list holds at construction.
         */
        public MediaTrackTableModel(final TrackList collection) {
            this.tracks = collection;
            this.rowCount = collection.getTrackCount();
        }

        /**
         * Announces a track to the table using its position in the shared list. An index at or
         * past the known row count means new rows: rows from the old count up to that index are
         * reported inserted and the count moves past it. A lower index only repaints that row.
         * Example: with rowCount 3 and index 5, rows 3 to 5 are inserted and rowCount becomes 6; a
         * second call for the same track then updates row 5.
         */
        public void addTrack(final MediaTrack arg0) {
            final int index = this.tracks.indexOfTrack(arg0);

            if (index >= this.rowCount) {
                fireTableRowsInserted(this.rowCount, index);
                this.rowCount = index + 1;
            } else {
                fireTableRowsUpdated(index, index);
            }
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public int getRowCount() {
            return this.rowCount;
        }

        /**
         * The column index is ignored, so every column of a row receives the same MediaTrack and
         * the cell renderer must tell the columns apart.
         */
        public Object getValueAt(final int parm1, final int parm2) {
            return this.tracks.getTrack(parm1);
        }
    }//class

    //**********************************************************************
    // CLASS: MediaTrackSelectionListener
    //**********************************************************************

    final class MediaTrackSelectionListener implements ListSelectionListener {
        private final JTable table;

        public MediaTrackSelectionListener(JTable table) {
            this.table = table;
        }

        public void valueChanged(final ListSelectionEvent arg0) {
            if (this.table.getSelectedRow() < 0) {
                return;
            }
        }
    }//class

    //**********************************************************************
    // CLASS: DialogResizeListener
    //**********************************************************************

    final class DialogResizeListener extends ComponentAdapter {
        private final JPanel panel;
        private final ViewSetting w;
        private final ViewSetting h;

        /**
         * The constructor also sizes the panel from the two saved settings. Building this listener
         * before the dialog is packed is therefore what gives the dialog its remembered size.
         */
        public DialogResizeListener(final JPanel arg0,
                                    final ViewSetting wType,
                                    final ViewSetting hType) {
            this.panel = arg0;
            this.w = wType;
            this.h = hType;

            arg0.setPreferredSize(
                    new Dimension(
                            SessionPanel.this.settings.getItems().getInt(this.w),
                            SessionPanel.this.settings.getItems().getInt(this.h)
                    )
            );

            // When the panel or one of its ancestors is hidden or removed from the component
            // hierarchy, the resize listener detaches itself, so it stops writing sizes into the
            // settings.
            arg0.addAncestorListener(new AncestorListener() {
                public void ancestorAdded(final AncestorEvent arg0) {
                }

                public void ancestorMoved(final AncestorEvent arg0) {
                }

                public void ancestorRemoved(final AncestorEvent arg0) {
                    DialogResizeListener.this.panel.removeComponentListener(DialogResizeListener.this);
                }
            });
        }

        @Override
        public void componentResized(final ComponentEvent arg0) {
            SessionPanel.this.settings.getItems().setInt(this.w, this.panel.getWidth());
            SessionPanel.this.settings.getItems().setInt(this.h, this.panel.getHeight());
        }
    }//class

    //**********************************************************************
    // CLASS: ShowRequestAction
    //**********************************************************************

    final class ShowRequestAction extends AbstractAction {
        private final RtspTransaction transaction;

        /**
         * DO NOT REMOVE - Implementation of Serializable.
         */
        private static final long serialVersionUID = 8265046181993909723L;

        public ShowRequestAction(final RtspTransaction arg0) {
            this.transaction = arg0;
        }

        /**
         * Shows the transaction in a non-modal, resizable dialog whose size is remembered under
         * the request/response keys. The title combines the session code and the RTSP method name:
         * with code abc and method DESCRIBE it reads "(abc) RTSP Request 'DESCRIBE'".
         */
        public void actionPerformed(final ActionEvent arg0) {
            final RtspMessagePanel p = new RtspMessagePanel(this.transaction);

            p.addComponentListener(new DialogResizeListener(
                    p,
                    ViewSetting.DIALOG_REQUEST_RESPONSE_WIDTH,
                    ViewSetting.DIALOG_REQUEST_RESPONSE_HEIGHT
            ));

            final String pattern = "(" + SessionPanel.this.sessionName + ") RTSP Request '"
                    + this.transaction.getMethod().name + "'";

            final JDialog d = new JDialog(SessionPanel.this.frame, pattern, false);

            DialogFactory.buildOkDialog(d, p);
            d.setResizable(true);
            d.setVisible(true);
        }
    }//class

    //**********************************************************************
    // CLASS: RequestMouseListener
    //**********************************************************************

    final class RequestMouseListener extends MouseAdapter {
        public RequestMouseListener() {
        }

        @Override
        public void mouseClicked(final MouseEvent arg0) {
            final int clicks = arg0.getClickCount();
            final Object source = arg0.getSource();

            if (source instanceof JTable) {
                final JTable table = (JTable) source;

                // Holds manager.isFullVersion(). When it is true the transaction dialog opens;
                // otherwise the evaluation-limit notice is dispatched.
                final boolean isUnlicensed = SessionPanel.this.manager.isFullVersion();

                switch (clicks) {
                    case 1: {
                        if (SwingUtilities.isRightMouseButton(arg0)) {
                            final int i = table.rowAtPoint(arg0.getPoint());
                            table.setRowSelectionInterval(i, i);

                            final JPopupMenu popup = new JPopupMenu();

                            popup.add(SwingUtils.createMenuItem(
                                    "View",
                                    (isUnlicensed) ? new ShowRequestAction(
                                            (RtspTransaction) table.getModel().getValueAt(i, 0))
                                            : new EvaluationLimitAction()
                            ));

                            popup.show(table, arg0.getX(), arg0.getY());
                        }

                        break;
                    }
                    case 2: {
                        if (SwingUtilities.isLeftMouseButton(arg0)) {
                            if (isUnlicensed) {
                                final int i = table.rowAtPoint(arg0.getPoint());
                                table.setRowSelectionInterval(i, i);

                                new ShowRequestAction(
                                        (RtspTransaction) table
                                                .getModel()
                                                .getValueAt(i, 0)
                                ).actionPerformed(null);
                            } else {
                                new EvaluationLimitAction().actionPerformed(null);
                            }
                        }

                        break;
                    }
                }
            }
        }
    }//class

    //**********************************************************************
    // CLASS: RequestSelectionListener
    //**********************************************************************

    final class RequestSelectionListener implements ListSelectionListener {

        private final JTable table;

        public RequestSelectionListener(final JTable t) {
            this.table = t;
        }

        public void valueChanged(final ListSelectionEvent arg0) {
            if (this.table.getSelectedRow() < 0) {
                return;
            }
        }
    }//class

    //**********************************************************************
    // CLASS: RequestTableModel
    //**********************************************************************

    final class RequestTableModel extends AbstractTableModel {
        private static final long serialVersionUID = -4103520140081206304L;
        //
        private final TransactionList transactions;
        /**
         * Rows announced to the table so far; getRowCount reports this rather than the list's
         * size.
         */
        private int rowCount = 0;

        public RequestTableModel(final TransactionList transactions) {
            this.transactions = transactions;
            this.rowCount = transactions.size();
        }

        /**
         * Same rule as addTrack, using the transaction's index in the shared transaction list.
         * Example: with rowCount 0 and index 0, row 0 is reported inserted and rowCount becomes 1;
         * a later call for that transaction only refreshes row 0.
         */
        public void addRequest(final RtspTransaction arg0) {
            final int index = this.transactions.indexOfTransaction(arg0);

            if (index >= this.rowCount) {
                fireTableRowsInserted(this.rowCount, index);
                this.rowCount = index + 1;
            } else {
                fireTableRowsUpdated(index, index);
            }
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public int getRowCount() {
            return this.rowCount;
        }

        /**
         * Every column of a row receives the whole transaction, from which the renderer draws Time
         * and Description.
         */
        public Object getValueAt(final int parm1, final int parm2) {
            return this.transactions.get(parm1);
        }
    }//class

    //**********************************************************************
    // CLASS: SessionEventHandler
    //**********************************************************************

    final class SessionEventHandler extends EventBus.EventHandler {
        public SessionEventHandler() {
        }

        /**
         * Receives session events through the ForwardingListener registered in the constructor.
         * The id is cast to SessionEvent2, so other event types fail the cast. For MEDIA_TRACK and
         * REQUEST_RESPONSE, params[0] carries the MediaTrack or RtspTransaction.
         */
        @Override
        public void onEvent(final EventType id, final Object... params) {
            switch ((SessionEvent2) id) {
                case MEDIA_TRACK: {
                    final MediaTrack track = (MediaTrack) params[0];

                    // The model is updated before ensureTableSelection. That method leaves a table
                    // with a selected row alone and otherwise passes it to
                    // TableUtil.scrollToLastRow.
                    SessionPanel.this.trackModel.addTrack(track);
                    SwingUtils.ensureTableSelection(SessionPanel.this.mediaTable);

                    break;
                }
                case REQUEST_RESPONSE: {
                    final RtspTransaction arg1 = (RtspTransaction) params[0];

                    SessionPanel.this.requestModel.addRequest(arg1);
                    SwingUtils.ensureTableSelection(SessionPanel.this.requestTable);

                    break;
                }
                case CLOSE: {
                    // Same change refresh makes when it finds the session no longer live: the
                    // closed icon is shown and stopping is disabled.
                    SessionPanel.this.statusLabel.setIcon(SessionPanel.this.closedIcon);
                    SessionPanel.this.stopAction.setEnabled(false);

                    break;
                }
                default: {
                    break;
                }
            }
        }
    }//class

    //**********************************************************************
    // FIELD
    //**********************************************************************

    /**
     * DO NOT REMOVE - Implementation of Serializable.
     */
    private static final long serialVersionUID = -492071666435212401L;
    //
    public static final String PROPERTY_PANEL_CLOSED = "property.panel.closed";
    /**
     * Names of the property change events this panel fires: PROPERTY_PANEL_CLOSED after a
     * confirmed close, and this one on every collapse or expand. SessionsPanel matches the names
     * with ==, so these exact constants must be passed.
     */
    public static final String PROPERTY_PANEL_MAXIMIZED = "property.panel.maximized";
    public static final String PROPERTY_ENTITY_SELECTION = "property.entity.selection";
    public static final String PROPERTY_ENTITY_VIEW = "property.entity.view";
    //
    private final RtspResearcher manager;
    /**
     * Read once from the wrapper; it is what stopSession receives and what SessionsPanel searches
     * by.
     */
    private final int sessionId;
    /**
     * The session's code, shown on the status label and used in dialog titles.
     */
    private final String sessionName;
    /**
     * The manager's settings view. It is read for row height, panel height and dialog sizes, and
     * written by DialogResizeListener.
     */
    private final ItemHolder settings;
    private final SessionWrapper session; // Session model
    private Localizer resourceProvider = null;
    /**
     * Kept so the close action can unregister exactly the instance registered in the constructor.
     */
    private EventBus.EventListener sessionListener = null;
    private JFrame frame = null;
    private final Icon openIcon;
    private final Icon closedIcon;
    /**
     * Created while the tables are built; SessionEventHandler feeds rows into this model and
     * trackModel.
     */
    private RequestTableModel requestModel = null;
    private MediaTrackTableModel trackModel = null;
    private JPanel headerPanel = null; // Session header panel including buttons
    private JPanel bodyPanel = null; // Session content panel
    private JLabel statusLabel = null; // Session status
    private JLabel timeLabel = null; // Session duration
    private JLabel tcpLabel = null; // TCP data transfer
    private JLabel udpLabel = null; // UDP data transfer
    private JLabel serverIpLabel = null; // Server ip
    private JTable requestTable = null;
    private JTable mediaTable = null;
    /**
     * Replaced in the constructor by the saved row height before the request table is built; the
     * media table uses a fixed 36 instead.
     */
    private int rowHeight = 48;
    //
    private Action maximizeAction = new AbstractAction() {
        /**
         * DO NOT REMOVE - Implementation of Serializable.
         */
        private static final long serialVersionUID = 58244248296511962L;

        // Flips the body's visibility. Hiding it shrinks the panel's preferred height to the
        // header's preferred height; showing it restores the saved session height. The old and new
        // values passed to firePropertyChange are the body visibility before and after, such as
        // true then false on collapse. Because they always differ, the event always reaches
        // SessionsPanel, which then lays out its container again.
        public void actionPerformed(final ActionEvent arg0) {
            if (SessionPanel.this.bodyPanel.isVisible() == true) {
                SessionPanel.this.bodyPanel.setVisible(false);
                SessionPanel.this.setPreferredSize(new Dimension(
                        -1,
                        SessionPanel.this.headerPanel.getPreferredSize().height
                ));
                SessionPanel.this.firePropertyChange(SessionPanel.PROPERTY_PANEL_MAXIMIZED, true, false);
            } else {
                SessionPanel.this.bodyPanel.setVisible(true);
                SessionPanel.this.setPreferredSize(new Dimension(
                        -1,
                        SessionPanel.this.settings.getItems().getInt(
                                ViewSetting.VIEW_SESSION_HEIGHT
                        )
                ));
                SessionPanel.this.firePropertyChange(SessionPanel.PROPERTY_PANEL_MAXIMIZED, false, true);
            }
        }
    };
    //
    private Action stopAction = new AbstractAction() {
        /**
         * DO NOT REMOVE - Implementation of Serializable.
         */
        private static final long serialVersionUID = -1871905057673097168L;

        // Does nothing once the session is not live. Otherwise it asks for confirmation; closing
        // the dialog returns CLOSED_OPTION, which counts as No. On Yes, stopSession runs in a
        // background task. The panel itself changes only later, through the CLOSE event or the
        // next refresh.
        public void actionPerformed(final ActionEvent arg0) {
            if (SessionPanel.this.session.isLive() == false) {
                return;
            }

            final int c = JOptionPane.showConfirmDialog(
                    SessionPanel.this.frame,
                    "Do you want to stop the session?",
                    "Stop session?",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE
            );

            if (c != JOptionPane.YES_OPTION) {
                return;
            }

            BackgroundRunner.runInBackground(new Runnable() {
                public void run() {
                    SessionPanel.this.manager.stopSession(SessionPanel.this.sessionId);
                }
            });
        }
    };
    //
    private Action closeAction = new AbstractAction() {
        /**
         * DO NOT REMOVE - Implementation of Serializable.
         */
        private static final long serialVersionUID = -1871905057673097168L;

        // Asks for confirmation, then, in a background task, stops the session whether or not it
        // is live and unregisters this panel's session listener. It then passes EdtInvoker.invoke
        // a runnable that fires PROPERTY_PANEL_CLOSED and removes all child components. The
        // listener is removed before the panel is emptied, so session events no longer reach this
        // panel once its contents are gone. SessionsPanel answers the property event by asking the
        // manager to delete the session.
        public void actionPerformed(final ActionEvent arg0) {
            final int c = JOptionPane.showConfirmDialog(
                    SessionPanel.this.frame,
                    "Do you want to close session panel?",
                    "Close Session Panel",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE
            );

            if (c != JOptionPane.YES_OPTION) {
                return;
            }

            BackgroundRunner.runInBackground(new Runnable() {
                public void run() {
                    SessionPanel.this.manager.stopSession(SessionPanel.this.sessionId);

                    SessionPanel.this.session.getListener().removeListener(
                            null,
                            SessionPanel.this.sessionListener
                    );

                    EdtInvoker.invoke(new Runnable() {
                        public void run() {
                            SessionPanel.this.firePropertyChange(SessionPanel.PROPERTY_PANEL_CLOSED, false, true);
                            SessionPanel.this.removeAll();
                        }
                    });
                }
            });
        }
    };

    /**
     * Reads the values the builders need first: the session id and code, the settings, the
     * localizer, the two status icons and the saved row height for the request table. It then
     * subscribes a SessionEventHandler to the session, builds the header in NORTH and the body in
     * CENTER, and sets the preferred height from the saved session height.
     */
    public SessionPanel(final JFrame f, final RtspResearcher arg0, final SessionWrapper arg1) {
        super(new BorderLayout());

        this.manager = arg0;
        this.sessionId = arg1.getId();
        this.sessionName = arg1.getCode();
        this.settings = arg0.getSettingsView();
        this.session = arg1;
        this.resourceProvider = this.manager.getLocalization();
        this.frame = f;

        this.openIcon = this.resourceProvider.getIcon(null, UIResource.SESSION_STATUS_OPEN.get());
        this.closedIcon = this.resourceProvider.getIcon(null, UIResource.SESSION_STATUS_CLOSED.get());

        this.rowHeight = this.settings.getItems().getInt(
                ViewSetting.VIEW_SESSION_TABLE_ROW_HEIGHT
        );

        this.session.getListener().addListener(
                null,
                (this.sessionListener = new ForwardingListener(new SessionEventHandler()))
        );

        add(
                (this.headerPanel = createHeader()),
                BorderLayout.NORTH
        );
        add(
                (this.bodyPanel = createBodyPanel()),
                BorderLayout.CENTER
        );

        setPreferredSize(new Dimension(
                -1,
                this.settings.getItems().getInt(ViewSetting.VIEW_SESSION_HEIGHT)
        ));
    }

    public final int getSessionId() {
        return this.sessionId;
    }

    public final SessionWrapper getSession() {
        return this.session;
    }

    public final ItemHolder getSettings() {
        return this.settings;
    }

    /**
     * Rewrites the header from the session's current state: status icon and stop availability from
     * isLive, duration via TimeFormat.formatHms, TCP and UDP counts from the last request and
     * response payload records, and the server address. A count is left unchanged when its record
     * is null or its label is hidden.
     */
    public void refresh() {
        final DataPayload tcp = this.session.getSession().getLastRequestData();
        final DataPayload udp = this.session.getSession().getLastResponseData();

        if (this.session.isLive() == true) {
            this.statusLabel.setIcon(this.openIcon);
            this.stopAction.setEnabled(true);
        } else {
            this.statusLabel.setIcon(this.closedIcon);
            this.stopAction.setEnabled(false);
        }

        this.timeLabel.setText(TimeFormat.formatHms(this.session.getDuration()));

        if (tcp != null) {
            if (this.tcpLabel.isVisible() == true) {
                // Only the download pair is compared. When the total equals the payload count, the
                // label shows payload download/upload, such as 500/120, even if the upload totals
                // differ. Otherwise each total is followed by its payload count in brackets:
                // totals 600 and 150 with payloads 500 and 120 give 600(500)/150(120).
                if (tcp.downloadBytes == tcp.payloadDownloadBytes) {
                    this.tcpLabel.setText(
                            "" + tcp.payloadDownloadBytes + "/" + tcp.payloadUploadBytes
                    );
                } else {
                    this.tcpLabel.setText(
                            "" + tcp.downloadBytes + "(" + tcp.payloadDownloadBytes + ")/" +
                                    tcp.uploadBytes + "(" + tcp.payloadUploadBytes + ")"
                    );
                }
            }
        }

        if (udp != null) {
            if (this.udpLabel.isVisible() == true) {
                // UDP shows total download/upload bytes only, such as 2048/64.
                this.udpLabel.setText(""
                        + udp.downloadBytes + "/"
                        + udp.uploadBytes);
            }
        }

        this.serverIpLabel.setText(this.session.getSession().getServerIp());
    }

    /**
     * Undoes the ToolTipManager registration made in createBodyPanel; SessionsPanel calls this
     * before removing the panel.
     */
    public void dispose() {
        ToolTipManager.sharedInstance().unregisterComponent(this.requestTable);
    }

    /**
     * Assigns the status, time, TCP and UDP label fields as it builds them, and createToolBar
     * assigns serverIpLabel. refresh relies on all five being set.
     */
    private JPanel createHeader() {
        final JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        leftPanel.add(this.statusLabel = createStatusLabel());
        leftPanel.add(this.timeLabel = createTimeLabel());
        leftPanel.add(this.tcpLabel = createTcpLabel());
        leftPanel.add(this.udpLabel = createUdpLabel());

        final JPanel headerPanel = new JPanel(new BorderLayout());

        headerPanel.setBorder(Borders.EMPTY);
        headerPanel.add(leftPanel, BorderLayout.WEST);
        headerPanel.add(createToolBar(), BorderLayout.EAST);

        return headerPanel;
    }

    private JLabel createStatusLabel() {
        final JLabel jl = new JLabel();

        jl.setBorder(Borders.SMALL_HORIZONTAL);
        jl.setText(this.sessionName);
        jl.setToolTipText("Session status and id");

        return jl;
    }

    private JLabel createTimeLabel() {
        final JLabel jl = new JLabel();

        jl.setBorder(Borders.SMALL_HORIZONTAL);
        jl.setToolTipText("Session time");

        return jl;
    }

    private JLabel createTcpLabel() {
        final JLabel jl = new JLabel();

        jl.setBorder(Borders.SMALL_HORIZONTAL);
        jl.setToolTipText("TCP Data Transfer (bytes): Download/Upload");

        return jl;
    }

    private JLabel createUdpLabel() {
        final JLabel jl = new JLabel();

        jl.setBorder(Borders.SMALL_HORIZONTAL);
        jl.setToolTipText("UDP Data Transfer (bytes): Download/Upload");

        return jl;
    }

    /**
     * Holds the server address label and the stop, collapse and close controls. The collapse
     * control is a toggle whose selection flips on each click, as maximizeAction flips the body.
     * Since the body starts visible, a selected toggle means a collapsed panel.
     */
    private JToolBar createToolBar() {
        final JToolBar jt = new JToolBar();

        jt.setFloatable(false);
        jt.setRollover(true);
        jt.setBorder(Borders.THIN);

        jt.add(this.serverIpLabel = createServerIpLabel());
        jt.add(createButton(
                this.stopAction,
                new ImageIcon(this.resourceProvider.getImage(null, UIResource.STOP_RELAY.get())),
                "Stop session"
        ));
        jt.add(createToggleButton(
                this.maximizeAction,
                new ImageIcon(this.resourceProvider.getImage(null, UIResource.MAXMIN_SESSION_WINDOW.get())),
                "Minimize/maximize session panel"
        ));
        jt.add(createButton(
                this.closeAction,
                new ImageIcon(this.resourceProvider.getImage(null, UIResource.CLOSE_SESSION_WINDOW.get())),
                "Close session panel"
        ));

        return jt;
    }

    private JLabel createServerIpLabel() {
        final JLabel jl = new JLabel();

        jl.setBorder(new EmptyBorder(0, 0, 0, 8));
        jl.setToolTipText("Server ip");

        return jl;
    }

    /**
     * The icon and tooltip set after construction override whatever the action supplies. Making
     * the button non-focusable keeps keyboard focus where it was when the button is clicked.
     */
    private JButton createButton(final Action action, final Icon icon, final String tip) {
        final JButton jb = new JButton(action);

        jb.setFocusable(false);
        jb.setIcon(icon);
        jb.setToolTipText(tip);

        return jb;
    }

    private JToggleButton createToggleButton(final Action action,
                                             final Icon icon,
                                             final String tip) {
        final JToggleButton jt = new JToggleButton(action);

        jt.setFocusable(false);
        jt.setIcon(icon);
        jt.setToolTipText(tip);

        return jt;
    }

    /**
     * Puts requests in WEST and media tracks in CENTER. The request table is registered with the
     * shared ToolTipManager only after createRequestPanel has assigned requestTable.
     */
    private JPanel createBodyPanel() {
        final JPanel p = new JPanel(new BorderLayout());

        p.add(createRequestPanel(), BorderLayout.WEST);
        p.add(createMediaPanel(), BorderLayout.CENTER);

        ToolTipManager.sharedInstance().registerComponent(this.requestTable);
        return p;
    }

    private JPanel createRequestPanel() {
        return Panels.titledScroll(
                this.requestTable = createRequestTable(),
                "RTSP Request/Response"
        );
    }

    /**
     * Two columns, Time and Description, both drawn by one EventSourceRenderer from the
     * transaction each cell receives. The model wraps the session's transaction list and is kept
     * in requestModel for the event handler. Single selection keeps popup and double-click
     * handling to one row.
     */
    private JTable createRequestTable() {
        final EventSourceRenderer cr = new EventSourceRenderer(this.resourceProvider);

        final DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        columnModel.addColumn(ComponentFactory.createColumn(
                0,
                100,
                false,
                "Time",
                cr,
                null
        ));
        columnModel.addColumn(ComponentFactory.createColumn(
                1,
                150,
                true,
                "Description",
                cr,
                null
        ));

        final JTable table = new JTable(
                this.requestModel = new RequestTableModel(this.session.getSession().getTransactions()),
                columnModel
        );

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setRowHeight(this.rowHeight);

        table.addMouseListener(new RequestMouseListener());

        table.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION
        );
        table.getSelectionModel().addListSelectionListener(
                new RequestSelectionListener(table)
        );

        return table;
    }

    private JPanel createMediaPanel() {
        return Panels.titledScroll(
                this.mediaTable = createMediaTable(),
                "Media Tracks"
        );
    }

    /**
     * Four columns, Control, Codec, Time and RTP(RTCP), with model indexes 0 to 3, over a model
     * that reports two columns. Because getValueAt ignores the column, every cell receives the
     * MediaTrack, and SessionCellRenderer, which is also given the session, has to tell the
     * columns apart.
     */
    private JTable createMediaTable() {
        final SessionCellRenderer cr = new SessionCellRenderer(this.session.getSession(), this.resourceProvider);

        final DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        columnModel.addColumn(ComponentFactory.createColumn(
                0,
                120,
                false,
                "Control",
                cr,
                null
        ));
        columnModel.addColumn(ComponentFactory.createColumn(
                1,
                100,
                false,
                "Codec",
                cr,
                null
        ));
        columnModel.addColumn(ComponentFactory.createColumn(
                2,
                100,
                true,
                "Time",
                cr,
                null
        ));
        columnModel.addColumn(ComponentFactory.createColumn(
                3,
                160,
                true,
                "RTP(RTCP)",
                cr,
                null
        ));

        final JTable table = new JTable(
                this.trackModel = new MediaTrackTableModel(this.session.getSession().getTracks()),
                columnModel
        );

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Fixed 36-pixel rows, unlike the request table, whose row height comes from settings.
        table.setRowHeight(36);

        table.addMouseListener(new MediaTrackMouseListener());

        table.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION
        );
        table.getSelectionModel().addListSelectionListener(
                new MediaTrackSelectionListener(table)
        );

        return table;
    }
}
