/*
 * Workspace configuration backed by two files in the workspace's conf folder, combined into one
 * composite store: ui.properties for ViewSetting and workspace.properties for ServerSetting. The
 * relay, device and filter accessors convert between typed objects and the string values of
 * ServerSetting entries. Changing the directory rebuilds the store, so later reads and writes go
 * to the new directory's files.
 */
package unnamed;

import java.io.File;

public final class WorkspaceFileConfig implements WorkspaceConfig {
  private File directory = null;
  private PropertyStore<PropertyDescriptor> settings = null;

  public WorkspaceFileConfig(final File parent, final String path) {
    final File f = new File(path);

    // A relative path is resolved against parent; for example, parent /data with path "ws" gives
    // /data/ws, while an absolute path is used as given.
    setDirectory(f.isAbsolute() ? f : new File(parent, path));
  }

  public void setDirectory(final File value) {
    directory = value;
    // Each call builds a new store, replacing the previous one, and each file store gets its own
    // descriptor array from copyValues.
    settings = new CompositePropertyStore(
        new PropertyStore[] {new FilePropertyStore<ViewSetting>(ViewSetting.copyValues(), new File(new File(directory, "conf"), "ui.properties")), new FilePropertyStore<ServerSetting>(ServerSetting.copyValues(), new File(new File(directory, "conf"), "workspace.properties"))});
  }

  public File getDirectory() {
    return directory;
  }

  public PropertyStore<PropertyDescriptor> getSettings() {
    return settings;
  }

  public RelayPair[] getRelays() {
    final String[] relays = settings.getStringArray(ServerSetting.TCP_IP_RELAY_SERVER_RELAYS);

    // The result array is sized from the stored strings, so an empty setting yields an empty
    // RelayPair array.
    return PropertyUtils.fromStringArray(new RelayPair[relays.length], relays, new RelayConverter());
  }

  public void setRelays(final RelayPair[] value) {
    // Stores relay pairs as strings through RelayConverter, the same converter getRelays uses to
    // read them back.
    settings.setStringArray(ServerSetting.TCP_IP_RELAY_SERVER_RELAYS, PropertyUtils.toStringArray(value, new RelayConverter()));
  }

  public NetworkDevice2[] getDevices() {
    final String[] devices = settings.getStringArray(ServerSetting.TCP_IP_PACKET_ANALYZER_DEVICES);

    // Sized like getRelays, so the empty default yields no devices.
    return PropertyUtils.fromStringArray(new NetworkDevice2[devices.length], devices, new DeviceConverter());
  }

  public void setDevices(final NetworkDevice2[] value) {
    settings.setStringArray(ServerSetting.TCP_IP_PACKET_ANALYZER_DEVICES, PropertyUtils.toStringArray(value, new DeviceConverter()));
  }

  public String getFilter() {
    return settings.getString(ServerSetting.TCP_IP_PACKET_ANALYZER_FILTER);
  }

  public void setFilter(final String value) {
    settings.setString(ServerSetting.TCP_IP_PACKET_ANALYZER_FILTER, value);
  }

  public void save() {
  }
}
