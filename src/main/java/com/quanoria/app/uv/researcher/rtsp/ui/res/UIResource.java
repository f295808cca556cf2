/*
 * Names the image files for UI elements. Some constants share a file: START_RELAY and
 * START_SNIFFER both use start.png, and both stop constants use stop.png. get returns the bare
 * file name, with no directory.
 */
package com.quanoria.app.uv.researcher.rtsp.ui.res;

public enum UIResource {

    APPLICATION           ("application.png"),

    LOGO                  ("logo.png"       ),
    ABOUT                 ("about.png"      ),
    INFO                  ("info.png"       ),

    /**
     * Shares start.png with START_SNIFFER, so replacing that file changes both.
     */
    START_RELAY           ("start.png"      ),
    STOP_RELAY            ("stop.png"       ),

    START_SNIFFER         ("start.png"      ),
    STOP_SNIFFER          ("stop.png"       ),

    SESSION_STATUS_OPEN   ("session_open.png"         ),
    SESSION_STATUS_CLOSED ("session_closed.png"       ),
    CLOSE_SESSION_WINDOW  ("session_close.png"        ),
    CONFIGURE_SESSION_WINDOW ("session_configuration.png" ),
    MAXMIN_SESSION_WINDOW ("session_maxmin.png"       ),

    EVENT_SOURCE_CLIENT   ("rarr.png"       ),
    EVENT_SOURCE_SERVER   ("larr.png"       ),

    TODO                  ("todo.png");

    private final String fileName;

    private UIResource(final String fileName) {
        this.fileName = fileName;
    }

    public final String get() {
        return this.fileName;
    }
}
