package unnamed;

import java.util.List;

/**
 * RTCP sender report (SR, PT 200): a receiver report with the sender's own figures.
 */
public final class SenderReportPacket
        extends ReceiverReport
{
    /* The sender info: NTP and RTP time of the report, packets and payload octets sent. */
    public final long ntpTimestamp;
    public final long rtpTimestamp;
    public final long packetCount;
    public final long octetCount;
    
    /**
     * An instance of the class.
     */
    public SenderReportPacket(long ssrc, long ntpTimestamp, long rtpTimestamp, long packetCount,
            long octetCount, List<ReportBlock> reportBlocks)
    {
        super(ssrc, reportBlocks);
        this.ntpTimestamp = ntpTimestamp;
        this.rtpTimestamp = rtpTimestamp;
        this.packetCount = packetCount;
        this.octetCount = octetCount;
    }
}
