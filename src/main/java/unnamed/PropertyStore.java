package unnamed;

/**
 * 
 * An abstraction of a collection of name-value pairs.
 * 
 */
public interface PropertyStore<Property extends PropertyDescriptor>{
	
	/**
	 * Returns whether this store accepts (will store) the given property descriptor.
	 * 
	 * @param property  a property descriptor.
	 * @return whether the given property will be stored.
	 */
	public boolean accepts(PropertyDescriptor property);
	
	
	
	public boolean getBoolean(Property property);
	public int getInt(Property property);
	public String getString(Property property);
	public String[] getStringArray(Property property);
	public Object getValue(Property property);
	public void setBoolean(Property property,boolean value);
	public void setInt(Property property,int value);
	public void setString(Property property,String value);
	public void setStringArray(Property property,String[] value);
	
	
	
	/**
	 * The begin batch method suspends all notifications from the property store until the end batch method is called.
	 * This allows many related changes be applied to the store before any notifications events are fired.
	 * 
	 * Note that the effect of the begin batch call is only in the local thread.
	 */
	public void beginBatch();
	/**
	 * Signals that a batch is to end and that any pending notifications should now be fired.
	 * 
	 * Note that the effect of the end batch call is only in the local thread.
	 */
	public void endBatch();
	
	public void addListener(Property[] properties,PropertyListener<Property> listener);
	
	public void removeListener(Property[] properties,PropertyListener<Property> listener);
	
	
	
	public interface PropertyListener<Property extends PropertyDescriptor>{
		/**
		 * Invoked when a value of the given property changes (either via calls to set) or to notify the listeners intent to listen to the change.
		 * 
		 * @param property  the property that changed.
		 * @param oldValue  the old value of the given property.
		 * @param newValue  the new (if different) value of the given property.
		 */
		public void onChange(Property property,Object oldValue,Object newValue);
	}
}
