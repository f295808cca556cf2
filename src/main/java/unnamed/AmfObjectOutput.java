/*
 * Adapts an output stream to ObjectOutput so Externalizable types can write nested values with the
 * shared reference tables and class resolver.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;

public final class AmfObjectOutput extends DataOutputStream implements ObjectOutput {

	private final ReferenceTable referenceTables;
	private final ClassResolver mapper;

	public AmfObjectOutput(final OutputStream source, final ReferenceTable referenceTables, final ClassResolver mapper) {
		super(source);
		this.referenceTables = referenceTables;
		this.mapper = mapper;
	}

	public void writeObject(final Object object) throws IOException {
		// Passes this stream itself, so bytes flow through DataOutputStream to the wrapped output.
		Amf3Writer.writeValueWithMarker(this, object, false, referenceTables, mapper);
	}
}
