/*
 * Lists window and view layout settings: main frame bounds, dialog sizes, and session and method
 * invocation view dimensions and visibility flags. Each entry carries a property key, value type
 * and default, and WorkspaceFileConfig keeps them in the workspace's conf/ui.properties file.
 */
package unnamed;

public enum ViewSetting implements PropertyDescriptor {
  FRAME_X("frame.x", Integer.class, 0),
  FRAME_Y("frame.y", Integer.class, 0),
  /**
   * A fresh workspace opens the main frame at 1000 by 800 at position 0,0.
   */
  FRAME_WIDTH("frame.width", Integer.class, 1000),
  FRAME_HEIGHT("frame.height", Integer.class, 800),
  FRAME_ALWAYS_ON_TOP("frame.alwaysOnTop", Boolean.class, false),

  DIALOG_REQUEST_RESPONSE_WIDTH("dialog.requestResponse.width", Integer.class, 480),
  DIALOG_REQUEST_RESPONSE_HEIGHT("dialog.requestResponse.height", Integer.class, 320),

  DIALOG_MEDIA_TRACK_WIDTH("dialog.mediaTrack.width", Integer.class, 480),
  DIALOG_MEDIA_TRACK_HEIGHT("dialog.mediaTrack.height", Integer.class, 320),

  VIEW_SESSION_HEIGHT("view.session.height", Integer.class, 280),
  /**
   * Integer period with a default of 1000; the unit is not stated in the shown code.
   */
  VIEW_SESSION_REFRESH_PERIOD("view.session.refreshPeriod", Integer.class, 1000),

  VIEW_SESSION_TABLE_ROW_HEIGHT("view.session.table.rowHeight", Integer.class, 48),

  VIEW_METHOD_INVOCATION_VISIBLE("view.methodInvocation.visible", Boolean.class, true),
  VIEW_METHOD_INVOCATION_WIDTH("view.methodInvocation.width", Integer.class, 240),

  /**
   * Boolean.TRUE gives the same value as the autoboxed true that the other Boolean entries use.
   */
  UI("ui", Boolean.class, Boolean.TRUE);

  /**
   * Returns a fresh clone of values(); WorkspaceFileConfig hands such a copy to the ui.properties
   * store.
   */
  public static ViewSetting[] copyValues() {
    return (ViewSetting[]) (values().clone());
  }
  /**
   * Matches constant names such as "FRAME_X", not keys like "frame.x"; an unknown name throws
   * IllegalArgumentException.
   */
  public static ViewSetting parse(final String value) {
    return Enum.valueOf(ViewSetting.class, value);
  }

  private final String key;
  private final Class type;
  private final Object defaultValue;

  private ViewSetting(final String k, final Class t, final Object d) {
    key = k;
    type = t;
    defaultValue = d;
  }

  public final String getName() {
    return key;
  }

  public final Class getType() {
    return type;
  }

  public final Object getDefaultValue() {
    return defaultValue;
  }
}
