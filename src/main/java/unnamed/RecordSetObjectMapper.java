/*
 * Wraps another ClassResolver. It converts RecordSet objects and definitions named "RecordSet"
 * itself and forwards everything else, including externalizable handling, to the delegate.
 */
package unnamed;

import java.io.Externalizable;

public final class RecordSetObjectMapper implements ClassResolver {

	private final ClassResolver delegate;

	/**
	 * The delegate must be non-null, because every non-RecordSet call dereferences it.
	 */
	public RecordSetObjectMapper(final ClassResolver delegate) {
		this.delegate = delegate;
	}

	public ClassDefinition toTypedObject(final Object object) {
		if (object instanceof RecordSet) {
			return RecordSet.toClassDefinition((RecordSet) object);
		}

		return delegate.toTypedObject(object);
	}

	public Object fromTypedObject(final ClassDefinition clazz) {
		if ("RecordSet".equals(clazz.className)) {
			return RecordSet.fromProperties(new RecordSet(), clazz.properties);
		}

		return delegate.fromTypedObject(clazz);
	}

	public String getTypeName(final Externalizable object) {
		return delegate.getTypeName(object);
	}

	public Externalizable newExternalizable(final String typeName) {
		return delegate.newExternalizable(typeName);
	}
}
