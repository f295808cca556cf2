/*
 * Builds HTML strings describing an RTSP transaction, a media track or an RTP/RTCP session event.
 * Lines are separated by br tags and values are set in bold. Each describe method returns an empty
 * string for null input and opens with a blue heading from appendHeading. Each returns the text
 * rather than displaying it.
 */
package unnamed;

import com.quanoria.uv.rtsp.core.HeaderField;

import java.util.Map;

public final class HtmlFormatter {
	/**
	 * Shows the request time via TimeFormat.formatHmsMillis, the method name and the URI, then one
	 * "Name: value" line per request header in the map's iteration order.
	 */
	public static String describeMessage(RtspTransaction parameter) {
		if (parameter == null) {
			return "";
		}
		// 2048 only sets the starting capacity; longer output grows the builder.
		StringBuilder stringbuilder = new StringBuilder(2048);
		stringbuilder.append("<html>");
		HtmlFormatter.appendHeading(stringbuilder, "RTSP Request/Response");
		stringbuilder.append("<br>");
		stringbuilder.append("<b>").append(TimeFormat.formatHmsMillis(parameter.getTimestamp())).append(" ")
				.append(parameter.getMethod().name).append(" ").append(parameter.getUri()).append("</b>");
		for (Map.Entry entry : parameter.getRequestHeaders().entrySet()) {
			stringbuilder.append("<br>");
			stringbuilder.append(((HeaderField) entry.getKey()).header).append(": ").append((String) entry.getValue());
		}
		stringbuilder.append("<br>");
		stringbuilder.append("<br>");
		// Without a response the output stops after the blank line, so a pending request shows
		// only its request part.
		if (parameter.hasResponse()) {
			// The response heading pairs the duration from formatSignedSeconds with the status,
			// followed by each response header on its own line.
			stringbuilder.append("<b>").append(TimeFormat.formatSignedSeconds(parameter.getDuration())).append(" ")
					.append(parameter.getResponseStatus()).append("</b>");
			for (Map.Entry entry : parameter.getResponseHeaders().entrySet()) {
				stringbuilder.append("<br>");
				stringbuilder.append(((HeaderField) entry.getKey()).header).append(": ").append((String) entry.getValue());
			}
		}
		stringbuilder.append("</html>");
		return stringbuilder.toString();
	}

	/**
	 * Three labelled lines: media type, control path as trimmed by MediaTrack, and codec name.
	 */
	public static String describeTrack(MediaTrack parameter) {
		if (parameter == null) {
			return "";
		}
		StringBuilder stringbuilder = new StringBuilder(2048);
		stringbuilder.append("<html>");
		HtmlFormatter.appendHeading(stringbuilder, "Media Track");
		stringbuilder.append("<br>");
		stringbuilder.append("Type: ").append("<b>").append(parameter.getType()).append("</b>");
		stringbuilder.append("<br>");
		stringbuilder.append("Control: ").append("<b>").append(parameter.getControlPath()).append("</b>");
		stringbuilder.append("<br>");
		stringbuilder.append("Codec: ").append("<b>").append(parameter.getCodec()).append("</b>");
		stringbuilder.append("</html>");
		return stringbuilder.toString();
	}

