/*
 * Stacks one SessionPanel per session in a vertically laid out, scrollable container above a log
 * panel. It listens on the manager's event bus for session and log events. A session start adds a
 * panel and starts a shared Swing timer that refreshes live panels; a session delete removes the
 * matching panel and stops the timer once no panels remain. Panels report back through property
 * changes: a closed panel makes the manager delete its session in a background task, and a
 * collapsed or expanded one triggers a new layout.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

public final class SessionsPanel extends JPanel {

    //**********************************************************************
    // CLASS: SessionEventListener
    //**********************************************************************

    final class SessionEventListener implements EventBus.EventListener {
        public SessionEventListener() {
        }

        /**
         * arg1[0] is the SessionWrapper and arg1[1] the reason string; for deletes, arg1[2] is the
         * session id as an Integer.
         */
        public void onEvent(final EventType id, final Object... arg1) {
            final SessionWrapper session = (SessionWrapper) arg1[0];
            final String reason = (String) arg1[1];

            // Reasons are matched with == against the literals, so the sender must pass those same
            // interned strings. Any other reason, including session.stop, leaves the panels as
            // they are.
            if ("session.start" == reason) {
                startRefreshTimer();
                {
                    final SessionPanel panel = new SessionPanel(
                            SessionsPanel.this.frame,
                            SessionsPanel.this.manager,
                            session
                    );

                    panel.addPropertyChangeListener(SessionsPanel.this.propertyListener);
                    SessionsPanel.this.sessionsContainer.add(panel);
                    // validate lays the container out again so the newly added panel is positioned
                    // and shown.
                    SessionsPanel.this.sessionsContainer.validate();
                }
            } else if ("session.stop" == reason) {
                // a stopped session keeps its panel
            } else if ("session.delete" == reason) {
                removeSession(
                        ((Integer) arg1[2]).intValue()
                );

                // Checked after the removal, so deleting the last session stops the refresh timer.
                if (SessionsPanel.this.sessionsContainer.getComponentCount() == 0) {
                    stopRefreshTimer();
                }
            }
        }

        /**
         * Builds the timer on first use, with the period read once from workspace preferences. The
         * reference is never cleared, so later starts reuse that timer and its period.
         */
        private void startRefreshTimer() {
            if (SessionsPanel.this.refreshTimer == null) {
                SessionsPanel.this.refreshTimer = new Timer(
                        SessionsPanel.this.manager.getWorkspacePreferences().getInt(
                                ViewSetting.VIEW_SESSION_REFRESH_PERIOD
                        ),
                        new RefreshTimerListener()
                );
            }

            SessionsPanel.this.refreshTimer.start();
        }

        /**
         * Returns quietly if no session has ever started; a stopped timer is started again by the
         * next start event.
         */
        private void stopRefreshTimer() {
            if (SessionsPanel.this.refreshTimer == null) {
                return;
            }

            SessionsPanel.this.refreshTimer.stop();
        }
    }//class

    //**********************************************************************
    // CLASS: LogEventListener
    //**********************************************************************

    final class LogEventListener implements EventBus.EventListener {
        public LogEventListener() {
        }

        /**
         * arg1[0] is the Integer level and arg1[1] the line; runs on the event dispatch thread.
         */
        public void onEvent(final EventType id, final Object... arg1) {
            // The Integer level indexes Logger.LEVEL_PREFIXES, so it must lie within that array's
            // bounds. The prefix is joined directly to the line text.
            SessionsPanel.this.logPanel.appendLine(
                    Logger.LEVEL_PREFIXES[((Integer) arg1[0]).intValue()] + arg1[1]
            );
        }
    }//class

    //**********************************************************************
    // CLASS: RefreshTimerListener
    //**********************************************************************

    final class RefreshTimerListener implements ActionListener {
        public RefreshTimerListener() {
        }

        /**
         * Fires once per timer period. It visits each child of the container and refreshes only
         * SessionPanels whose session is live, so a stopped session's header keeps its last counts
         * and duration.
         */
        public void actionPerformed(final ActionEvent arg0) {
            final int count = SessionsPanel.this.sessionsContainer.getComponentCount();

            for (int i = 0; i < count; i++) {
                final Component r = SessionsPanel.this.sessionsContainer.getComponent(i);

                if (r instanceof SessionPanel) {
                    final SessionPanel p = (SessionPanel) r;

                    if (p.getSession().isLive() == true) {
                        p.refresh();
                    }
                }
            }
        }
    }//class

    //**********************************************************************
    // CLASS: PanelPropertyListener
    //**********************************************************************

    final class PanelPropertyListener implements PropertyChangeListener {
        public PanelPropertyListener() {
        }

        /**
         * Acts only on events whose source is a SessionPanel, matching names by identity with that
         * class's constants. On close, the manager deletes the session in a background task and
         * the container is laid out now. On collapse or expand, only the layout is redone, so the
         * panel's new preferred height takes effect.
         */
        public void propertyChange(final PropertyChangeEvent arg0) {
            final Object source = arg0.getSource();
            final String name = arg0.getPropertyName();

            if (source instanceof SessionPanel) {
                final int sessionId = ((SessionPanel) source).getSessionId();

                if (SessionPanel.PROPERTY_PANEL_CLOSED == name) {
                    BackgroundRunner.runInBackground(new Runnable() {
                        public void run() {
                            SessionsPanel.this.manager.deleteSession(sessionId);
                        }
                    });

                    SessionsPanel.this.sessionsContainer.validate();
                } else if (SessionPanel.PROPERTY_PANEL_MAXIMIZED == name) {
                    SessionsPanel.this.sessionsContainer.validate();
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
    private static final long serialVersionUID = -8312791730258519574L;
    //
    private final RtspResearcher manager;
    /**
     * Owner frame for the confirm and detail dialogs of every SessionPanel created here.
     */
    private JFrame frame = null;
    private JPanel sessionsContainer = null;
    private LogPanel logPanel = null;
    private PanelPropertyListener propertyListener = null;
    /**
     * Null until the first session start event.
     */
    private Timer refreshTimer = null;

    /**
     * The container and log panel are built before any bus subscription, so events always find
     * sessionsContainer and logPanel in place. propertyListener is created before the session
     * listener is registered, because start events attach it to each new panel.
     */
    public SessionsPanel(final JFrame arg0, final RtspResearcher arg1) {
        this.frame = arg0;
        this.manager = arg1;

        initialize();
        layoutPanel(this);
        initTimers();

        this.propertyListener = new PanelPropertyListener();

        final EventBus.EventListener sessionListener = new ForwardingListener(
                new SessionEventListener()
        );

        arg1.getEventBus().addListener(
                new EventType[]{
                        AppEvent.SESSION
                },
                sessionListener
        );

        arg1.getEventBus().addListener(
                new EventType[]{
                        AppEvent.LOG
                },
                new ForwardingListener(new LogEventListener())
        );
    }

    /**
     * Linear search by session id over the container's children. Returns null when no panel
     * matches, which removeSessionPanel ignores.
     */
    private SessionPanel findSessionPanel(final int sessionId) {
        final int count = this.sessionsContainer.getComponentCount();

        for (int i = 0; i < count; i++) {
            final Component r = this.sessionsContainer.getComponent(i);

            if (r instanceof SessionPanel) {
                final SessionPanel p = (SessionPanel) r;

                if (p.getSessionId() == sessionId) {
                    return p;
                }
            }
        }

        return null;
    }

    private void removeSession(final int sessionId) {
        removeSessionPanel(findSessionPanel(sessionId));
    }

    /**
     * Detaches the property listener and the tooltip registration before the panel leaves the
     * container. With no panels left, the manager is asked in a background task to show the
     * application info; otherwise the remaining panels are laid out again. The container is
     * repainted in both cases, clearing the removed panel's area.
     */
    private void removeSessionPanel(final SessionPanel panel) {
        if (panel == null) {
            return;
        }

        panel.removePropertyChangeListener(this.propertyListener);
        panel.dispose();
        this.sessionsContainer.remove(panel);

        if (this.sessionsContainer.getComponentCount() == 0) {
            BackgroundRunner.runInBackground(new Runnable() {
                public void run() {
                    SessionsPanel.this.manager.showApplicationInfo();
                }
            });
        } else {
            this.sessionsContainer.validate();
        }

        this.sessionsContainer.repaint();
    }

    private void initialize() {
    }

    private void layoutPanel(final JPanel parent) {
        parent.setLayout(new BorderLayout());
        parent.add(
                new JScrollPane(
                        this.sessionsContainer = createContainer()
                ),
                BorderLayout.CENTER
        );
        parent.add(
                this.logPanel = new LogPanel(),
                BorderLayout.SOUTH
        );
    }

    private JPanel createContainer() {
        return new JPanel(new VerticalLayout());
    }

    private void initTimers() {
    }
}
