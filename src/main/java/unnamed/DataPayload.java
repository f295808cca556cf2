package unnamed;

import java.io.Serializable;

/**
 * One traffic snapshot of a session: rates (or payload bytes), message or packet counts and byte
 * totals, each for download and upload. Public non-final fields, so that session files can store it.
 */
public final class DataPayload implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Time of the snapshot; the session sets it to the time since its start. */
	public long timestamp;
	public long payloadDownloadBytes;
	public long payloadUploadBytes;
	/** Messages for RTSP over TCP, datagrams for UDP. */
	public long downloadCount;
	public long uploadCount;
	public long downloadBytes;
	public long uploadBytes;

	public DataPayload() {
	}

	public DataPayload(long payloadDownloadBytes, long payloadUploadBytes, long downloadCount, long uploadCount,
			long downloadBytes, long uploadBytes) {
		this(0L, payloadDownloadBytes, payloadUploadBytes, downloadCount, uploadCount, downloadBytes, uploadBytes);
	}

	public DataPayload(long timestamp, long payloadDownloadBytes, long payloadUploadBytes, long downloadCount,
			long uploadCount, long downloadBytes, long uploadBytes) {
		this.timestamp = timestamp;
		this.payloadDownloadBytes = payloadDownloadBytes;
		this.payloadUploadBytes = payloadUploadBytes;
		this.downloadCount = downloadCount;
		this.uploadCount = uploadCount;
		this.downloadBytes = downloadBytes;
		this.uploadBytes = uploadBytes;
	}
}