	/**
	 * Content depends on the event type. RTP events list header fields of their one packet, and
	 * RTCP events list each sender or receiver report in the payload. Request and response events
	 * yield only the empty html wrapper.
	 */
	public static String describeEvent(SessionEvent parameter) {
		if (parameter == null) {
			return "";
		}
		StringBuilder stringbuilder = new StringBuilder(2048);
		stringbuilder.append("<html>");
		switch (parameter.type) {
		case RTP_PACKET: {
			// The payload is cast on the strength of the type tag alone; a payload of another
			// class throws ClassCastException.
			RtpPacket rtppacket = ((RtpTrackPacket) parameter.payload).packet;
			HtmlFormatter.appendHeading(stringbuilder, "RTP Packet");
			stringbuilder.append("<br>");
			stringbuilder.append("Padding: ").append("<b>").append(rtppacket.isStart()).append("</b>");
			stringbuilder.append("<br>");
			stringbuilder.append("Header Extension: ").append("<b>").append(rtppacket.isEnd()).append("</b>");
			stringbuilder.append("<br>");
			stringbuilder.append("Marker: ").append("<b>").append(rtppacket.isSync()).append("</b>");
			stringbuilder.append("<br>");
			stringbuilder.append("Payload Type: ").append("<b>").append(rtppacket.getPayloadType()).append("</b>");
			stringbuilder.append("<br>");
			stringbuilder.append("Sequence Number: ").append("<b>").append(rtppacket.getSequenceNumber()).append("</b>");
			stringbuilder.append("<br>");
			stringbuilder.append("Timestamp: ").append("<b>").append(rtppacket.getTimestamp()).append("</b>");
			stringbuilder.append("<br>");
			stringbuilder.append("Length: ").append("<b>").append(rtppacket.length).append("</b>");
			break;
		}
		case RTCP_PACKET:
			// A sender report gets a heading, its counters and its report blocks; a receiver
			// report gets a heading and blocks only; other packet kinds in the list add nothing.
			for (SourcedPacket rtcppacket : ((RtcpTrackPackets) parameter.payload).packets) {
				if (rtcppacket instanceof SenderReportPacket) {
					SenderReportPacket senderreport = (SenderReportPacket) rtcppacket;
					HtmlFormatter.appendHeading(stringbuilder, "RTCP Packet (Sender Report)");
					stringbuilder.append("<br>");
					stringbuilder.append("ntpTimestamp: ").append("<b>").append(senderreport.ntpTimestamp).append("</b>");
					stringbuilder.append("<br>");
					stringbuilder.append("rtpTimestamp: ").append("<b>").append(senderreport.rtpTimestamp).append("</b>");
					stringbuilder.append("<br>");
					stringbuilder.append("packets: ").append("<b>").append(senderreport.packetCount).append("</b>");
					stringbuilder.append("<br>");
					stringbuilder.append("octets: ").append("<b>").append(senderreport.octetCount).append("</b>");
					// Each report block is preceded by a blank line and a plain "ReportBlock"
					// caption.
					for (ReportBlock reportblock : senderreport.reportBlocks) {
						stringbuilder.append("<br>");
						stringbuilder.append("<br>");
						stringbuilder.append("ReportBlock");
						stringbuilder.append("<br>");
						stringbuilder.append("ssrc: ").append("<b>").append(reportblock.ssrc).append("</b>");
						stringbuilder.append("<br>");
						stringbuilder.append("fractionLost: ").append("<b>").append(reportblock.fractionLost).append("</b>");
						stringbuilder.append("<br>");
						stringbuilder.append("lostPacketCount: ").append("<b>").append(reportblock.lostPacketCount).append("</b>");
						stringbuilder.append("<br>");
						stringbuilder.append("sequenceNumber: ").append("<b>").append(reportblock.sequenceNumber).append("</b>");
						stringbuilder.append("<br>");
						stringbuilder.append("interarrivalJitter: ").append("<b>").append(reportblock.interarrivalJitter).append("</b>");
						stringbuilder.append("<br>");
						stringbuilder.append("lastSrTime: ").append("<b>").append(reportblock.lastSrTime).append("</b>");
						stringbuilder.append("<br>");
						stringbuilder.append("delaySr: ").append("<b>").append(reportblock.delaySr).append("</b>");
					}
					// Skips the receiver-report test for a packet already written as a sender
					// report.
					continue;
				}
				if (rtcppacket instanceof ReceiverReport) {
					ReceiverReport receiverreport = (ReceiverReport) rtcppacket;
					HtmlFormatter.appendHeading(stringbuilder, "RTCP Packet (Receiver Report)");
					for (ReportBlock reportblock1 : receiverreport.reportBlocks) {
						stringbuilder.append("<br>");
						stringbuilder.append("<br>");
						stringbuilder.append("ReportBlock");
						stringbuilder.append("<br>");
						stringbuilder.append("ssrc: ").append("<b>").append(reportblock1.ssrc).append("</b>");
						stringbuilder.append("<br>");
						stringbuilder.append("fractionLost: ").append("<b>").append(reportblock1.fractionLost).append("</b>");
						stringbuilder.append("<br>");
						stringbuilder.append("lostPacketCount: ").append("<b>").append(reportblock1.lostPacketCount).append("</b>");
						stringbuilder.append("<br>");
						stringbuilder.append("sequenceNumber: ").append("<b>").append(reportblock1.sequenceNumber).append("</b>");
						stringbuilder.append("<br>");
						stringbuilder.append("interarrivalJitter: ").append("<b>").append(reportblock1.interarrivalJitter).append("</b>");
						stringbuilder.append("<br>");
						stringbuilder.append("lastSrTime: ").append("<b>").append(reportblock1.lastSrTime).append("</b>");
						stringbuilder.append("<br>");
						stringbuilder.append("delaySr: ").append("<b>").append(reportblock1.delaySr).append("</b>");
					}
				}
			}
			break;

		// Request and response events land here and produce "<html></html>".
		default:
			break;
		}
		stringbuilder.append("</html>");
		return stringbuilder.toString();
	}

	/**
	 * Returns the same builder so callers can keep chaining appends.
	 */
	public static StringBuilder appendHeading(StringBuilder parameter, String arg1) {
		return parameter.append("<font color=\"0000FF\">").append(arg1).append("</font>");
	}

	/**
	 * Only static methods are offered, so no instances are made.
	 */
	private HtmlFormatter() {
	}
}
