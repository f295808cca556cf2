package unnamed;

import com.quanoria.uv.rtsp.core.HeaderField;

import java.io.Serializable;
import java.util.Map;

/**
 * RTSP transaction info.
 */
public final class RtspTransaction implements Serializable {
	private static final long serialVersionUID = 1L;
	// fields

	public SessionEvent request = null;
	public SessionEvent response = null;

	// constructor

	public RtspTransaction(SessionEvent request, SessionEvent response) {
		super();

		this.request = request;
		this.response = response;
	}

	public RtspTransaction(SessionEvent request) {
		super();

		this.request = request;
		this.response = null;
	}

	public RtspTransaction(RtspTransaction transaction, SessionEvent response) {
		super();

		this.request = transaction.request;
		this.response = response;
	}

	public RtspTransaction() {
	}

	// public methods: request

	/**
	 * Returns the direction of the transfer: client to server or vice versa.
	 */
	public final EndpointType getDirection() {
		return this.request.endpoint;
	}

	/**
	 * Returns the request method.
	 */
	public final RtspMethod getMethod() {
		return ((RtspRequest) this.request.payload).method;
	}

	/**
	 * Returns the request URI.
	 */
	public final String getUri() {
		return ((RtspRequest) this.request.payload).uri;
	}

	/**
	 * Returns the request headers.
	 */
	public final Map<HeaderField, String> getRequestHeaders() {
		return ((RtspRequest) this.request.payload).headers;
	}

	/**
	 * Returns the request timestamp.
	 */
	public final long getTimestamp() {
		return this.request.bytes;
	}

	// public methods: response

	/**
	 * Returns true if the response is available.
	 */
	public final boolean hasResponse() {
		return this.response != null;
	}

	/**
	 * Returns the response status.
	 */
	public final StatusCode getResponseStatus() {
		return ((RtspResponse) this.response.payload).status;
	}

	/**
	 * Returns the response headers.
	 */
	public final Map<HeaderField, String> getResponseHeaders() {
		return ((RtspResponse) this.response.payload).headers;
	}

	/**
	 * Returns the duration between the request and the response in milliseconds,
	 * or -1 if the response is not yet available.
	 */
	public final long getDuration() {
		return (this.response == null ? -1 : this.response.bytes - this.request.bytes);
	}

	// standard overrides

	@Override
	public boolean equals(Object object) {
		if (object == null) return false;
		if (object == this) return true;
		if (!(object instanceof RtspTransaction)) return false;

		RtspTransaction r = (RtspTransaction) object;

		if (!this.request.equals(r.request)) return false;

		if (this.response == null) return (r.response == null);
		return (this.response.equals(r.response));
	}

	@Override
	public int hashCode() {
		return this.request.hashCode();
	}
}
