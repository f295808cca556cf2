package unnamed;

import java.awt.Dimension;

/**
 * Class DimensionConstants.
 */
public final class DimensionConstants {

	/** The Constant MAX_SIZE. */
	public final static Dimension MAX_SIZE = new Dimension(java.lang.Integer.MAX_VALUE,
		java.lang.Integer.MAX_VALUE);

	/** The Constant ZERO_SIZE. */
	public final static Dimension ZERO_SIZE = new Dimension(0, 0);

	/**
	 * Instantiates a new dimension constants.
	 */
	private DimensionConstants() {
	}

}
