/*
 * Keeps the SDP session descriptions seen in ANNOUNCE requests and DESCRIBE responses, and builds
 * one MediaTrack per successful SETUP. Each track is built by matching the SETUP URI to an SDP
 * media line and reading the server address and port, or the interleaved channel, from the
 * Transport header. demuxPacket then routes each datagram to the track whose ports match, parsing
 * it as RTP on the even port or as an RTCP compound on the odd one. The order matters: SDP blocks
 * must be added before the SETUP that refers to them, and tracks must exist before packets can be
 * matched.
 */
package unnamed;

import com.quanoria.uv.rtsp.core.HeaderField;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

/**
 * Media tracks from RTSP headers.
 * <p>
 * Tracks are created from the RTSP signaling transactions of a session, and
 * RTP and RTCP packets are demultiplexed into them.
 */
public final class TrackList implements Serializable, Iterable<MediaTrack>
{
    private static final long serialVersionUID = 1L;

    private List<SessionDescription> headerBlocks = null;
    /**
     * Tracks are kept in SETUP order; demuxPacket scans them front to back and the first match
     * wins.
     */
    private List<MediaTrack>  tracks       = null;

    public TrackList()
    {
        super();

        this.headerBlocks = new SafeList<>();
        this.tracks       = new SafeList<>();
    }

    // public API

    /**
     * Returns the media track.
     */
    public MediaTrack getTrack(int index)
    {
        return this.tracks.get(index);
    }

    /**
     * Returns the index of media track.
     */
    public int indexOfTrack(MediaTrack track)
    {
        if(track == null) return -1;

        int len = this.tracks.size();

        for(int i = 0 ; i < len ; i++)
        {
            // The lookup uses equals, so it returns the first track equal to the argument.
            if(track.equals(this.tracks.get(i))) return i;
        }

        return -1;
    }

    /**
     * Returns the count of media tracks.
     */
    public int getTrackCount()
    {
        return this.tracks.size();
    }

    @Override
    public Iterator<MediaTrack> iterator()
    {
        return this.tracks.iterator();
    }

    /**
     * Adds codec data from the SDP, from the RTSP "ANNOUNCE" request.
     */
    public void addRequestHeaders(RtspTransaction transaction)
    {
        if(transaction == null) return;

        SessionDescription header = RtspMessages.getSdpFromRequest((RtspRequest)transaction.request.payload);
        this.headerBlocks.add(header);
    }

    /**
     * Adds codec data from the SDP, from the RTSP "DESCRIBE" response.
     */
    public void addResponseHeaders(RtspTransaction transaction)
    {
        if(transaction == null) return;

        // DESCRIBE carries the SDP in the response body, while ANNOUNCE carries it in the request
        // body, as the other method does.
        SessionDescription header = RtspMessages.getSdpFromResponse((RtspResponse)transaction.response.payload);
        this.headerBlocks.add(header);
    }

    /**
     * Create a new media track from the provided RTSP signaling transaction.
     */
    public MediaTrack createTrack(RtspTransaction transaction)
    {
        // uri <=> header
        MediaDescriptor header = findHeader(transaction.getUri());

        // depends on the transport
        String   transport = transaction.getResponseHeaders().get(HeaderField.TRANSPORT);
        // For TCP interleaving the track is built with 0 where UDP tracks get the address, and the
        // first interleaved channel where they get the server port; "interleaved=2-3" gives 2, and
        // an unparsable number leaves 0.
        if(transport.startsWith("RTP/AVP/TCP"))
        {
            int start = transport.indexOf("interleaved=");
            // Without interleaved= the TCP transport cannot be mapped to a channel, and the SETUP
            // is rejected with an exception.
            if(start < 0) throw new IllegalArgumentException("Unsupported transport: " + transport);
            start += "interleaved=".length();

            int end = transport.indexOf('-', start);
            int id  = 0;

            if(end < 0)
            {
                try
                {
                    // No '-' means a single channel, as in "interleaved=4".
                    id = Integer.parseInt(transport.substring(start));
                }
                catch(Exception ex)
                {
                    // ignore, the id stays 0
                }
            }
            else
            {
                try
                {
                    id = Integer.parseInt(transport.substring(start, end));
                }
                catch(Exception ex)
                {
                    // ignore, the id stays 0
                }
            }
            
            MediaTrack track = new MediaTrack(header, 0, id);
            this.tracks.add(track);

            return track;
        }
        
        // udp
        
        // server side source; without "source=" it is the server of the SETUP URI (RFC 2326)
        int start = transport.indexOf("source=");
        // If "source=" is absent, start is -1 and this search runs from the string start, but end
        // is then never used.
        int end   = transport.indexOf(';', start);
        int ip    = 0;

        try
        {
            // The host from the SETUP URI or the source parameter is resolved and packed into an
            // int; a failed lookup or parse leaves ip at 0.
            String source = start < 0 ? URI.create(transaction.getUri()).getHost()
                    : transport.substring(start + "source=".length(), end < 0 ? transport.length() : end);
            ip = IpAddressUtils.ipToInt(InetAddress.getByName(source).getHostAddress());
        }
        catch(Exception ex)
        {
            // ignore, the ip stays 0
        }

        // server side port
        start = transport.indexOf("server_port=") + "server_port=".length();
        // Only the first port of the range is kept, so "server_port=6970-6971" yields 6970.
        end   = transport.indexOf('-', start);

        int port = 0;

        if(end < 0)
        {
            try
            {
                port = Integer.parseInt(transport.substring(start));
            }
            catch(Exception ex)
            {
                // ignore, the port stays 0
            }
        }
        else
        {
            try
            {
                port = Integer.parseInt(transport.substring(start, end));
            }
            catch(Exception ex)
            {
                // ignore, the port stays 0
            }
        }

        MediaTrack track = new MediaTrack(header, ip, port);
        this.tracks.add(track);

        return track;
    }

