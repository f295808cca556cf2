package unnamed;

import java.io.Externalizable;

/**
 * Maps Java objects to and from AMF3 class descriptions. Each method returns null for a value
 * or name it does not handle.
 */
public interface ClassResolver {

    ClassDefinition toTypedObject(Object object);

    Object fromTypedObject(ClassDefinition definition);

    String getTypeName(Externalizable object);

    Externalizable newExternalizable(String typeName);
}
