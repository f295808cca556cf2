package unnamed;

import java.io.Serializable;

/**
 * Tells that the evaluation version refused or ended something; also kept as a session's close cause.
 */
public final class EvaluationNotice implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String message;

	public EvaluationNotice(final String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message.isEmpty() ? "Evaluation version limitation" : message;
	}
}
