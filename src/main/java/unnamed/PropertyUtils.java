package unnamed;

/**
 * 
 * A collection of utilities for converting properties to and from their string-based representation
 *  (and related conversions).
 * 
 */
public final class PropertyUtils{
	
	//No construction here.
	private PropertyUtils(){
		//Does nothing.
	}
	
	/**
	 * Converts the given set of values to their string representation.
	 * 
	 * @param values  the list of values to be formatted.
	 * @param converter  an abstraction for parsing and formatting of values.
	 * @return the string-representation of the given value objects.
	 */
	public static <T> String[] toStringArray(T[] values,StringConverter<T> converter){
		//If nothing here.
		if(values.length==0){
			//Empty array.
			return new String[0];
		}
		
		//Create the new array.
		var newValue=new String[values.length];
		for(int i=0;i<newValue.length;i++){
			//Format the value using the converter.
			newValue[i]=converter.format(values[i]);
		}
		
		//Return the new value.
		return newValue;
	}
	
	/**
	 * Converts the given set of string values to values.
	 * 
	 * @param values  the list of values (will be populated on the conversion from string to values).
	 * @param stringValues  the array of string values.
	 * @param converter  an abstraction for parsing and formatting of values.
	 * @return the given values array, populated with the parsed values.
	 */
	public static <T> T[] fromStringArray(T[] values,String[] stringValues,StringConverter<T> converter){
		//For each value.
		for(int i=0;i<values.length;i++){
			//Parse the string value and store it as the value for this property.
			values[i]=converter.parse(stringValues[i]);
		}
		
		//Return the parsed string values.
		return values;
	}
	
	/**
	 * Converts the given value in a type appropriate for the given property.
	 * 
	 * @param property  the property that the value is for.
	 * @param value  the value to be coerced.
	 * @return the coerced value.
	 */
	public static Object coerceValue(PropertyDescriptor property,Object value){
		//If the value is null.
		if(value==null){
			//Return whatever is the default value.
			return property.getDefaultValue();
		}
		
		//If the value matched the expected type.
		if(value.getClass()==property.getType()){
			//Great just return it.
			return value;
		}
		
		//If the value is a string.
		if(value instanceof String){
			//If expecting an integer.
			if(property.getType()==Integer.class){
				//Attempt parsing to an int.
				try{
					value=Integer.parseInt((String)value);
				}catch(Exception ignore){
					//Default to null (which results in the default value).
					value=null;
				}
			}else if(property.getType()==Boolean.class){
				//Attempt parsing to a boolean.
				try{
					value=Boolean.parseBoolean((String)value);
				}catch(Exception ignore){
					//Default to null (which results in the default value).
					value=null;
				}
			}else if(property.getType()==String[].class){
				//Split the string value by comma.
				String strValue=((String)value).trim();
				value=strValue.length()==0 ? new String[0] : strValue.split(",");
			}
		}
		
		//Return the value or if it is null - return the default value.
		return value!=null ? value : property.getDefaultValue();
	}
	
	public interface StringConverter<T>{
		public String format(T value);
		public T parse(String text);
	}
}
