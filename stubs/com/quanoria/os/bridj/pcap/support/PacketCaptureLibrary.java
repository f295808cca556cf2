// Stand-in for the maker's unpublished pcap binding (not available): hands the work on to the
// published pcap4j (org.pcap4j:pcap4j-core) over the system's libpcap.
package com.quanoria.os.bridj.pcap.support;

import java.util.ArrayList;
import java.util.List;

import org.pcap4j.core.PcapNativeException;
import org.pcap4j.core.PcapNetworkInterface;
import org.pcap4j.core.Pcaps;

/**
 * Entry point of the capture library; creating it loads libpcap.
 */
public final class PacketCaptureLibrary {

    public PacketCaptureLibrary() {
        // Throws (UnsatisfiedLinkError and the like) when libpcap cannot be loaded.
        Pcaps.libVersion();
    }

    /**
     * Every capture device, the "any" pseudo-device included.
     */
    public List<NetworkDevice> findAllNetworkDevices() throws PcapNativeException {
        final List<PcapNetworkInterface> nifs = Pcaps.findAllDevs();
        final List<NetworkDevice> devices = new ArrayList<NetworkDevice>(nifs.size());

        for (final PcapNetworkInterface nif : nifs) {
            devices.add(new NetworkDevice(nif));
        }

        return devices;
    }
}
