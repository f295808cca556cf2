/*
 * Chains several ClassResolver instances into one, trying them in the order they were added and
 * returning the first non-null answer for each of the four resolver operations. If every delegate
 * returns null, or the chain is empty, the result is null. Callers build the chain with addCreator
 * before use, and null or duplicate delegates are rejected, so each delegate is consulted at most
 * once per call.
 */
package unnamed;

import java.io.Externalizable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Composite object creator.
 */
public final class CompositeObjectCreator implements ClassResolver
{
	/**
	 * The list of creators.
	 */
	private Collection<ClassResolver> creators = null;

	/**
	 * Constructs this object.
	 */
	public CompositeObjectCreator()
    {
	    super();

	    this.creators = new ArrayList<ClassResolver>(4);
    }

	/**
	 * Appends an object creator. The order of appending defines the order of object type determination.
	 *
	 * @param objectCreator object creator.
	 */
	public void addCreator(ClassResolver objectCreator)
	{
	    if(objectCreator == null) throw new IllegalArgumentException("Parameter 'objectCreator' is null");
	    // contains uses equals, so a distinct resolver that is equal to one already added is also
	    // rejected as a duplicate.
	    if(this.creators.contains(objectCreator)) throw new IllegalArgumentException("The instance was added before");
		
	    this.creators.add(objectCreator);
	}

	// ClassResolver

	@Override
    public ClassDefinition toTypedObject(Object object)
	{
		// First match wins: a delegate that returns null passes the object on to the next delegate
		// in the list.
		for(ClassResolver creator : this.creators)
		{
			ClassDefinition definition = creator.toTypedObject(object);
			if(definition != null) return definition;
		}
		
	    return null;
    }

	@Override
	public Object fromTypedObject(ClassDefinition definition)
	{
		for(ClassResolver creator : this.creators)
		{
			Object object = creator.fromTypedObject(definition);
			if(object != null) return object;
		}
		
	    return null;
	}

	@Override
	public String getTypeName(Externalizable object)
	{
		for(ClassResolver creator : this.creators)
		{
			String typeName = creator.getTypeName(object);
			if(typeName != null) return typeName;
		}
		
		return null;
	}

	@Override
	public Externalizable newExternalizable(String typeName)
	{
		for(ClassResolver creator : this.creators)
		{
			Externalizable object = creator.newExternalizable(typeName);
			if(object != null) return object;
		}
		
		return null;
	}
}
