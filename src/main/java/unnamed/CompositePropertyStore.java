package unnamed;

/**
 * 
 * A composite property store which delegates access to a given property to the inner store which accepts the property.
 * 
 */
public final class CompositePropertyStore implements PropertyStore<PropertyDescriptor>{
	
	private final PropertyStore<PropertyDescriptor>[] stores;
	
	public CompositePropertyStore(PropertyStore<PropertyDescriptor>[] stores){
		//Call super.
		super();
		
		//Store the stores.
		this.stores=stores;
	}
	
	/**
	 * @see PropertyStore#accepts(PropertyDescriptor)
	 */
	@Override
	public boolean accepts(PropertyDescriptor property){
		//From each inner store.
		for(var store:stores){
			//If property accepted.
			if(store.accepts(property)){
				//Found, stop search.
				return true;
			}
		}
		
		//Not found.
		return false;
	}
	
	/**
	 * @see PropertyStore#getBoolean(Property)
	 */
	@Override
	public boolean getBoolean(PropertyDescriptor property){
		//From each inner store.
		for(var store:stores){
			//If property accepted.
			if(store.accepts(property)){
				//Get the cached value of the property.
				return store.getBoolean(property);
			}
		}
		
		//Property not found, return default value.
		return (boolean)property.getDefaultValue();
	}
	
	/**
	 * @see PropertyStore#getInt(Property)
	 */
	@Override
	public int getInt(PropertyDescriptor property){
		//From each inner store.
		for(var store:stores){
			//If property accepted.
			if(store.accepts(property)){
				//Get the cached value of the property.
				return store.getInt(property);
			}
		}
		
		//Property not found, return default value.
		return (int)property.getDefaultValue();
	}
	
	/**
	 * @see PropertyStore#getString(Property)
	 */
	@Override
	public String getString(PropertyDescriptor property){
		//From each inner store.
		for(var store:stores){
			//If property accepted.
			if(store.accepts(property)){
				//Get the cached value of the property.
				return store.getString(property);
			}
		}
		
		//Property not found, return default value.
		return (String)property.getDefaultValue();
	}
	
	/**
	 * @see PropertyStore#getStringArray(Property)
	 */
	@Override
	public String[] getStringArray(PropertyDescriptor property){
		//From each inner store.
		for(var store:stores){
			//If property accepted.
			if(store.accepts(property)){
				//Get the cached value of the property.
				return store.getStringArray(property);
			}
		}
		
		//Property not found, return default value.
		return (String[])property.getDefaultValue();
	}
	
	/**
	 * @see PropertyStore#getValue(Property)
	 */
	@Override
	public Object getValue(PropertyDescriptor property){
		//From each inner store.
		for(var store:stores){
			//If property accepted.
			if(store.accepts(property)){
				//Get the cached value of the property.
				return store.getValue(property);
			}
		}
		
		//Property not found, return default value.
		return property.getDefaultValue();
	}
	
	/**
	 * @see PropertyStore#setBoolean(Property,boolean)
	 */
	@Override
	public void setBoolean(PropertyDescriptor property,boolean value){
		//From each inner store.
		for(var store:stores){
			//If property accepted.
			if(store.accepts(property)){
				//Update the property of the store.
				store.setBoolean(property,value);
				
				//Stop.
				break;
			}
		}
	}
	
	/**
	 * @see PropertyStore#setInt(Property,int)
	 */
	@Override
	public void setInt(PropertyDescriptor property,int value){
		//From each inner store.
		for(var store:stores){
			//If property accepted.
			if(store.accepts(property)){
				//Update the property of the store.
				store.setInt(property,value);
				
				//Stop.
				break;
			}
		}
	}
	
	/**
	 * @see PropertyStore#setString(Property,String)
	 */
	@Override
	public void setString(PropertyDescriptor property,String value){
		//From each inner store.
		for(var store:stores){
			//If property accepted.
			if(store.accepts(property)){
				//Update the property of the store.
				store.setString(property,value);
				
				//Stop.
				break;
			}
		}
	}
	
	/**
	 * @see PropertyStore#setStringArray(Property,String[])
	 */
	@Override
	public void setStringArray(PropertyDescriptor property,String[] value){
		//From each inner store.
		for(var store:stores){
			//If property accepted.
			if(store.accepts(property)){
				//Update the property of the store.
				store.setStringArray(property,value);
				
				//Stop.
				break;
			}
		}
	}
	
	/**
	 * @see PropertyStore#beginBatch()
	 */
	@Override
	public void beginBatch(){
		//For each store.
		for(var store:stores){
			//Begin batching of the store.
			store.beginBatch();
		}
	}
	
	/**
	 * @see PropertyStore#endBatch()
	 */
	@Override
	public void endBatch(){
		//For each store.
		for(var store:stores){
			//End batching on the store.
			store.endBatch();
		}
	}
	
	/**
	 * @see PropertyStore#addListener(Property[],PropertyListener)
	 */
	@Override
	public void addListener(PropertyDescriptor[] properties,PropertyListener<PropertyDescriptor> listener){
		//For each store.
		for(var store:stores){
			//For each property.
			for(var property:properties){
				//If the store accepts the property.
				if(store.accepts(property)){
					//Add the listener to the store.
					store.addListener(new PropertyDescriptor[]{property},listener);
				}
			}
		}
	}
	
	/**
	 * @see PropertyStore#removeListener(Property[],PropertyListener)
	 */
	@Override
	public void removeListener(PropertyDescriptor[] properties,PropertyListener<PropertyDescriptor> listener){
		//For each store.
		for(var store:stores){
			//For each property.
			for(var property:properties){
				//If the store accepts the property.
				if(store.accepts(property)){
					//Remove the listener from the store.
					store.removeListener(new PropertyDescriptor[]{property},listener);
				}
			}
		}
	}
}
