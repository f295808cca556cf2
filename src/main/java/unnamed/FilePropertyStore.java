package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * A property store backed by a file. 
 * 
 */
public final class FilePropertyStore<Property extends PropertyDescriptor> extends MapPropertyStore<Property>{
	
	//The type of properties in this store.
	private final Class propertyType;
	//The properties written to the file.
	private final Property[] properties;
	private final File file;
	
	public FilePropertyStore(Property[] properties,File file){
		//If no properties.
		if(properties==null || properties.length==0){
			//Throw an exception.
			throw new IllegalArgumentException("Parameter 'properties' is null or empty");
		}
		
		//If no file.
		if(file==null){
			//Throw an exception.
			throw new IllegalArgumentException("Parameter 'file' is null");
		}
		
		//Store the type of properties.
		this.propertyType=properties[0].getClass();
		
		//Store the properties and set the file.
		this.properties=properties;
		this.file=file;
		
		//Load properties from the given file.
		loadFile(file);
	}
	
	/**
	 * @see MapPropertyStore#accepts(PropertyDescriptor)
	 */
	@Override
	public boolean accepts(PropertyDescriptor property){
		//If no property type has been set.
		if(propertyType==null){
			//Accept anything.
			return true;
		}
		
		//Accepts only properties of the same class.
		return propertyType==property.getClass();
	}
	
	/**
	 * Persists the stored values to the file once changes have been applied.
	 */
	@Override
	protected void onBatchComplete(){
		//Some local reference...
		var file=this.file;
		
		//Create the parent directories (if the file has a parent).
		var parent=file.getParentFile();
		if(parent!=null){
			parent.mkdirs();
		}
		
		//Try to write the values to the file.
		try{
			FileUtil.writeContent(file,new BodyWriter(){
				
				/**
				 * Writes the content of this property store into the given output stream.
				 * 
				 * @param outputStream  the output stream to write the properties to.
				 */
				@Override
				public void write(OutputStream outputStream) throws IOException{
					//For each property.
					for(var property:properties){
						//Get the property's name.
						var propertyKey=property.getName();
						
						//If the property value has been stored.
						if(getValues().containsKey(propertyKey)){
							//Get the value in the table.
							var value=getValues().get(propertyKey);
							
							//If the value is not currently default.
							if(!property.getDefaultValue().equals(value)){
								//Add a property row to the file.
								outputStream.write(propertyKey.getBytes());
								outputStream.write('=');
								
								//Store the property.
								if(value!=null){
									//If a string array.
									if(value instanceof String[]){
										//Join the string array.
										StringBuilder stringBuilder=new StringBuilder();
										for(var string:(String[])value){
											//If need to separate the string.
											if(stringBuilder.length()>0){
												//Add a comma between strings.
												stringBuilder.append(',');
											}
											
											//Append the string.
											stringBuilder.append(string);
										}
										
										//Add the string row.
										outputStream.write(stringBuilder.toString().getBytes());
									}else{
										//Convert the property value to the string-representation of it.
										outputStream.write(value.toString().getBytes());
									}
								}
								
								//End of row.
								outputStream.write(Ascii.newLine);
							}
						}
					}
				}
			});
			
			//If nothing was written to the file.
			if(file.length()==0){
				//Remove the empty file.
				file.delete();
			}
		}catch(Exception e){
			//Does nothing.
		}
	}
	
	/**
	 * Loads the stored values from the given file into this store.
	 * 
	 * @param file  the file with the stored property values.
	 */
	private void loadFile(File file){
		//If file not found.
		if(!file.exists()){
			//Do nothing.
			return;
		}
		
		//Load the file as a set of property rows.
		var properties=FileUtil.loadProperties(file);
		
		//For each property loaded from the file.
		for(var key:properties.keySet()){
			//Store the value under the key.
			storeValue((String)key,null,properties.get(key));
		}
	}
}
