/*
 * Lists application-wide settings as PropertyDescriptor entries. Each entry pairs a property key
 * with its value type and default value, and getName returns the key, not the constant name.
 */
package unnamed;

public enum AppSetting implements PropertyDescriptor {
  LOCALE_DIR("locale.dir", String.class, "locale"),
  LOCALE("locale", String.class, "english"),
  LOG_DIR("log.dir", String.class, "log"),
  LOG_LEVEL("log.level", Integer.class, 1),
  WORKSPACE_PATH("workspace.path", String.class, "workspace"),
  WORKSPACE_HISTORY("workspace.history", String[].class, new String[] {"workspace"}),

  FEEDBACK_EMAIL("feedback.email", String.class, ""),
  FEEDBACK_MESSAGE("feedback.message", String.class, ""),

  LICENSE_KEY("license.key", String.class, ""),

  SYSTEM("system", String.class, "");

  /**
   * Returns a clone of values(), so the caller gets its own array that it can change without
   * affecting later calls.
   */
  public static AppSetting[] copyValues() {
    return (AppSetting[]) (values().clone());
  }
  /**
   * Matches the constant name, such as "LOG_LEVEL", not the key "log.level"; an unknown name
   * throws IllegalArgumentException.
   */
  public static AppSetting parse(final String value) {
    return Enum.valueOf(AppSetting.class, value);
  }

  private final String key;
  private final Class type;
  private final Object defaultValue;

  private AppSetting(final String k, final Class t, final Object d) {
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
