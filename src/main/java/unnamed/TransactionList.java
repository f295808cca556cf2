package unnamed;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * This class makes session messages into RtspTransaction objects by linking
 * RTSP requests and responses through their CSeq.
 */
public final class TransactionList implements Serializable, Iterable<RtspTransaction> {
	private static final long serialVersionUID = 1L;
	// fields

	private List<RtspTransaction> transactions = null;

	// constructor

	public TransactionList() {
		super();

		this.transactions = new SafeList<>();
	}

	// public API

	/**
	 * Returns a transaction element.
	 */
	public RtspTransaction get(int index) {
		return this.transactions.get(index);
	}

	/**
	 * Returns the index of the given transaction.
	 */
	public int indexOfTransaction(RtspTransaction element) {
		if (element == null) return -1;

		int len = this.transactions.size();

		for (int i = 0; i < len; i++) {
			if (element.equals(this.transactions.get(i))) return i;
		}

		return -1;
	}

	/**
	 * Returns the count of transactions.
	 */
	public int size() {
		return this.transactions.size();
	}

	@Override
	public Iterator<RtspTransaction> iterator() {
		return this.transactions.iterator();
	}

	/**
	 * Adds a message to an RTSP transaction.
	 */
	public RtspTransaction addMessage(SessionEvent msg) {
		// let's see what happened

		switch (msg.type) {
		case REQUEST: {
			RtspTransaction t = new RtspTransaction(msg);
			this.transactions.add(t);
			return t;
		}
		case RESPONSE: {
			int cseq = RtspMessages.getCSeq(((RtspResponse) msg.payload).headers);

			for (RtspTransaction t : this.transactions) {
				if (cseq != RtspMessages.getCSeq(((RtspRequest) (t.request.payload)).headers)) continue;
				t.response = msg;
				return t;
			}
		}
		}

		return null;
	}
}