    /**
     * Demux packets into a media track.
     */
    public SessionEvent demuxPacket(
            int srcPort, int dstPort,
            int altSrc,  int altDst,
            byte[] buf, int off, int len)
    {
        // even RTP port, odd RTCP port
        int evenDst = dstPort & ~1;
        // Clearing the low bit maps an RTCP port to its RTP pair, so 5001 and 5000 both give 5000
        // and one track matches both.
        int evenAlt = altDst  & ~1;

        for(int i = 0, size = this.tracks.size() ; i < size ; i++)
        {
            MediaTrack track = this.tracks.get(i);

            // A packet matches when its source port equals the track's port and its even
            // destination port equals the track's id; the alt pair is then tried for the other
            // side of the capture.
            if(track.port == srcPort && track.id == evenDst)
            {
                // at client
                EndpointType dst = EndpointType.SERVER;
                
                // An unchanged destination port means it was already even, hence RTP; an odd one
                // means RTCP.
                if(evenDst == dstPort)
                {
                    // rtp
                    RtpTrackPacket item = new RtpTrackPacket(track, this.parseRtpPacket(buf, off, len));
                    SessionEvent msg  = SessionEvent.newRtpPacket(dst, item);

                    track.addRtp(msg, item);
                    return msg;
                }
                else
                {
                    // rtcp
                    RtcpTrackPackets item = new RtcpTrackPackets(track, this.parseRtcpPackets(buf, off, len));
                    SessionEvent msg  = SessionEvent.newRtcpPacket(dst, item);
                    
                    track.addRtcp(msg, item);
                    return msg;
                }
            }
            else if(track.port == altSrc && track.id == evenAlt)
            {
                // at server
                EndpointType dst = EndpointType.CLIENT;
                if(evenAlt == altDst)
                {
                    // rtp
                    RtpTrackPacket item = new RtpTrackPacket(track, this.parseRtpPacket(buf, off, len));
                    SessionEvent msg  = SessionEvent.newRtpPacket(dst, item);

                    track.addRtp(msg, item);
                    return msg;
                }
                else
                {
                    // rtcp
                    RtcpTrackPackets item = new RtcpTrackPackets(track, this.parseRtcpPackets(buf, off, len));
                    SessionEvent msg  = SessionEvent.newRtcpPacket(dst, item);

                    track.addRtcp(msg, item);
                    return msg;
                }
            }
        }

        // null means no track claimed the packet, and the wrapper then dispatches nothing.
        return null;
    }

    // internal methods

    private MediaDescriptor findHeader(String uri)
    {
        // an equal URI, else the line whose URI ends most like it, as with an absolute a=control
        // or a missing Content-Base
        MediaDescriptor best = null;
        // Starting at -1 lets the first media line with a control URI become the best match even
        // when no characters are shared.
        int bestLength = -1;

        for(SessionDescription block : this.headerBlocks)
        {
            for(int i = 0, size = block.getMediaCount(); i < size ; i++)
            {
                MediaDescriptor headerLine = block.getMedia(i);
                String lineUri = headerLine.getControl();
                if(lineUri == null) continue;
                if(uri.equalsIgnoreCase(lineUri)) return headerLine;

                int n = 0;
                while(n < uri.length() && n < lineUri.length()
                        && uri.regionMatches(true, uri.length() - n - 1, lineUri, lineUri.length() - n - 1, 1)) n++;
                // Ties keep the earlier line, since only a strictly longer suffix replaces the
                // best.
                if(n > bestLength)
                {
                    best       = headerLine;
                    bestLength = n;
                }
            }
        }

        // no SDP seen for it, as when the capture started mid-session: a media of the URI without formats
        return best != null ? best : new SdpDescription(uri, new SdpAttributes.SdpSessionInfo())
                .new SdpMedia(0, new SdpAttributes.SdpSessionInfo.SdpMediaInfo("", "0", "RTP/AVP", ""));
    }
    
    private List<SourcedPacket> parseRtcpPackets(byte[] buf, int off, int len)
    {
        final List<SourcedPacket> packets = new SafeList<SourcedPacket>();

        // Each sub-packet of the compound is collected in order, and skipped bytes are dropped.
        RtpCodec.parseRtcpCompound(buf, off, len, new PacketVisitor()
        {
            @Override
            public void onPacket(SenderReportPacket packet)
            {
                packets.add(packet);
            }

            @Override
            public void onPacket(ByePacket packet)
            {
                packets.add(packet);
            }

            @Override
            public void onPacket(SourceDescriptionPacket packet)
            {
                packets.add(packet);
            }
            
            @Override
            public void onPacket(ReceiverReport packet2)
            {
                packets.add(packet2);
            }
            
            @Override
            public void onPacket(ApplicationPacket packet)
            {
                packets.add(packet);
            }

            @Override
            public void onSkip(long before, int after)
            {
                // do nothing
            }
        });
        
        return packets;
    }

    private RtpPacket parseRtpPacket(byte[] buf, int off, int len)
    {
        // The RTP bytes are copied out of buf so the parsed packet holds its own array rather than
        // a region of the caller's buffer.
        byte[] copy = new byte[len];
        System.arraycopy(buf, off, copy, 0, len);

        return RtpCodec.parseRtpPacket(copy, 0, len);
    }
}
