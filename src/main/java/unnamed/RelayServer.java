package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The *.pcap player: reads a classic libpcap file and hands each frame to the listeners as the
 * live capture driver does, TCP to a RelayHandler and UDP to the sniffer handler.
 */
public final class RelayServer {

	private static final int PCAP_MAGIC = 0xA1B2C3D4;

	/**
	 * The same format with nanosecond timestamps.
	 */
	private static final int PCAP_NANO_MAGIC = 0xA1B23C4D;

	private static final int PCAPNG_MAGIC = 0x0A0D0D0A;

	private final RelayListener relayListener;

	private final SnifferHandler handler;

	private Logger logger = LoggerFactory.getLogger();

	public RelayServer(final RelayListener rl, final SnifferHandler sl) {
		relayListener = rl;
		handler = sl;
	}

	public void setLogger(final Logger value) {
		logger = value;
	}

	/**
	 * Plays the file on the calling thread. The connections still open at its end are closed.
	 */
	public void replayFile(final File f) throws Exception {
		// A player of its own per file, so that two files can play at once.
		final RelayHandler relay = new RelayHandler(relayListener);
		final PacketDecoder decoder = new PacketDecoder() {
			@Override
			protected void onTcp(final PacketHeaders.TcpHeader h, final byte[] data, final int offset, final int length) {
				relay.onTcp(h, data, offset, length);
			}

			@Override
			protected void onUdp(final PacketHeaders.UdpHeader h, final byte[] data, final int offset, final int length) {
				handler.onUdpPacket(h, data, offset, length);
			}
		};
		int count = 0;
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)))) {
			final ByteBuffer header = read(in, 24);
			final int magic = header.getInt(0);
			if (magic == PCAPNG_MAGIC) {
				throw new IOException("The pcapng format is not supported, only classic *.pcap files are: " + f);
			}
			final boolean swapped = (magic == Integer.reverseBytes(PCAP_MAGIC) || magic == Integer.reverseBytes(PCAP_NANO_MAGIC));
			if (!swapped && magic != PCAP_MAGIC && magic != PCAP_NANO_MAGIC) {
				throw new IOException("Not a *.pcap file: " + f);
			}
			final ByteOrder order = swapped ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
			final boolean nanos = header.order(order).getInt(0) == PCAP_NANO_MAGIC;
			final int linkType = header.getInt(20) & 0xFFFF;
			if (linkType != PacketHeaders.DLT_EN10MB) {
				throw new IOException("Link type " + linkType + " is not supported, only Ethernet (1) is: " + f);
			}
			final byte[] record = new byte[16];
			int n;
			while ((n = in.readNBytes(record, 0, 16)) > 0) {
				if (n < 16) {
					throw new EOFException("The *.pcap file is truncated: " + f);
				}
				final ByteBuffer r = ByteBuffer.wrap(record).order(order);
				final long millis = (r.getInt(0) & 0xFFFFFFFFL) * 1000 + (r.getInt(4) & 0xFFFFFFFFL) / (nanos ? 1000000 : 1000);
				final int length = r.getInt(8);
				if (length < 0 || length > 0x40000) {
					throw new IOException("The *.pcap file is corrupt at record " + count + ": " + f);
				}
				final ByteBuffer frame = read(in, length);
				decoder.onPacket(linkType, millis, frame.array(), 0, length);
				count++;
			}
		} finally {
			relay.close("End of *.pcap file");
		}
		logger.log(1, "Played the *.pcap file", null, f, count);
	}

	private static ByteBuffer read(final DataInputStream in, final int length) throws IOException {
		final byte[] b = new byte[length];
		try {
			in.readFully(b);
		} catch (final EOFException e) {
			throw new EOFException("The *.pcap file is truncated");
		}
		return ByteBuffer.wrap(b);
	}
}
