package unnamed;

/**
 * 
 * An abstract descriptor for an individual property.
 * 
 */
public interface PropertyDescriptor{
	public String getName();
	public Class getType();
	public Object getDefaultValue();
}
