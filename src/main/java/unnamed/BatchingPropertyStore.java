package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * An implementation of a collection of name-value pairs that batches calls to set and publishes notifications about all combined and applied changes at once.
 * 
 */
public abstract class BatchingPropertyStore<Property extends PropertyDescriptor> extends AbstractPropertyStore<Property>{
	//Coalesce property changes (thread safe)
	private Map<Thread,Map<Property,PendingChange>> pendingChanges=null;
	
	public BatchingPropertyStore(){
		//Call super.
		super();
		
		//Create the pending changes.
		this.pendingChanges=new ConcurrentHashMap<Thread,Map<Property,PendingChange>>();
	}
	
	/**
	 * @see AbstractPropertyStore#beginBatch()
	 */
	@Override
	public final void beginBatch(){
		//Start a new batch in this thread (replacing any existing one).
		var thread=Thread.currentThread();
		pendingChanges.put(thread,new HashMap<Property,PendingChange>());
	}
	
	/**
	 * @see AbstractPropertyStore#endBatch()
	 */
	@Override
	public final void endBatch(){
		//Remove the pending changes for the local thread.
		var thread=Thread.currentThread();
		var changes=pendingChanges.remove(thread);
		
		//Apply the changes after the combine operation (in the same behaviour that set calls would).
		for(var property:changes.keySet()){
			//Get information for the given pending change of the given property.
			var change=changes.get(property);
			
			//Apply the change.
			onChanged(property,change.getOldValue(),change.getNewValue());
		}
		
		//Notify all of the listeners of all applied changes.
		for(var property:changes.keySet()){
			//Get information for the given pending change of the given property.
			var change=changes.get(property);
			
			//Notify of this change.
			notifyListeners(property,change.getOldValue(),change.getNewValue());
		}
		
		//If not batching at all.
		if(pendingChanges.isEmpty()){
			//Signal that all queued changes have been applied.
			onBatchComplete();
		}
	}
	
	/**
	 * @see PropertyStore#getBoolean(Property)
	 */
	@Override
	public boolean getBoolean(Property property){
		//Return the parsed value of the property.
		try{
			return (boolean)getValue(property);
		}catch(Exception e){
			return (boolean)property.getDefaultValue();
		}
	}
	
	/**
	 * @see PropertyStore#getInt(Property)
	 */
	@Override
	public int getInt(Property property){
		//Return the parsed value of the property.
		try{
			return (int)getValue(property);
		}catch(Exception e){
			return (int)property.getDefaultValue();
		}
	}
	
	/**
	 * @see PropertyStore#getString(Property)
	 */
	@Override
	public String getString(Property property){
		//Return the parsed value of the property.
		try{
			return (String)getValue(property);
		}catch(Exception e){
			return (String)property.getDefaultValue();
		}
	}

	/**
	 * @see PropertyStore#getStringArray(Property)
	 */
	@Override
	public String[] getStringArray(Property property){
		//Return the parsed value of the property.
		try{
			return (String[])getValue(property);
		}catch(Exception e){
			return (String[])property.getDefaultValue();
		}
	}

	/**
	 * @see PropertyStore#setBoolean(Property,boolean)
	 */
	@Override
	public void setBoolean(Property property,boolean value){
		//Get the current value of the given property.
		var oldValue=getBoolean(property);
		
		//If the currently cached value is identical.
		if(value==oldValue){
			//Do nothing.
			return;
		}
		
		//Queue the change.
		queueChange(property,oldValue,value);
	}
	
	/**
	 * @see PropertyStore#setInt(Property,int)
	 */
	@Override
	public void setInt(Property property,int value){
		//If the currently cached value is identical.
		var oldValue=getInt(property);
		if(value==oldValue){
			//Do nothing.
			return;
		}
		
		//Queue the change.
		queueChange(property,oldValue,value);
	}
	
	/**
	 * @see PropertyStore#setString(Property,String)
	 */
	@Override
	public void setString(Property property,String value){
		//If the currently cached value is identical.
		var oldValue=getString(property);
		if(value.equalsIgnoreCase(oldValue)){
			//Do nothing.
			return;
		}
		
		//Queue the change.
		queueChange(property,oldValue,value);
	}
	
	/**
	 * @see PropertyStore#setStringArray(Property,String[])
	 */
	@Override
	public void setStringArray(Property property,String[] value){
		//If the currently cached value is identical.
		var oldValue=getStringArray(property);
		if(value.length==oldValue.length){
			//Compare the two arrays and fix same boolean.
			boolean same=true;
			for(int i=0;i<value.length;i++){
				//If the strings are not identical.
				if(value[i]==null || !value[i].equals(oldValue[i])){
					//Not the same.
					same=false;
					break;
				}
			}
			
			//If they are identical.
			if(same){
				//Do nothing.
				return;
			}
		}
		
		//Queue the change.
		queueChange(property,oldValue,value);
	}
	
	/**
	 * Queues the change to the given property value.
	 * 
	 * @param property  the property to which the value should be set.
	 * @param oldValue  the current value of the property.
	 * @param newValue  the new value that the property should now have.
	 */
	private void queueChange(Property property,Object oldValue,Object newValue){
		//Coalesce property changes, e.g if this is done inside a begin batch/end batch then the changes are applied only when the batch ends.
		var changes=pendingChanges.get(Thread.currentThread());
		if(changes==null){
			//Apply the change directly.
			applyChange(property,oldValue,newValue);
			
			//Not batching, signal that the change has been applied.
			onBatchComplete();
		}else{
			//Queue the change for later (a new change will override an older one).
			changes.put(property,new PendingChange(property,oldValue,newValue));
		}
	}
	
	/**
	 * Applies the given property value and notifies the listeners about the change.
	 * 
	 * @param property  the property to which the value should be set.
	 * @param oldValue  the current value of the property.
	 * @param newValue  the new value that the property should now have.
	 */
	protected void applyChange(Property property,Object oldValue,Object newValue){
		//Apply the change.
		onChanged(property,oldValue,newValue);
		
		//Notify the listeners.
		notifyListeners(property,oldValue,newValue);
	}
	
	/**
	 * This method is called whenever a change to the property value has been detected (due to a set call) and
	 * is somewhat similar to the listeners in that it is notified after each property value has changed.
	 * However, there is one major difference - it is being invoked before the notifications are issued.
	 * 
	 * @param property  the property that changed.
	 * @param oldValue  the old value of the given property.
	 * @param newValue  the new (if different) value of the given property.
	 */
	protected void onChanged(Property property,Object oldValue,Object newValue){
		//Does nothing.
	}
	
	/**
	 * This method is called once changes have been applied, either after a set call outside a batch
	 * or when no batch is pending any longer after a batch has ended.
	 */
	protected void onBatchComplete(){
		//Does nothing.
	}
	
	final class PendingChange{
		private final Property property;
		private final Object oldValue,newValue;
		
		public PendingChange(Property property,Object oldValue,Object newValue){
			//Store information.
			this.property=property;
			this.oldValue=oldValue;
			this.newValue=newValue;
		}
		
		public final Property getProperty(){
			return property;
		}
		
		public final Object getNewValue(){
			return newValue;
		}
		
		public final Object getOldValue(){
			return oldValue;
		}
	}
}
