/*
 * Adapts a stream to ObjectInput so Externalizable types can read nested values with the caller's
 * reference tables and class resolver.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;

public final class AmfObjectInput extends DataInputStream implements ObjectInput {

	private final InputStream source;
	private final ReferenceTable referenceTables;
	private final ClassResolver mapper;

	public AmfObjectInput(final InputStream source, final ReferenceTable referenceTables, final ClassResolver mapper) {
		super(source);
		this.source = source;
		this.referenceTables = referenceTables;
		this.mapper = mapper;
	}

	/**
	 * Reads from the raw source given to the constructor, not through this wrapper's own buffer
	 * state.
	 */
	public Object readObject() throws ClassNotFoundException, IOException {
		return Amf3Reader.readValue(source, referenceTables, mapper);
	}
}
