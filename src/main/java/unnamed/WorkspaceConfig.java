/*
 * Describes a workspace: its directory, its settings store, and typed accessors for relays,
 * devices and the capture filter.
 */
package unnamed;

import java.io.File;

public interface WorkspaceConfig {
  public File getDirectory();

  public PropertyStore<PropertyDescriptor> getSettings();

  public RelayPair[] getRelays();

  public void setRelays(RelayPair[] value);

  public NetworkDevice2[] getDevices();

  public void setDevices(NetworkDevice2[] value);

  public String getFilter();

  public void setFilter(String value);

  public void save();
}
