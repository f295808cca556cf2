/*
 * Converts between Java objects and class definitions through public fields, with ArrayCollection
 * and ObjectProxy matched by type name, and creates Externalizable instances by class name.
 * Failures are absorbed: fromTypedObject returns the definition unchanged and newExternalizable
 * returns null.
 */
package unnamed;

import java.io.Externalizable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReflectiveObjectMapper implements ClassResolver {

	public ClassDefinition toTypedObject(Object object) {
		if (object instanceof ArrayCollection) {
			final ClassDefinition clazz = new ClassDefinition(ArrayCollection.ARRAY_COLLECTION_TYPE);
			clazz.properties.put("source", ((ArrayCollection) object).source);
			return clazz;
		}

		if (object instanceof ObjectProxy) {
			return new ClassDefinition("flex.messaging.io.ObjectProxy", ((ObjectProxy) object).properties);
		}

		final Class<?> clazz = object.getClass();
		final String typeName = clazz.getName();
		final Map<String, Object> data = new HashMap<String, Object>(16);

		// getFields returns public fields, inherited ones included. Final, static and transient
		// ones are left out, and the HashMap keeps no field order.
		for (final Field field : clazz.getFields()) {
			final int modifiers = field.getModifiers();

			if (!(Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers))) {
				try {
					data.put(field.getName(), field.get(object));
				} catch (final Exception e) {
					// unreadable fields are skipped
				}
			}
		}
		return new ClassDefinition(typeName, data);
	}

	public Object fromTypedObject(final ClassDefinition clazz) {
		try {
			if (ArrayCollection.ARRAY_COLLECTION_TYPE.equals(clazz.className)) {
				@SuppressWarnings("unchecked") final List<Object> source = (List<Object>) clazz.properties.get("source");
				return new ArrayCollection(source);
			}

			if ("flex.messaging.io.ObjectProxy".equals(clazz.className)) {
				return new ObjectProxy(clazz.properties);
			}

			// The class named in the definition must be loadable and have an accessible
			// no-argument constructor.
			final Class<?> type = Class.forName(clazz.className);
			final Object object = type.newInstance();
			for (final Map.Entry<String, Object> propertie : clazz.properties.entrySet()) {
				// getField throws NoSuchFieldException for a property with no public field. That
				// lands in the catch below, so one unknown property discards the whole object.
				final Field field = type.getField(propertie.getKey());
				if (field == null) {
					continue;
				}
				field.set(object, propertie.getValue());
			}
			return object;

		} catch (final Exception e) {
			return clazz; // fall back to the untyped definition
		}
	}

	public Externalizable newExternalizable(String typeName) {
		try {
			// A missing class, a failed instantiation and a non-Externalizable type all yield
			// null.
			final Object object = Class.forName(typeName).newInstance();
			if (!(object instanceof Externalizable)) {
				return null;
			}
			return (Externalizable) object;
		} catch (final Exception e) {
			return null;
		}
	}

	public String getTypeName(final Externalizable object) {
		// The canonical name differs from the getName used in toTypedObject for nested classes,
		// and is null for anonymous or local ones.
		return object.getClass().getCanonicalName();
	}
}
