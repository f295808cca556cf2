package unnamed;

/**
 * One reception report block of an SR or RR (RFC 3550, section 6.4.1).
 */
public final class ReportBlock
{
    /* The source reported on. */
    public final long ssrc;
    /* Fraction lost since the last report, in 1/256. */
    public final int fractionLost;
    /* Cumulative number of packets lost, signed. */
    public final int lostPacketCount;
    /* Extended highest sequence number received. */
    public final long sequenceNumber;
    public final long interarrivalJitter;
    /* LSR: middle 32 bits of the NTP time of the last SR; DLSR: delay since it, in 1/65536 s. */
    public final long lastSrTime;
    public final long delaySr;
    
    /**
     * An instance of the class.
     */
    public ReportBlock(long ssrc, int fractionLost, int lostPacketCount, long sequenceNumber,
            long interarrivalJitter, long lastSrTime, long delaySr)
    {
        this.ssrc = ssrc;
        this.fractionLost = fractionLost;
        this.lostPacketCount = lostPacketCount;
        this.sequenceNumber = sequenceNumber;
        this.interarrivalJitter = interarrivalJitter;
        this.lastSrTime = lastSrTime;
        this.delaySr = delaySr;
    }
}
