/*
 * Tests FilePropertyStore with a properties file in a temporary folder. Values of each type set on
 * one store must be read back by a new store opened on the same file. Inside a batch, the file
 * must not be written until endBatch.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Waits for issue 2 (FileUtil, BodyWriter, Ascii.newLine): move it to src/test/java/unnamed/ then.
 */
public class FilePropertyStoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savesEachTypeAndReloadsIt() {
		// The conf folder does not exist yet, so the store has to create it when it writes.
		final File file = new File(tmp.getRoot(), "conf/workspace.properties");
		final FilePropertyStore<ServerSetting> store = new FilePropertyStore<ServerSetting>(ServerSetting.copyValues(), file);
		// Outside a batch the values reach the file with no save call, since a new store opened on
		// the same file reads them all back.
		store.setBoolean(ServerSetting.START_TCP_IP_RELAY_SERVER_ON_STARTUP, false);
		store.setInt(ServerSetting.SESSION_PROTOCOL_INFO_SNAPSHOT_PERIOD, 250);
		store.setString(ServerSetting.TCP_IP_PACKET_ANALYZER_FILTER, "udp");
		store.setStringArray(ServerSetting.TCP_IP_RELAY_SERVER_RELAYS, new String[] {"554:localhost:8554", "555:localhost:8555"});

		final FilePropertyStore<ServerSetting> reloaded = new FilePropertyStore<ServerSetting>(ServerSetting.copyValues(), file);
		assertFalse(reloaded.getBoolean(ServerSetting.START_TCP_IP_RELAY_SERVER_ON_STARTUP));
		assertEquals(250, reloaded.getInt(ServerSetting.SESSION_PROTOCOL_INFO_SNAPSHOT_PERIOD));
		assertEquals("udp", reloaded.getString(ServerSetting.TCP_IP_PACKET_ANALYZER_FILTER));
		assertArrayEquals(new String[] {"554:localhost:8554", "555:localhost:8555"}, reloaded.getStringArray(ServerSetting.TCP_IP_RELAY_SERVER_RELAYS));
		// A setting never set reads back as the empty string.
		assertEquals("", reloaded.getString(ServerSetting.LAST_PLAYED_PCAP_FILE_DIRECTORY));
		// A store built from ServerSetting values rejects a ViewSetting descriptor.
		assertFalse(reloaded.accepts(ViewSetting.FRAME_X));
	}

	/** As MainFrame stores the window bounds when it closes. */
	@Test
	public void batchIsWrittenAtEndBatch() {
		final File file = new File(tmp.getRoot(), "conf/ui.properties");
		final FilePropertyStore<ViewSetting> store = new FilePropertyStore<ViewSetting>(ViewSetting.copyValues(), file);

		store.beginBatch();
		store.setInt(ViewSetting.FRAME_X, 40);
		store.setInt(ViewSetting.FRAME_WIDTH, 640);
		// No file after two sets shows nothing is written before endBatch; both values must appear
		// once the batch ends.
		assertFalse(file.exists());
		store.endBatch();

		assertTrue(file.exists());
		final FilePropertyStore<ViewSetting> reloaded = new FilePropertyStore<ViewSetting>(ViewSetting.copyValues(), file);
		assertEquals(40, reloaded.getInt(ViewSetting.FRAME_X));
		assertEquals(640, reloaded.getInt(ViewSetting.FRAME_WIDTH));
	}
}
