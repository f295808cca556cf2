/*
 * Converts between SDP media descriptions and MediaPacket format objects, in both directions.
 * buildMediaFormats splits a media line's payload list, matches each payload to its rtpmap and
 * fmtp attributes, and picks either a static payload table or codec-name parsing, giving every
 * format the time range from the session's npt "range" parameter. The create and add methods build
 * SDP session and media records for output. extractFormatParameters turns binary decoder
 * configuration back into the fmtp keys that createDynamicFormat reads, and parseParameterSets and
 * buildAvcDecoderConfig rebuild that binary form from those keys.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import unnamed.SdpAttributes.SdpSessionInfo;

public final class SdpFormats {

	/**
	 * Used when there is no usable range: start 0 and -1 as the open end.
	 */
	private static final long[] DEFAULT_RANGE = { 0L, -1L };

	/**
	 * Returns one format per space-separated payload in the media's format string, in the same
	 * order, so "96 97" gives two entries.
	 */
	public static MediaPacket[] buildMediaFormats(int streamId, SdpAttributes.SdpSessionInfo mediaInfo,
			SdpAttributes.SdpSessionInfo.SdpMediaInfo sdpMediaInfo) {
		String[] fmtpAttrib = sdpMediaInfo.attributes.get("fmtp");
		String[] rtpmapAttrib = sdpMediaInfo.attributes.get("rtpmap");
		String[] fmts = sdpMediaInfo.format.split(" ");
		long[] times = parseRangeTimes(mediaInfo);
		MediaPacket[] formats = new MediaPacket[fmts.length];
		for (int i = 0; i < fmts.length; i++) {
			String fmt = fmts[i];
			// A non-numeric format becomes -1, which gets a format without codec.
			int fmti = parseIntOrDefault(fmt, -1);
			// The prefix match includes a space, so payload "9" does not match an entry starting
			// "96 ".
			String rtpmap = findPrefixedAttribute(fmt, rtpmapAttrib);
			if (rtpmap == null) {
				/*
				 * Without an rtpmap entry the format is looked up as a static payload type.
				 */
				formats[i] = createStaticFormat(streamId, times[0], times[1], fmti);
			} else {
				String fmtp = findPrefixedAttribute(fmt, fmtpAttrib);
				Map<String, String> fmtpMap = fmtp == null ? new HashMap<>()
						: SdpCodec.parseAttributes(fmtp.substring(fmtp.indexOf(' ') + 1));
				formats[i] = createDynamicFormat(streamId, times[0], times[1], fmti,
						rtpmap.substring(rtpmap.indexOf(' ') + 1), fmtpMap);
			}
		}
		return formats;
	}

	public static MediaPacket2 createStaticFormat(int streamId, long minTime, long maxTime, int fmti) {
		switch (fmti) {
		case 0:
			return new MediaPacket2(streamId, 0, 3941140, null, minTime, maxTime, -1L, 0, "PCMU",
					8000, null);
		case 8:
			return new MediaPacket2(streamId, 0, 3941120, null, minTime, maxTime, -1L, 8, "PCMA",
					8000, null);
		case 31:
			return new MediaPacket2(streamId, 1, 2059957, null, minTime, maxTime, -1L, 31, "H261",
					90000, null);
		case 33:
			return new MediaPacket2(streamId, 3, -1, null, minTime, maxTime, -1L, 33, "MP2T",
					90000, null);
		case 34:
			return new MediaPacket2(streamId, 1, 2059959, null, minTime, maxTime, -1L, 34, "H263",
					90000, null);
		}
		// Any other type gets no codec and the RFC 3551 clock: 90 kHz for MPA (14) and video,
		// else 8 kHz.
		return new MediaPacket2(streamId, -1, -1, null, minTime, maxTime, -1L, fmti, null,
				fmti == 14 || fmti >= 24 ? 90000 : 8000, null);
	}

	/**
	 * Data is "name/clock" with optional "/params"; for "mpeg4-generic/48000/2" si is 13 and ci is
	 * 19, so the clock is 48000 and the channel part is ignored. A non-numeric clock falls back to
	 * 90000 for H264 and 44100 for mpeg4-generic.
	 */
	public static MediaPacket2 createDynamicFormat(int streamId, long minTime, long maxTime, int fmti, String data,
			Map<String, String> fmtp) {
		int si = data.indexOf('/');
		int ci = data.indexOf('/', si + 1);
		String name = data.substring(0, si);
		if (name.equalsIgnoreCase("H264")) {
			int clock = parseIntOrDefault(ci < 0 ? data.substring(si + 1) : data.substring(si + 1, ci), 90000);
			return new MediaPacket2(streamId, 1, 2059960,
					parseParameterSets(fmtp.get("sprop-parameter-sets")), minTime, maxTime, -1L, fmti, "H264", clock, fmtp);
		}
		if (name.equalsIgnoreCase("mpeg4-generic")) {
			int clock = parseIntOrDefault(ci < 0 ? data.substring(si + 1) : data.substring(si + 1, ci), 44100);
			String mode = fmtp.get("mode");
			String config = fmtp.get("config");
			if ("AAC-hbr".equalsIgnoreCase(mode)) {
				return new MediaPacket2(streamId, 0, 3210752, hexToBytes(config), minTime, maxTime,
						-1L, fmti, "mpeg4-generic", clock, fmtp);
			} else if ("AAC-lbr".equalsIgnoreCase(mode)) {
				return new MediaPacket2(streamId, 0, 3210752, hexToBytes(config), minTime, maxTime,
						-1L, fmti, "mpeg4-generic", clock, fmtp);
			} else {
				return new MediaPacket2(streamId, 1, 3207608, null, 0L, -1L, -1L, fmti,
						"mpeg4-generic", clock, fmtp);
			}
		}
		// An unknown codec name gets no codec and the clock of its rtpmap.
		return new MediaPacket2(streamId, -1, -1, null, minTime, maxTime, -1L, fmti, name,
				parseIntOrDefault(ci < 0 ? data.substring(si + 1) : data.substring(si + 1, ci), 90000), fmtp);
	}

	/**
	 * The id is passed twice to setTime, and the address serves both as key and in the time
	 * record.
	 */
	public static SdpSessionInfo createSession(long id, String address, String name) {
		SdpSessionInfo sessionInfo = new SdpSessionInfo();
		sessionInfo.setKey(address);
		sessionInfo.setSessionInfo(name);
		sessionInfo.setTime("-", id, id, address);
		return sessionInfo;
	}

	public static SdpSessionInfo.SdpMediaInfo createAudioMedia(int fmti) {
		// Port "0" and a single payload number form the media line, for example "audio 0 RTP/AVP
		// 97".
		return new SdpSessionInfo.SdpMediaInfo("audio", "0", "RTP/AVP", fmti + "");
	}

	public static SdpSessionInfo.SdpMediaInfo createVideoMedia(int fmti) {
		return new SdpSessionInfo.SdpMediaInfo("video", "0", "RTP/AVP", fmti + "");
	}

	public static SdpSessionInfo.SdpMediaInfo addRtpMapAttributes(SdpSessionInfo.SdpMediaInfo media, int fmti,
			Map<String, String> fmtp, String codec, int clock) {
		return addRtpMapWithEncoding(media, fmti, fmtp, codec, clock, null);
	}

	public static SdpSessionInfo.SdpMediaInfo addRtpMapWithEncoding(SdpSessionInfo.SdpMediaInfo media, int fmti,
			Map<String, String> fmtp, String codec, int clock, String encodingParameters) {
		// Gives, for example, "96 mpeg4-generic/44100/2" with encoding "2", or "96 H264/90000"
		// without it.
		media.addAttribute("rtpmap", fmti + " " + codec + "/" + clock
				+ (encodingParameters == null ? "" : ("/" + encodingParameters)));
		if (fmtp != null) {
			media.addAttribute("fmtp", SdpCodec.formatPrefixed(fmti, fmtp));
		}
		return media;
	}

	public static SdpSessionInfo.SdpMediaInfo setVideoAttributes(SdpSessionInfo.SdpMediaInfo media, int fmti, int width,
			int height, double fps) {
		// The rectangle lists height before width; fps is written by Double.toString, so 25 gives
		// "25.0".
		media.addAttribute("cliprect", "0,0," + height + "," + width);
		media.addAttribute("framesize", fmti + " " + width + "-" + height);
		media.addAttribute("framerate", fps + "");
		return media;
	}

	public static SdpSessionInfo.SdpMediaInfo setControlAttribute(SdpSessionInfo.SdpMediaInfo media, String control) {
		media.addAttribute("control", control);
		return media;
	}

	/**
	 * Each pair of hex digits gives one byte, so "0a1B" gives {0x0A, 0x1B}; fewer than two
	 * characters give an empty array, and non-hex text throws NumberFormatException.
	 */
	public static byte[] hexToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		byte[] data = new byte[hex.length() / 2];
		if (data.length == 0) {
			return data;
		}
		for (int i = 0; i < data.length - 1; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * (i + 1)), 16);
		}
		data[data.length - 1] = (byte) Integer.parseInt(hex.substring(2 * (data.length - 1)), 16);
		return data;
	}

	/**
	 * Expects "sps,pps" split at the first comma. Returns null on no comma, on a failed decode, on
	 * an SPS shorter than 4 bytes (bytes 1 to 3 are copied) or on a length that does not fit a
	 * 16-bit field.
	 */
	public static byte[] parseParameterSets(String paramSets) {
		if (paramSets == null) {
			return null;
		}
		int ci = paramSets.indexOf(',');
		if (ci < 0) {
			return null;
		}
		String sps = paramSets.substring(0, ci);
		String pps = paramSets.substring(ci + 1);
		byte[] spsData = ByteCodec.decode(sps);
		byte[] ppsData = ByteCodec.decode(pps);
		if (spsData == null || ppsData == null || spsData.length < 4 || spsData.length > 0xFFFF
				|| ppsData.length > 0xFFFF) {
			return null;
		}
		return buildAvcDecoderConfig(spsData, ppsData);
	}

	/**
	 * Writes an AVC decoder configuration record: version 1, profile, compatibility and level from
	 * sps[1..3], 0xFF for 4-byte NAL lengths, 0xE1 for one SPS, then one PPS. Size is 6 header
	 * bytes + 2 + SPS + 1 count + 2 + PPS, so a 10-byte SPS and 4-byte PPS give 25 bytes.
	 */
	public static byte[] buildAvcDecoderConfig(byte[] sps, byte[] pps) {
		byte[] data = new byte[11 + sps.length + pps.length];
		int index = 0;
		data[index++] = 1;
		data[index++] = sps[1];
		data[index++] = sps[2];
		data[index++] = sps[3];
		data[index++] = (byte) 0xFF;
		data[index++] = (byte) 0xE1;
		NetBytes.writeUnsignedShort(data, index, sps.length);
		System.arraycopy(sps, 0, data, index + 2, sps.length);
		index += 2 + sps.length;
		data[index++] = 1;
		NetBytes.writeUnsignedShort(data, index, pps.length);
		System.arraycopy(pps, 0, data, index + 2, pps.length);
		return data;
	}

	/**
	 * Map entries are written only after the whole input parses; any truncated count or length
	 * returns early and leaves the map as it was.
	 */
	public static void extractFormatParameters(Map<String, String> map, int codec, byte[] fmtp) {
		int index;
		switch (codec) {
		case 2059960:
			// Byte 5 holds the SPS count in its low 5 bits, as written by buildAvcDecoderConfig.
			index = 5;
			if (index >= fmtp.length) {
				return;
			}
			byte[][] sps = new byte[fmtp[index++] & 0x1F][];
			for (int i = 0; i < sps.length; i++) {
				if (index + 2 > fmtp.length) {
					return;
				}
				int length = NetBytes.readUnsignedShort(fmtp, index);
				if (length > fmtp.length - index - 2) {
					return;
				}
				sps[i] = NetBytes.readBytes(fmtp, index + 2, length);
				index += 2 + length;
			}
			if (index >= fmtp.length) {
				return;
			}
			byte[][] pps = new byte[fmtp[index++] & 0xFF][];
			for (int i = 0; i < pps.length; i++) {
				if (index + 2 > fmtp.length) {
					return;
				}
				int length = NetBytes.readUnsignedShort(fmtp, index);
				if (length > fmtp.length - index - 2) {
					return;
				}
				pps[i] = NetBytes.readBytes(fmtp, index + 2, length);
				index += 2 + length;
			}
			// Only the first SPS and first PPS are used, and the SPS needs 4 bytes for its profile
			// bytes.
			if (sps.length == 0 || pps.length == 0 || sps[0].length < 4) {
				return;
			}

			byte[] sdata = sps[0];
			byte[] pdata = pps[0];
			map.put("profile-level-id", HeaderParser.toHexWithSeparator(new ByteSlice(sdata, 1, 3), "", ""));
			map.put("sprop-parameter-sets", ByteCodec.encode(sdata) + "," + ByteCodec.encode(pdata));
			break;
		case 3207608:
			int lc = 1;
			// The bound keeps i + 4 inside the array, so the byte after the 4-byte 0x000001B0
			// start code can be read; with no start code the level stays 1.
			for (int i = -1; ++i < fmtp.length - 4;) {
				if (NetBytes.readInt(fmtp, i) == 0x000001B0) {
					lc = fmtp[i + 4] & 0xFF;
					break;
				}
			}
			map.put("profile-level-id", lc + "");
			map.put("config", HeaderParser.toHexWithSeparator(new ByteSlice(fmtp), "", ""));
			break;
		}
	}

	private SdpFormats() {
	}

	private static String findPrefixedAttribute(String fmt, String[] attributes) {
		if (attributes == null) {
			return null;
		}
		for (String attribute : attributes) {
			if (attribute.startsWith(fmt + " ")) {
				return attribute;
			}
		}
		return null;
	}

	/**
	 * Any failure, including a null value, gives the default.
	 */
	private static int parseIntOrDefault(String value, int def) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * For "npt=10.5-20" the '=' is at 3 and '-' at 8, giving {10500, 20000}; "npt=10-" sets the
	 * start to 10000, then the empty end fails to parse and stays -1.
	 */
	private static long[] parseRangeTimes(SdpSessionInfo info) {
		String range = info.parameterMap.get("range");
		if (range == null) {
			return DEFAULT_RANGE;
		}
		if (range.startsWith("npt")) {
			if (range.indexOf("now") >= 0) {
				// A live "now" range starts at the current wall-clock time with an open end.
				return new long[] { System.currentTimeMillis(), -1L };
			}
			int ei = range.indexOf('=');
			int ci = range.indexOf('-', ei + 1);
			long minTime = 0L;
			long maxTime = -1L;
			try {
				minTime = (long) (1000D * Double.parseDouble(range.trim().substring(ei + 1, ci)));
				maxTime = (long) (1000D * Double.parseDouble(range.trim().substring(ci + 1)));
			} catch (Exception e) {

			}
			return new long[] { minTime, maxTime };
		}
		return DEFAULT_RANGE;
	}

}
