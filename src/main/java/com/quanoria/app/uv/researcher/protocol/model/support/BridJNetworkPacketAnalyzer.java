/*
 * Wraps a packet-capture library behind the NetworkDriver interface: it lists capture devices,
 * starts capture on chosen devices with an optional filter, and stops them again. Library loading,
 * device listing, start and stop all run as tasks on the executor built in the constructor.
 * Listing and starting block the caller, polling every 100 ms until their task signals it is done.
 * The library and its device list are created by whichever of those two tasks runs first, and both
 * are reused afterwards. Each started device gets a PacketListener that passes TCP packets to the
 * relay handler and UDP packets to the sniffer handler; those tasks call the logger and handlers
 * directly, so setLogger and setHandlers are expected to come before start.
 */
package com.quanoria.app.uv.researcher.protocol.model.support;

import com.quanoria.os.bridj.pcap.support.NetworkDevice;
import com.quanoria.os.bridj.pcap.support.PacketCaptureLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import org.bridj.BridJ;
import org.bridj.Platform;

import unnamed.ExecutorFactory;
import unnamed.Logger;
import unnamed.NetworkDevice2;
import unnamed.NetworkDriver;
import unnamed.PacketDecoder;
import unnamed.PacketHeaders;
import unnamed.PacketListener2;
import unnamed.RelayHandler;
import unnamed.RelayListener;
import unnamed.SnifferHandler;

public final class BridJNetworkPacketAnalyzer implements NetworkDriver {

    /**
     * Receives the TCP packets of every started device; it is rebuilt around the listener on each
     * setHandlers call.
     */
    private RelayHandler             relay            = null;
    /**
     * Receives the UDP packets of every started device.
     */
    private SnifferHandler           sniffer          = null;

    /**
     * Null until the first listing or start task loads it on the executor's thread.
     */
    private PacketCaptureLibrary     library          = null;
    private Executor                 executor         = null;
    /**
     * Devices reported when the library was created; later listings and starts reuse this list and
     * never query the library again.
     */
    private List<NetworkDevice>      allDevices       = null;
    /**
     * Stays null while a start task is pending, and the starting caller polls for a non-null
     * value; volatile so the executor thread's write is seen by the polling thread.
     */
    private volatile List<NetworkDevice> activeDevices = null;
    private Logger                   logger           = null;
    /**
     * Cached result of the last listing; it stays null after a failed listing.
     */
    private List<NetworkDevice2> networkDevices = null;

    public BridJNetworkPacketAnalyzer() {
        this.executor = ExecutorFactory.newSingleExecutor("pcap-init-thread-");
    }

    public BridJNetworkPacketAnalyzer(
                                      final RelayListener rl,
                                      final SnifferHandler sl) {
        this();
        setHandlers(rl, sl);
    }

    public void setHandlers(
                            final RelayListener rl,
                            final SnifferHandler sl) {
        this.relay = new RelayHandler(rl);
        this.sniffer = sl;
    }

    public void setLogger(final Logger l) {
        this.logger = l;
    }

    public List<NetworkDevice2> getAllNetworkDevices() {
        // A failed listing caches null, so the next call runs the task again.
        if (this.networkDevices != null) {
            return this.networkDevices;
        }

        // The flag and the reference carry the task's completion and its result back to the
        // waiting caller.
        final AtomicBoolean done = new AtomicBoolean(false);
        final AtomicReference<List<NetworkDevice2>> ref = new AtomicReference<List<NetworkDevice2>>(null);

        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    if (library == null) {
                        // Raises BridJ's minimum log level so that only severe messages are
                        // logged.
                        BridJ.setMinLogLevel(Level.SEVERE);

                        library = new PacketCaptureLibrary();
                        allDevices = library.findAllNetworkDevices();
                    }

                    final List<NetworkDevice2> allNetworkDevices = new ArrayList<NetworkDevice2>(
                            allDevices.size());

                    for (final NetworkDevice device : allDevices) {

                        final String name = device.getName();

                        // The "any" pseudo-device is given the wildcard address "*.*.*.*" instead
                        // of its own IP.
                        if ("any".equalsIgnoreCase(name)) {
                            allNetworkDevices.add(new NetworkDevice2("*.*.*.*",
                                    name, describeDevice(device)));
                        } else {
                            allNetworkDevices.add(new NetworkDevice2(device
                                    .getIP(), name, describeDevice(device)));
                        }
                    }

                    // The list is published only if every device was converted; after a throw the
                    // reference stays null.
                    ref.set(allNetworkDevices);
                } catch (final Throwable th) {
                    logError("Failed to retrieve Network Devices", th);
                }

