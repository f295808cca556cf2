package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MapPropertyStore<Property extends PropertyDescriptor> extends BatchingPropertyStore<Property>{
	//Stores property values.
	private Map<String,Object> values=null;
	
	public MapPropertyStore(){
		//Call super.
		super();
		
		//Create the map of values with an initial capacity of 64.
		this.values=new ConcurrentHashMap<String,Object>(64);
	}
	
	public MapPropertyStore(Map<String,Object> values){
		//Call super.
		super();
		
		//Create the list of values.
		this.values=new ConcurrentHashMap<String,Object>(values);
	}
	
	/**
	 * @see PropertyStore#accepts(PropertyDescriptor)
	 */
	@Override
	public boolean accepts(PropertyDescriptor property){
		//Accepts anything.
		return true;
	}
	
	/**
	 * @see PropertyStore#getValue(Property)
	 */
	@Override
	public Object getValue(Property property){
		//Return the coerced value.
		return PropertyUtils.coerceValue(property,values.get(property.getName()));
	}
	
	/**
	 * @see BatchingPropertyStore#onChanged(PropertyDescriptor,Object,Object)
	 */
	@Override
	protected void onChanged(Property property,Object oldValue,Object newValue){
		//Cache new value in the table.
		storeValue(property.getName(),oldValue,newValue);
	}
	
	/**
	 * Stores the given value for the given property descriptor key.
	 * 
	 * @param key  a key to associate the value with.
	 * @param oldValue	  the old value of the given record with the given key.
	 * @param newValue	  the new value for the given key.
	 */
	protected void storeValue(String key,Object oldValue,Object newValue){
		//Cache new value in the table.
		values.put(key,newValue);
	}
	
	protected Map<String,Object> getValues(){
		return values;
	}
}
