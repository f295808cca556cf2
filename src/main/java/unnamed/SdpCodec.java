/*
 * Reads and writes SDP text. parse and parseInto feed each line of a byte slice to parseLine,
 * which splits it at its type letter and '=' and turns the fields into calls on an SdpHandler.
 * SdpBuilder is the handler that collects those calls into SdpSessionInfo objects. Each v line
 * closes the session in progress and opens a new one, and parseInto closes the last one after all
 * lines are read, so one stream can yield several sessions. The write methods go the other way,
 * emitting one CRLF-ended line per field in the order writeSession lays out. indexOf,
 * parseAttributes, appendAttributes and formatPrefixed are shared helpers for slice searches and
 * semicolon-separated key=value lists.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.SdpAttributes.SdpSessionInfo;
import unnamed.SdpAttributes.SdpSessionInfo.SdpMediaInfo;
import unnamed.SdpAttributes.SdpSessionInfo.TimeRange;
import unnamed.SdpAttributes.SdpSessionInfo.TimeRangeGroup;
import unnamed.SdpAttributes.SdpSessionInfo.TimeRangeGroup.TimeRangeEntry;

public final class SdpCodec {
	public static final int CR = 13;
	public static final int LF = 10;
	public static final byte[] CRLF = Ascii.CRLF;
	/**
	 * Each type constant is the character code of the line letter that parseLine switches on and
	 * the writers emit before '=', so 118 is 'v' and 109 is 'm'.
	 */
	public static final int VERSION = 118;
	public static final int ORIGIN = 111;
	public static final int SESSION_NAME = 115;
	public static final int INFO = 105;
	public static final int URI = 117;
	public static final int EMAIL = 101;
	public static final int PHONE = 112;
	public static final int CONNECTION = 99;
	public static final int BANDWIDTH = 98;
	public static final int TIME_ZONE = 122;
	public static final int KEY = 107;
	public static final int ATTRIBUTE = 97;
	public static final int TIME = 116;
	public static final int REPEAT = 114;
	public static final int MEDIA = 109;

	/**
	 * Passing a null logger makes SdpBuilder fall back to LoggerFactory's default one.
	 */
	public static SdpSessionInfo[] parse(ByteSlice data) {
		return parse(data, null);
	}

	/**
	 * Parse a SDP formatted stream
	 * @param data The stream data
	 * @param logger Logger for malformed lines, the default one if null
	 * @return Detected sessions
	 */
	public static SdpSessionInfo[] parse(ByteSlice data, Logger logger) {
		// A fresh builder is made on each call, so sessions from separate calls share no builder
		// state.
		SdpBuilder buffer = new SdpBuilder(logger);
		parseInto(data, buffer);
		return buffer.toArray();
	}

	/**
	 * Lets any SdpHandler receive the parse events. The handler gets one extra endSession after
	 * the last line, on top of the one that precedes every startSession.
	 */
	public static void parseInto(ByteSlice data, SdpHandler buffer) {
		HeaderParser.scanLines(data, new HeaderParser.LineVisitor() {
			@Override public boolean visit(byte[] data, int offset, int length) {
				parseLine(new ByteSlice(data, offset, length), buffer);
				return true;
			}
		});

		// Closes the last session, since no later v line will do it.
		buffer.endSession();
	}

	/**
	 * onLineType fires for every line before any check. The '=' must be the second byte, so 'a=x'
	 * passes, while 'ab=x' or a line without '=' goes to onError with the found index in place of
	 * the letter. Fields are then cut from data using positions relative to data's start.
	 */
	public static void parseLine(ByteSlice line, SdpHandler handler) {
		int c = line.data[line.offset];

		handler.onLineType(c, line);

		int i = indexOf(line, '=', 0);

		if (i != 1) {
			handler.onError(i, line, "Wrong line format. = is not found");
			return;
		}

		ByteSlice data = new ByteSlice(line.data,  line.offset + 2, line.length - 2);

		switch (c) {
			case 'v':
				// Each v line begins a new session, so the open one is closed first. endSession
				// returns at once when no session is open, which covers the first v line.
				handler.endSession();
				handler.startSession();

				c = data.data[data.offset];
				// Only the first byte after '=' is read, as one decimal digit: 'v=0' gives 0, the
				// same single character writeVersion emits.
				c -= '0';

				handler.setVersion(c);

				break;
			case 'o':

				// o=- 20518 0 IN IP4 <address>

				int n0 = indexOf(data, ' ', 0);
				// Four space positions split the origin into user name, session id, session
				// version and the address, skipping the network and address type tokens. For '-
				// 20518 0 IN IP4 host', n0=1, n1=7, n2=9, the skipped space is at 12 and n3=16,
				// giving '-', 20518, 0 and 'host'.
				int n1 = indexOf(data, ' ', n0 + 1);
				int n2 = indexOf(data, ' ', n1 + 1);
				int n3 = indexOf(data, ' ', indexOf(data, ' ', n2 + 1) + 1);

				try {
					// A missing space leaves a -1 position and so a negative length or an
					// unparsable number; the catch turns that into an onError report instead of a
					// thrown exception.
					handler.setOrigin(
							new String(data.data, data.offset, n0),
							Long.parseLong(new String(data.data, data.offset + n0 + 1, n1 - n0 - 1)),
							Long.parseLong(new String(data.data, data.offset + n1 + 1, n2 - n1 - 1)),
							new String(data.data, data.offset + n3 + 1, data.length - n3 - 1)
					);
				}
				catch (Exception e) {
					handler.onError(c, line, "Failed to process origin (" + e.getMessage() + ")");
					return;
				}

				break;
			case 's':

				handler.setSessionName(toText(data));

				break;
			case 'i':

				handler.setInfo(toText(data));

				break;
			case 'z':

				System.out.println("ON TIME ZONE: " + line);

				break;
			case 'r':

				System.out.println("ON REPEAT TIME: " + line);

				break;
			case 't':

				// t=1437333599 0

				int n = indexOf(data, ' ', 0);

				// Start and end are split at the first space: '1437333599 0' gives n=10, start
				// 1437333599 and end 0. No space, or a value that is not a long, ends in onError.
				try {
					handler.startTime(
							Long.parseLong(new String(data.data, data.offset, n)),
							Long.parseLong(new String(data.data, data.offset + n + 1, data.length - n - 1))
					);
				}
				catch (Exception e) {
					handler.onError(c, line, "Failed to process session time (" + e.getMessage() + ")");
					return;
				}

				break;
			case 'u':

				handler.setUri(toText(data));

				break;
			case 'p':

				n = indexOf(line, ' ', 0);

				if (n < 0) {
					handler.addConnection(new String(data.data, data.offset, data.length), null);
				}
				else {
					handler.addConnection(new String(data.data, data.offset, n), new String(data.data, data.offset + n, data.length - n - 1));
				}

				break;
			case 'c':

				// The address is everything after the second space, so 'IN IP4 host' gives 'host'.
				// With fewer than two spaces the second search yields -1, n + 1 becomes 0, and the
				// whole field is taken.
				n = indexOf(data, ' ', 0);

				n = indexOf(data, ' ', n + 1);

				handler.setConnection(new String(data.data, data.offset + n + 1, data.length - n - 1));

				break;
			case 'b':

				// 'AS:512' gives type 'AS' and size 512. With no colon, or a value that is not an
				// int, size stays -1 and the line is still passed on.
				n = indexOf(data, ':', 0);

				String type = null;
				int size = -1;

				if (n < 0)
					type = new String(data.data, data.offset, data.length);
				else {
					type = new String(data.data, data.offset, n);

					try {
						size = Integer.parseInt(new String(data.data, data.offset + n + 1, data.length - n - 1));
					} catch (Exception e) { }
				}

				handler.setBandwidth(type, size);

				break;
			case 'k':

				// Splits at the first colon into method and key bytes; without a colon the key
				// slice stays null.
				n = indexOf(data, ':', 0);

				String arg = null;
				ByteSlice key = null;

				if (n < 0)
					arg = new String(data.data, data.offset, data.length);
				else {
					arg = new String(data.data, data.offset, n);
					key = new ByteSlice(data.data, data.offset + n + 1, data.length - n - 1);
				}

				handler.addKey(arg, key);

				break;
			case 'a':

				// Attribute
				// a=mid:Z20

				n = indexOf(data, ':', 0);

				// Only the first colon splits, so 'rtpmap:96 H264/90000' gives name 'rtpmap' and
				// value '96 H264/90000', and the value may itself hold colons; 'recvonly' gives a
				// null value.
				String name = null;
				String value = null;

				if (n < 0)
					name = new String(data.data, data.offset, data.length);
				else {
					name = new String(data.data, data.offset, n);
					value = new String(data.data, data.offset + n + 1, data.length - n - 1);
				}

				handler.addAttribute(name, value);

				break;
			case 'm':

				//		m=video 0 RTP/AVP 32
				//		m=audio 14638 RTP/AVP 96 0 8 97 3 98 99 100
				//		m=audio 25560 RTP/AVP 0 8 18 97 98 7
				//		m=video 15162 RTP/AVP 26 103 34 31 32

				n = indexOf(data, ' ', 0);
				// Three spaces split the line into media type, port, protocol and the remainder.
				// 'audio 14638 RTP/AVP 96 0 8' passes 'audio', '14638', 'RTP/AVP' and '96 0 8'. A
				// line with fewer than three spaces, such as 'video 0 RTP/AVP', yields a negative
				// length and goes to onError.
				n1 = indexOf(data, ' ', n + 1);
				n2 = indexOf(data, ' ', n1 + 1);

				int index = data.offset;
				
				try {
					handler.addMedia(
							new String(data.data, index, n),
							new String(data.data, index + n + 1, n1 - n - 1),
							new String(data.data, index + n1 + 1, n2 - n1 - 1),
							new String(data.data, index + n2 + 1, data.length - n2 - 1)
					);
				}
				catch (Exception e) {
					handler.onError(c, line, "Failed to process media (" + e.getMessage() + ")");
					return;
				}

				break;
			case 'e':

				n = indexOf(data, ' ', 0);

				if (n < 0)
					handler.addEmail(new String(data.data, data.offset, data.length), null);
				else
					handler.addEmail(new String(data.data, data.offset, n), new String(data.data, data.offset + n + 2, data.length - n - 3));

				break;
			default:
				// Letters outside the switch are reported and the line is otherwise ignored.
				handler.onError(c, line, "Encountered unsupported tag '" + ((char) c) + "'");
				return;
		}
	}

	/**
	 * Decodes the slice with the platform default charset.
	 */
	public static String toText(ByteSlice line) {
		return new String(line.data, line.offset, line.length);
	}
	
	/**
	 * A null string becomes an empty array, so optional fields can be written without a separate
	 * check.
	 */
	public static byte[] toBytes(String line) {
		return line == null ? new byte[0] : line.getBytes();
	}

	/**
	 * Every writer produces 'letter=content' followed by CRLF; this form writes the slice's byte
	 * range directly.
	 */
	public static void writeLine(OutputStream stream, int type, ByteSlice line) throws IOException {
		stream.write(type);
		stream.write((int) '=');
		stream.write(line.data, line.offset, line.length);
		stream.write(CRLF);
	}

	public static void writeLine(OutputStream stream, int type, byte[] line) throws IOException {
		stream.write(type);
		stream.write((int) '=');
		stream.write(line);
		stream.write(CRLF);
	}
	
	/**
	 * Joins two parts with one space, as in 't=start end' or 'c=IN IP4 host'.
	 */
	public static void writeLine(OutputStream stream, int type, byte[] nameWithargs, byte[] arguments) throws IOException {
		stream.write(type);
		stream.write((int) '=');
		stream.write(nameWithargs);
		stream.write((int) ' ');
		stream.write(arguments);
		stream.write(CRLF);
	}

	/**
	 * Joins name and value with a colon, the form of 'a=name:value', 'b=type:size' and
	 * 'k=method:key'.
	 */
	public static void writeLine(OutputStream stream, int type, String name, byte[] arguments) throws IOException {
		stream.write(type);
		stream.write((int) '=');
		stream.write(name.getBytes());
		stream.write((int) ':');
		stream.write(arguments);
		stream.write(CRLF);
	}

	/**
	 * A null name writes nothing. A null value writes a bare flag such as 'a=recvonly', matching
	 * the null value parseLine gives a line without a colon.
	 */
	public static void writeAttribute(OutputStream stream, String name, String value) throws IOException {
		if (name == null)
			return;

		if (value == null)
			writeLine(stream, 'a', name.getBytes());
		else
			writeLine(stream, 'a', name, value.getBytes());
	}
	
	/**
	 * Lines come out in the map's iteration order, so a LinkedHashMap keeps the order the
	 * attributes were added.
	 */
	public static void writeAttributes(OutputStream stream, Map<String, String> attributes) throws IOException {
		if (attributes == null)
			return;
		
		for(Map.Entry<String, String> e : attributes.entrySet()) {
			writeAttribute(stream, e.getKey(), e.getValue());
		}
	}

	/**
	 * Each array element becomes its own a line under the same name, so 'rtpmap' with two values
	 * gives two 'a=rtpmap:' lines. A null element writes the bare name.
	 */
	public static void writeAttributesMulti(OutputStream stream, Map<String, String[]> attributes) throws IOException {
		if (attributes == null)
			return;

		for(Map.Entry<String, String[]> e : attributes.entrySet()) {
			String key = e.getKey();

			for(String value : e.getValue())
				writeAttribute(stream, key, value);
		}
	}

	/**
	 * 'AS' and 512 give 'b=AS:512'; a null type skips the line entirely.
	 */
	public static void writeBandwidth(OutputStream stream, String type, int value) throws IOException {
		if (type == null)
			return;

		writeLine(stream, 'b', type, ("" + value).getBytes());
	}

	/**
	 * Always writes the IN IP4 prefix, so 'host' becomes 'c=IN IP4 host', which parseLine reads
	 * back as 'host'.
	 */
	public static void writeConnection(OutputStream stream, String value) throws IOException {
		if (value == null)
			return;

		writeLine(stream, 'c', "IN IP4".getBytes(), value.getBytes());
	}

	/**
	 * A null limit still leaves the separating space before CRLF.
	 */
	public static void writeEmail(OutputStream stream, String email, String limit) throws IOException {
		if (email == null)
			return;

		writeLine(stream, 'e', email.getBytes(), limit == null ? new byte[0] : limit.getBytes());
	}

	public static void writeKey(OutputStream stream, String key, byte[] value) throws IOException {
		if (key == null)
			return;

		writeLine(stream, 'k', key, value);
	}

	public static void writeInfo(OutputStream stream, String info) throws IOException {
		if (info == null)
			return;

		writeLine(stream, 'i', info == null ? new byte[0] : info.getBytes());
	}

	public static void writeMedia(OutputStream stream, String mediaType, String port, String format, String codec) throws IOException {
		writeLine(stream, 'm', (mediaType + " " + port + " " + format + " " + codec).getBytes());
	}

	/**
	 * A null user name becomes '-', and spaces are removed because parseLine splits the origin at
	 * spaces; a name like 'a b' would shift every later field. 'a b', 20518, 0, 'host' gives 'o=ab
	 * 20518 0 IN IP4 host'.
	 */
	public static void writeOrigin(OutputStream stream, String username, long sessionId, long time, String address) throws IOException {
		if (username == null)
			username = "-";

		username = username.replace(" ", "");

		writeLine(stream, 'o', (username + " " + sessionId + " " + time + " IN IP4").getBytes(), address.getBytes());
	}

	public static void writePhone(OutputStream stream, String phone, String limit) throws IOException {
		if (phone == null)
			return;

		writeLine(stream, 'p', phone.getBytes(), limit == null ? new byte[0] : limit.getBytes());
	}

	/**
	 * Writes the single character '0' plus version, so only versions 0 to 9 read back unchanged
	 * through parseLine.
	 */
	public static void writeVersion(OutputStream stream, int version) throws IOException {
		writeLine(stream, 'v', new byte[] {(byte)('0' + version)});
	}

	/**
	 * Builds 'r=interval duration offset ...' with one space before each offset; an empty offsets
	 * array leaves only interval and duration.
	 */
	public static void writeRepeat(OutputStream stream, long interval, long duration, long[] offsets) throws IOException {
		stream.write((int) 'r');
		stream.write((int) '=');
		stream.write(("" + interval).getBytes());
		stream.write((int) ' ');
		stream.write(("" + duration).getBytes());

		for(long offset : offsets) {
			stream.write((int) ' ');
			stream.write(("" + offset).getBytes());
		}

		stream.write(CRLF);
	}

	public static void writeTime(OutputStream stream, long start, long end) throws IOException {
		writeLine(stream, 't', ("" + start).getBytes(), ("" + end).getBytes());
	}

	/**
	 * Unlike most writers, a null name still writes an empty 's=' line instead of skipping it.
	 */
	public static void writeSessionName(OutputStream stream, String name) throws IOException {
		writeLine(stream, 's', name == null ? new byte[0] : name.getBytes());
	}

	public static void writeUri(OutputStream stream, String uri) throws IOException {
		if (uri == null)
			return;

		writeLine(stream, 'u', uri.getBytes());
	}

	/**
	 * Emits the session lines in a fixed order: v, o, s, i, u, e, p, c, b, then each t line with
	 * its r lines, the z lines, k, the a lines, and last each media section.
	 */
	public static void writeSession(OutputStream stream, SdpSessionInfo session) throws IOException {
		writeVersion(stream, session.version);
		writeOrigin(stream, session.sessionName, session.startTime, session.endTime, session.sessionId);
		writeSessionName(stream, session.sessionInfo);
		writeInfo(stream, session.uri);
		writeUri(stream, session.email);
		writeEmail(stream, session.phone, session.connection);
		writePhone(stream, session.bandwidth, session.timeZone);
		writeConnection(stream, session.key);
		writeBandwidth(stream, session.attributes, session.ttl);

		if (session.timeRanges != null)
			for(TimeRangeGroup g : session.timeRanges)
				writeTimeSection(stream, g);

		if (session.timeGroups != null)
			for(TimeRange g : session.timeGroups)
				writeZone(stream, g);

		writeKey(stream, session.mimeType, session.payload);
		
		writeAttributes(stream, session.parameterMap);

		if (session.mediaList != null)
			for(SdpMediaInfo m : session.mediaList)
				writeMediaSection(stream, m);
	}

	/**
	 * The m line comes first because it opens the section; the section's i, c, b, k and a lines
	 * follow. When parsing, SdpBuilder sends those letters to the open media after an m line.
	 */
	public static void writeMediaSection(OutputStream stream, SdpMediaInfo info) throws IOException {
		writeMedia(stream, info.mediaType, info.port, info.protocol, info.format);
		writeInfo(stream, info.control);
		writeConnection(stream, info.framerate);
		writeBandwidth(stream, info.framesize, info.sampleCount);
		writeKey(stream, info.rtpMap, info.config);
		writeAttributesMulti(stream, info.attributes);
	}

	/**
	 * Each t line is followed by its own repeat lines, the grouping SdpBuilder.addRepeat builds on
	 * the open time group.
	 */
	public static void writeTimeSection(OutputStream stream, TimeRangeGroup range) throws IOException {
		writeTime(stream, range.start, range.end);
		
		if (range.entries != null)
			for(TimeRangeEntry e : range.entries)
				writeRepeat(stream, e.start, e.duration, e.times);
	}

	/**
	 * Writes one pair as 'z=start end'; several TimeRange values give several z lines.
	 */
	public static void writeZone(OutputStream stream, TimeRange group) throws IOException {
		writeLine(stream, 'z', ("" + group.start + " " + group.end).getBytes());
	}

	private SdpCodec() {}

	/**
	 * Receives events from parseLine in line order. endSession precedes every startSession, even
	 * the first, and parseInto calls endSession once more after the last line.
	 */
	public interface SdpHandler {
		String encoding();
		void onLineType(int c, ByteSlice line);
		void startSession();
		void setVersion(int version);
		void setOrigin(String name, long id, long time, String address);
		void setSessionName(String name);
		void setInfo(String text);
		void setUri(String text);
		void addEmail(String name, String text);
		void addConnection(String connection, String data);
		void setConnection(String connection);
		void setBandwidth(String name, int size);
		void startTime(long start, long end);
		void addRepeat(long start, long end, long[] times);
		void setZones(long[] zone);
		void addKey(String name, ByteSlice key);
		void addAttribute(String name, String value);
		void addMedia(String mediaType, String port, String format, String codec);
		void endSession();
		void onError(int c, ByteSlice line, String error);
	}

	/**
	 * Collects events into SdpSessionInfo objects. session, timeGroup and media are the open
	 * items; a time group or media section stays pending until the next t or m line, or
	 * endSession, adds it to the session.
	 */
	static final class SdpBuilder implements SdpHandler {
		private final Logger logger;
		private final List<SdpSessionInfo> sessions;
		/**
		 * Null until startSession. The setters dereference it, so a v line has to come before any
		 * other line.
		 */
		private SdpSessionInfo session = null;
		private TimeRangeGroup timeGroup = null;
		private SdpMediaInfo media = null;

		public SdpBuilder() {
			this(null);
		}

		public SdpBuilder(Logger logger) {
			if (logger == null)
				logger = LoggerFactory.getLogger();

			this.logger = logger;
			sessions = new ArrayList<>(4);
		}

		public SdpSessionInfo[] toArray() {
			return sessions.toArray(new SdpSessionInfo[sessions.size()]);
		}

		public String encoding() {
			return "UTF-8";
		}

		public void onLineType(int c, ByteSlice line) {

		}

		public void startSession() {
			session = new SdpSessionInfo();
		}

		public void setVersion(int version) {
			session.setVersion(version);
		}

		public void setOrigin(String name, long id, long time, String address) {
			session.setTime(name, id, time, address);
		}

		public void setSessionName(String name) {
			session.setSessionInfo(name);
		}

		/**
		 * Values go to the session until the first m line, then to the open media; setConnection,
		 * setBandwidth, addKey and addAttribute route the same way.
		 */
		public void setInfo(String text) {
			if (media == null)
				session.setUri(text);
			else
				media.setControl(text);
		}

		public void setUri(String text) {
			session.email = text;
		}

		public void addEmail(String name, String text) {
			session.setConnection(name, text);
		}

		public void addConnection(String name, String text) {
			session.setBandwidth(name, text);
		}

		public void setConnection(String text) {
			if (media == null)
				session.setKey(text);
			else
				media.setFramerate(text);
		}

		public void setBandwidth(String text, int size) {
			if (media == null)
				session.setTtl(text, size);
			else
				media.setSampleCount(text, size);
		}

		/**
		 * The previous time group is stored when a new t line opens another one, the last one by
		 * setZones or endSession.
		 */
		public void startTime(long start, long end) {
			if (timeGroup != null)
				session.timeRanges.add(timeGroup);

			timeGroup = new TimeRangeGroup(start, end);
		}

		/**
		 * Needs an open time group from an earlier startTime; setZones and endSession set it back
		 * to null.
		 */
		public void addRepeat(long start, long end, long[] times) {
			timeGroup.addEntry(new TimeRangeEntry(start, end, times));
		}

		/**
		 * Closes any open time group first, then reads zone as start/end pairs. An array of length
		 * 5 gives num 2, so pairs (0,1) and (2,3) are added and the fifth value is dropped.
		 */
		public void setZones(long[] zone) {
			if (timeGroup != null) {
				session.timeRanges.add(timeGroup);
				timeGroup = null;
			}

			int num = zone.length / 2;

			for(int i = 0; i < num; i++)
				session.timeGroups.add(new TimeRange(zone[2 * i + 0], zone[2 * i + 1]));
		}

		public void addKey(String name, ByteSlice converted) {
			byte[] data = null;

			if (media == null)
				session.setPayload(name, data);
			else
				media.setConfig(name, data);
		}

		public void addAttribute(String name, String value) {
			if (media == null)
				session.parameterMap.put(name, value);
			else
				media.addAttribute(name, value);
		}

		/**
		 * The previous media section is stored only when the next m line arrives; the last one
		 * waits for endSession.
		 */
		public void addMedia(String mediaType, String port, String format, String codec) {
			if (media != null)
				session.mediaList.add(media);

			media = new SdpMediaInfo(mediaType, port, format, codec);
		}

		/**
		 * Returning early when no session is open makes the call before the first startSession
		 * harmless.
		 */
		public void endSession() {
			if (session == null)
				return;

			if (media != null) {
				session.mediaList.add(media);
				media = null;
			}

			if (timeGroup != null) {
				session.timeRanges.add(timeGroup);
				timeGroup = null;
			}

			// Sessions are kept in the order their v lines appear.
			sessions.add(session);
			session = null;
		}

		public void onError(int c, ByteSlice line, String error) {
			// Logs at level 2 with the error text and the whole raw line, decoded with the default
			// charset.
			logger.log(2, "Unknown SDP format", null, error, new String(line.data, line.offset, line.length));
		}
	}

	/**
	 * Nothing is written until the returned writer's write is called, and each call writes info as
	 * it stands at that moment.
	 */
	public static BodyWriter asWritable(final SdpSessionInfo info) {
		return new BodyWriter() {
			public void write(OutputStream stream) throws IOException {
				writeSession(stream, info);
			}
		};
	}

	/**
	 * The buffer starts at 32 << 10 = 32768 bytes and grows as needed. Any exception stops
	 * writing, and the text written so far is returned.
	 */
	public static String toText(SdpSessionInfo info) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream(32 << 10);

		try {
			writeSession(stream, info);
		} catch (Exception e) { }

		return new String(stream.toByteArray());
	}

	/**
	 * Returns a position relative to the slice's start, not the array, or -1. A start at or past
	 * the end gives -1, and a negative start is treated as 0. Callers chain it with n + 1, so
	 * after a -1 result the next search restarts at 0.
	 */
	public static int indexOf(ByteSlice buffer, int b, int offset) {
		if (offset >= buffer.length)
			return -1;

		if (offset < 0)
			offset = 0;

		for(int i = offset; i < buffer.length; i++) {
			if (b == buffer.data[buffer.offset + i])
				return i;
		}

		return -1;
	}

	/**
	 * Splits 'a=1;b;c=3' at semicolons into {a=1, b=null, c=3}, keeping order. The first segment
	 * has n0=3 and eq=1. The second has n0=5 but its eq=7 lies beyond, so b gets no value. The
	 * last has no semicolon left.
	 */
	public static Map<String, String> parseAttributes(String data) {
		int n = 0;
		int n0 = 0;
		int eq;
		Map<String, String> attributes = new LinkedHashMap<String, String>(8);

		String key, value;

		while(true) {

			n0 = data.indexOf(';', n);

			if (n0 < 0) {
				eq = data.indexOf('=', n);

				if (eq < 0) {
					key = data.substring(n);
					value = null;
				}
				else {
					key = data.substring(n, eq);
					// Only the first '=' splits, so 'k=a=b' gives value 'a=b'.
					value = data.substring(eq + 1);
				}

				attributes.put(key, value);

				break;
			}

			eq = data.indexOf('=', n);

			// An '=' found past the next ';' belongs to a later pair, so this pair has no value.
			if (eq < 0 || eq > n0) {
				key = data.substring(n, n0);
				value = null;
			}
			else {
				key = data.substring(n, eq);
				value = data.substring(eq + 1, n0);
			}

			// A repeated key keeps its first position but takes the later value. An empty input
			// gives one empty key with a null value, and a trailing ';' adds an empty key.
			attributes.put(key, value);

			n = n0 + 1;
		}

		return attributes;
	}

	/**
	 * Inverse of parseAttributes: {a=1, b=null} appends 'a=1;b', with ';' only between entries and
	 * a null value written as the bare key. An empty map appends nothing.
	 */
	public static StringBuilder appendAttributes(StringBuilder buffer, Map<String, String> attributes) {
		boolean first = true;
		String val;

		for(Map.Entry<String, String> e : attributes.entrySet()) {
			if (first)
				first = false;
			else
				buffer.append(";");

			val = e.getValue();

			buffer.append(e.getKey());

			if (val != null)
				buffer.append("=").append(val);
		}

		return buffer;
	}

	/**
	 * Puts the number in decimal and a space before the list, so 96 and {a=1} give '96 a=1'.
	 */
	public static String formatPrefixed(int prefix, Map<String, String> attributes) {
		StringBuilder buffer = new StringBuilder();
		
		buffer.append(prefix).append(" ");

		return appendAttributes(buffer, attributes).toString();
	}
}
