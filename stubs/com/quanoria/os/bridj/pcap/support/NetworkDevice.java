// Stand-in for the maker's unpublished pcap binding (not available): hands the work on to the
// published pcap4j (org.pcap4j:pcap4j-core) over the system's libpcap.
package com.quanoria.os.bridj.pcap.support;

import java.net.Inet4Address;

import org.pcap4j.core.BpfProgram;
import org.pcap4j.core.NotOpenException;
import org.pcap4j.core.PcapAddress;
import org.pcap4j.core.PcapHandle;
import org.pcap4j.core.PcapNativeException;
import org.pcap4j.core.PcapNetworkInterface;
import org.pcap4j.core.PcapNetworkInterface.PromiscuousMode;
import org.pcap4j.core.RawPacketListener;

import unnamed.PacketListener2;

/**
 * One capture device. A live capture runs on a thread of its own and hands every packet, in a
 * fresh array, to the listener given to startPacketCapture.
 */
public final class NetworkDevice {

    private final PcapNetworkInterface nif;

    private String          filter   = null;
    private PcapHandle      handle   = null;
    private Thread          thread   = null;
    private PacketListener2 listener = null;

    NetworkDevice(final PcapNetworkInterface nif) {
        this.nif = nif;
    }

    public String getName() {
        return this.nif.getName();
    }

    /**
     * The first IPv4 address of the device, or "" when it has none.
     */
    public String getIP() {
        for (final PcapAddress address : this.nif.getAddresses()) {
            if (address.getAddress() instanceof Inet4Address) {
                return address.getAddress().getHostAddress();
            }
        }
        return "";
    }

    public String getDescription() {
        return this.nif.getDescription();
    }

    /**
     * The BPF expression applied by the next startPacketCapture.
     */
    public void setFilter(final String bpf) {
        this.filter = bpf;
    }

    /**
     * Opens the device, applies the filter and returns at once; packets reach l on the capture
     * thread.
     */
    public void startPacketCapture(final PacketListener2 l)
            throws PcapNativeException, NotOpenException {
        final PcapHandle h = this.nif.openLive(65536, PromiscuousMode.PROMISCUOUS, 100);

        if (this.filter != null) {
            try {
                h.setFilter(this.filter, BpfProgram.BpfCompileMode.OPTIMIZE);
            } catch (final PcapNativeException | NotOpenException e) {
                h.close();
                throw e;
            }
        }

        final int linkType = h.getDlt().value();

        this.thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    h.loop(-1, new RawPacketListener() {

                        @Override
                        public void gotPacket(final byte[] packet) {
                            l.onPacket(linkType, h.getTimestamp().getTime(), packet, 0,
                                    packet.length);
                        }
                    });
                } catch (final InterruptedException e) {
                    // breakLoop from stopPacketCapture
                } catch (final PcapNativeException | NotOpenException e) {
                    e.printStackTrace();
                }
            }
        }, "pcap-capture-" + getName());

        this.handle = h;
        this.listener = l;
        this.thread.setDaemon(true);
        this.thread.start();
    }

    /**
     * Ends the capture and returns its listener, or null when none was started.
     */
    public PacketListener2 stopPacketCapture() throws NotOpenException, InterruptedException {
        final PacketListener2 l = this.listener;

        if (this.handle != null) {
            this.handle.breakLoop();
            this.thread.join();
            this.handle.close();
        }

        this.handle = null;
        this.thread = null;
        this.listener = null;
        return l;
    }
}