                // This is set outside the try block, so the caller is released on failure too.
                done.set(true);
            }
        });

        // Interrupts are swallowed, so the caller keeps waiting until the task finishes.
        while (!done.get()) {
            try {
                Thread.sleep(100);
            } catch (final Exception e) {
                /* ignore */
            }
        }

        return this.networkDevices = ref.get();
    }

    public boolean start(final NetworkDevice2[] defaultNetworkDevices,
                      final String filter) {

        // An empty selection returns false without queueing any task.
        if (defaultNetworkDevices.length == 0) {
            return false;
        }

        // Clearing the field makes the loop below wait for this start's result and not an earlier
        // one.
        this.activeDevices = null;

        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                // Only the devices whose capture started; published when the starts are done.
                final List<NetworkDevice> started = new ArrayList<NetworkDevice>();
                try {
                    if (library == null) {
                        BridJ.setMinLogLevel(Level.SEVERE);

                        library = new PacketCaptureLibrary();
                        allDevices = library.findAllNetworkDevices();
                    }

                    final List<NetworkDevice> matched = new ArrayList<NetworkDevice>(
                            defaultNetworkDevices.length);

                    // Matching is by name and ignores case, taking the first hit; a selected name
                    // with no such device is skipped.
                    for (final NetworkDevice2 dev : defaultNetworkDevices) {
                        for (final NetworkDevice hni : allDevices) {
                            if (hni.getName().equalsIgnoreCase(dev.name)) {
                                matched.add(hni);
                                break;
                            }
                        }
                    }

                    for (final NetworkDevice hni : matched) {
                        // A null or whitespace-only filter leaves setFilter uncalled.
                        if (isNonBlank(filter)) {
                            hni.setFilter(filter);
                        }

                        // Each device gets its own listener, so its packets are handed on by a
                        // separate executor.
                        hni.startPacketCapture(new PacketListener(hni
                                .getName()));
                        // A device is recorded only after its capture starts, so if a later device
                        // throws, the earlier ones remain listed and can still be stopped.
                        started.add(hni);

                        logger.log(1,
                                "TCP/IP Packet Analyzer (Sniffer) started at",
                                null, hni.getIP(), filter);
                    }
                } catch (final Throwable th) {
                    logError("Failed to start TCP/IP Packet Analyzer (Sniffer)",
                            th);
                }
                // Releases the waiting caller, also when setup failed.
                BridJNetworkPacketAnalyzer.this.activeDevices = started;
            }
        });

        while (activeDevices == null) {
            try {
                Thread.sleep(100);
            } catch (final Exception e) {
                /* ignore */
            }
        }

        // This is true if at least one device started: with two devices, where the first starts
        // and the second throws, the result is true.
        return !activeDevices.isEmpty();
    }

    /**
     * Queues the stop and returns true at once, without waiting for the devices to stop.
     */
    public boolean stop() {
        // Read now: a start called right after this stop clears the field before the task runs.
        final List<NetworkDevice> devices = this.activeDevices;

        this.executor.execute(new Runnable() {

            @Override
            public void run() {

                // The value is null if no start has finished, including one still pending, and
                // then nothing is stopped.
                if (devices == null) {
                    return;
                }

                try {
                    for (final NetworkDevice hni : devices) {
                        final PacketListener2 pl = hni.stopPacketCapture();
                        // Only listeners of this class own an executor that needs shutting down.
                        if (pl instanceof PacketListener) {
                            ((PacketListener) pl).shutdownExecutor();
                        }

                        logger.log(1,
                                "TCP/IP Packet Analyzer (Sniffer) stopped at",
                                null, hni.getIP());
                    }
                } catch (final Throwable th) {
                    logError("Failed to stop TCP/IP Packet Analyzer (Sniffer)",
                            th);
                }
            }
        });

        return true;
    }

    /**
     * The logger receives level 3 here, while start and stop messages use level 1.
     */
    private void logError(final String message, final Throwable th) {
        logger.log(3, "TCP/IP Packet Analyzer error", null, message,
                th);
    }

    private boolean isNonBlank(final String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * On Windows only the description is returned, and it may be null; elsewhere the name is
     * joined with the description, e.g. "eth0" and "Ethernet" give "eth0 Ethernet", and a null
     * description gives just "eth0".
     */
    private String describeDevice(final NetworkDevice hni) {
        final String name = hni.getName();
        final String description = hni.getDescription();

        if (Platform.isWindows()) {
            return description;
        }

        return name + (description == null ? "" : " " + description);
    }

    /**
     * Hands decoded packets of one device to the handlers on its own thread.
     */
    final class PacketListener extends PacketDecoder {

        /**
         * The per-device executor that runs handler calls off the capture callback.
         */
        private ExecutorService executor = null;

        public PacketListener(final String devName) {
            this.executor = ExecutorFactory.newSingleExecutor("pcap-processor-'"
                    + devName);
        }

        public void shutdownExecutor() {
            // Tasks already queued still run, but no new tasks are accepted.
            this.executor.shutdown();
        }

        @Override
        protected void onTcp(final PacketHeaders.TcpHeader tcpHeader,
                             final byte[] data,
                             final int offset,
                             final int length) {

            // The array and offsets are passed on as received, so the relay reads them after onTcp
            // has returned.
            this.executor.execute(new Runnable() {

                @Override
                public void run() {
                    relay.onTcp(tcpHeader, data, offset, length);
                }
            });
        }

        @Override
        protected void onUdp(final PacketHeaders.UdpHeader udpHeader,
                             final byte[] data,
                             final int offset,
                             final int length) {

            this.executor.execute(new Runnable() {

                @Override
                public void run() {
                    sniffer.onUdpPacket(udpHeader, data, offset, length);
                }
            });
        }
    }
}
