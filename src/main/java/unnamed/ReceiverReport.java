package unnamed;

import java.util.List;

/**
 * RTCP receiver report (RR, PT 201).
 */
public class ReceiverReport
        extends SourcedPacket
{
    /**
     * The report blocks, one for each source heard.
     */
    public final List<ReportBlock> reportBlocks;
    
    /**
     * An instance of the class.
     * 
     * @param ssrc the reporter.
     * @param reportBlocks the report blocks.
     */
    public ReceiverReport(long ssrc, List<ReportBlock> reportBlocks) {
        super(ssrc);
        this.reportBlocks = reportBlocks;
    }
}
