/*
 * Unit tests of the application core. They cover event routing by type on DefaultEventBus,
 * delivery on the Swing event thread through ForwardingListener, and a nested
 * CompositePropertyStore sending each setting to the one store that accepts its type. They also
 * cover a CompositeLogger whose two loggers each drop lines below their own level.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class AppCoreTest {

	/** Records the events it gets, and whether they came on the event dispatch thread. */
	static final class Recorder implements EventBus.EventListener {
		/**
		 * Each event adds two entries, the type and then its first argument, so every dispatch in
		 * these tests must pass at least one argument.
		 */
		final List<Object> got = new ArrayList<Object>();
		/**
		 * Counted down on each event, so a test can wait for a delivery made on another thread.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		boolean onEdt;

		@Override
		public void onEvent(final EventType type, final Object... args) {
			got.add(type);
			got.add(args[0]);
			onEdt = SwingUtilities.isEventDispatchThread();
			done.countDown();
		}
	}

	@Test
	public void eventsReachOnlyListenersOfTheirType() {
		final DefaultEventBus bus = new DefaultEventBus();
		final Recorder view = new Recorder(), all = new Recorder(), locale = new Recorder();
		bus.addListener(new EventType[] {UiEvent.VIEW_CHANGE}, view);
		// A null type array registers the listener for every event type.
		bus.addListener(null, all);
		bus.addListener(new EventType[] {UiEvent.LOCALE_CHANGE}, locale);

		bus.dispatch(UiEvent.VIEW_CHANGE, "card");
		// Removing with null undoes the catch-all registration, so the second dispatch reaches
		// only view: all keeps just the "card" pair and locale gets nothing.
		bus.removeListener(null, all);
		bus.dispatch(UiEvent.VIEW_CHANGE, "again");

		assertEquals(List.of(UiEvent.VIEW_CHANGE, "card", UiEvent.VIEW_CHANGE, "again"), view.got);
		assertEquals(List.of(UiEvent.VIEW_CHANGE, "card"), all.got);
		assertTrue(locale.got.isEmpty());
	}

	@Test
	public void forwardingListenerDeliversOnTheEventThread() throws Exception {
		final DefaultEventBus bus = new DefaultEventBus();
		final Recorder view = new Recorder();
		// Delivery goes through the event thread, so the test waits on the latch before checking
		// what view got and where.
		bus.addListener(new EventType[] {UiEvent.VIEW_CHANGE}, new ForwardingListener(view));

		bus.dispatch(UiEvent.VIEW_CHANGE, "card");

		assertTrue(view.done.await(5, TimeUnit.SECONDS));
		assertTrue(view.onEdt);
		assertEquals(List.of(UiEvent.VIEW_CHANGE, "card"), view.got);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static PropertyStore storeOf(final Class type) {
		// An in-memory store that accepts only descriptors of the given class, which is how the
		// composite decides where each setting goes.
		return new MapPropertyStore() {
			@Override
			public boolean accepts(final PropertyDescriptor property) {
				return type.isInstance(property);
			}
		};
	}

	/** Built as RtspResearcher.openWorkspace joins the system, ui and workspace stores. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	@Test
	public void compositeStoreRoutesEachSettingToItsStore() {
		final PropertyStore app = storeOf(AppSetting.class), ui = storeOf(ViewSetting.class), ws = storeOf(ServerSetting.class);
		// Two levels of composites: app is asked first, then the inner composite of ui and ws.
		final CompositePropertyStore all = new CompositePropertyStore(new PropertyStore[] {app, new CompositePropertyStore(new PropertyStore[] {ui, ws})});
		final List<Object> changes = new ArrayList<Object>();
		all.addListener(new PropertyDescriptor[] {ViewSetting.FRAME_X}, new PropertyStore.PropertyListener<PropertyDescriptor>() {
			public void onChange(final PropertyDescriptor p, final Object oldValue, final Object newValue) {
				changes.add(newValue);
			}
		});

		all.beginBatch();
		all.setInt(ViewSetting.FRAME_X, 7);
		all.setString(AppSetting.LICENSE_KEY, "key");
		all.setStringArray(ServerSetting.TCP_IP_RELAY_SERVER_RELAYS, new String[] {"a", "b"});
		// Inside the batch the change to 7 has not reached the listener: the list still holds only
		// its earlier 0, and 7 is added at endBatch.
		assertEquals(List.of(0), changes);
		all.endBatch();

		assertEquals(List.of(0, 7), changes);
		assertEquals(7, ui.getInt(ViewSetting.FRAME_X));
		assertEquals("key", app.getString(AppSetting.LICENSE_KEY));
		assertArrayEquals(new String[] {"a", "b"}, ws.getStringArray(ServerSetting.TCP_IP_RELAY_SERVER_RELAYS));
		assertEquals(7, all.getInt(ViewSetting.FRAME_X));
		assertEquals("key", all.getString(AppSetting.LICENSE_KEY));
		// The licence key went only to app, so ui, which does not accept it, reads the empty
		// string.
		assertEquals("", ui.getString(AppSetting.LICENSE_KEY));
	}

	/** As RtspResearcher.createLogger joins a debug console logger and the file logger at its level. */
	@Test
	public void loggersDropLinesBelowTheirLevel() {
		final ByteArrayOutputStream console = new ByteArrayOutputStream(), file = new ByteArrayOutputStream();
		// Console logger passes level 0 and up, file logger only level 2 and up.
		final Logger log = new CompositeLogger(new Logger[] {
			LoggerFactory.create(0, "Main", new PrintStreamLogger(new PrintStream(console, true))),
			LoggerFactory.create(2, "Main", new PrintStreamLogger(new PrintStream(file, true))),
		});

		log.log(1, "Session is closed", null, "a", 3);
		log.log(3, "Failed", null);

		final String nl = System.lineSeparator();
		// The level-1 line reaches only the console; its two parameters follow the message, joined
		// by ", ", after one space.
		assertEquals(Logger.LEVEL_PREFIXES[1] + "[Main] Session is closed a, 3" + nl + Logger.LEVEL_PREFIXES[3] + "[Main] Failed" + nl, console.toString());
		assertEquals(Logger.LEVEL_PREFIXES[3] + "[Main] Failed" + nl, file.toString());
	}
}
