package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * An abstract implementation of a collection of name-value pairs.
 * A property might or might not be stored in this implementation, but the users may listen for property changes.
 * 
 */
public abstract class AbstractPropertyStore<Property extends PropertyDescriptor> implements PropertyStore<Property>{
	private Map<PropertyDescriptor,Collection<PropertyListener<Property>>> listenerMap=null;
	
	public AbstractPropertyStore(){
		//Create the listener map.
		this.listenerMap=new ConcurrentHashMap<PropertyDescriptor,Collection<PropertyListener<Property>>>();
	}
	
	/**
	 * @see PropertyStore#beginBatch()
	 */
	@Override
	public void beginBatch(){
		//Does nothing.
	}
	
	/**
	 * @see PropertyStore#endBatch()
	 */
	@Override
	public void endBatch(){
		//Does nothing.
	}
	
	/**
	 * @see PropertyStore#addListener(Property[],PropertyListener)
	 */
	@Override
	public void addListener(Property[] properties,PropertyListener<Property> listener){
		//For each property.
		for(var property:properties){
			//Add the listener to the property's listener collection.
			getListeners(property).add(listener);
			
			//Notify the listener of the property intent to listen to changes.
			listener.onChange(property,null,getValue(property));
		}
	}
	
	/**
	 * @see PropertyStore#removeListener(Property[],PropertyListener)
	 */
	@Override
	public void removeListener(Property[] properties,PropertyListener<Property> listener){
		//For each property.
		for(var property:properties){
			//Remove the listener from the set.
			getListeners(property).remove(listener);
		}
	}
	
	/**
	 * Notifies the registered listeners of the given property that it's value has changed.
	 * 
	 * @param property  the property that has changed.
	 * @param oldValue  the old property's value before the change.
	 * @param newValue  the new property's value after the change.
	 */
	protected final void notifyListeners(Property property,Object oldValue,Object newValue){
		//Notify each of the listeners.
		for(var listener:getListeners(property)){
			//Invoke onChange on the listener.
			listener.onChange(property,oldValue,newValue);
		}
	}
	
	/**
	 * Returns the set of property listeners for the giver property.
	 * 
	 * @param property  the property whose listeners are requested.
	 * @return a collection of property listeners for the given property (created if none exists yet).
	 */
	private Collection<PropertyListener<Property>> getListeners(Property property){
		//Get the registered set of listeners for the given property.
		Collection<PropertyListener<Property>> listeners=this.listenerMap.get(property);
		
		//Check if missing.
		if(listeners==null){
			//Create a listener collections.
			this.listenerMap.put(property,listeners=new CopyOnWriteArrayList<PropertyListener<Property>>());
		}
		
		//Return the listeners.
		return listeners;
	}
}
