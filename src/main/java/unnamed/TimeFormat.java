package unnamed;

/**
 * 
 * Accepts time as a number of milliseconds and returns the time formated into HH:MM:SS.sss, MM:SS.sss and etc.
 * 
 */
public final class TimeFormat{
	
	public static final long millisPerSecond=1000,millisPerMinute=millisPerSecond*60,millisPerHour=millisPerMinute*60;
	
	/**
	 * Formats time as a number of milliseconds into "HH:MM:SS.sss" (or "MM:SS.sss" when below an hour).
	 * 
	 * @param millis  time time in milliseconds.
	 * @return the formated string.
	 */
	public static String formatHmsMillis(long millis){
		//Calculate number of seconds, minutes and hours;
		int seconds=(int)((millis%millisPerMinute)/millisPerSecond);
		int minutes=(int)((millis%millisPerHour)/millisPerMinute);
		int hours  =(int)( millis/millisPerHour);
		
		//Start building the time string;
		if(hours>0)
			return new String(new char[] {(char)('0'+hours/10),(char)('0'+hours%10),':',(char)('0'+minutes/10),(char)('0'+minutes%10),':',(char)('0'+seconds/10),(char)('0'+seconds%10),'.',(char)('0'+(millis%1000)/100),(char)('0'+(millis%100)/10),(char)('0'+(millis%10))});
		else
			return new String(new char[] {(char)('0'+minutes/10),(char)('0'+minutes%10),':',(char)('0'+seconds/10),(char)('0'+seconds%10),'.',(char)('0'+(millis%1000)/100),(char)('0'+(millis%100)/10),(char)('0'+(millis%10))});
	}
	
	/**
	 * Formats time as a number of milliseconds into "HH:MM:SS" (or "MM:SS" when below an hour).
	 * 
	 * @param millis  time time in milliseconds.
	 * @return the formated string.
	 */
	public static String formatHms(long millis){
		//Calculate number of seconds, minutes and hours;
		int seconds=(int)((millis%millisPerMinute)/millisPerSecond);
		int minutes=(int)((millis%millisPerHour)/millisPerMinute);
		int hours  =(int)( millis/millisPerHour);
		
		//Start building the time string;
		if(hours>0)
			return new String(new char[] {(char)('0'+hours/10),(char)('0'+hours%10),':',(char)('0'+minutes/10),(char)('0'+minutes%10),':',(char)('0'+seconds/10),(char)('0'+seconds%10)});
		else
			return new String(new char[] {(char)('0'+minutes/10),(char)('0'+minutes%10),':',(char)('0'+seconds/10),(char)('0'+seconds%10)});
	}
	
	/**
	 * Formats time as a number of milliseconds into "HH:MM:SS.sss" (or "MM:SS.sss" when below an hour).
	 * 
	 * @param millis  time time in milliseconds.
	 * @return the formated string.
	 */
	public static String formatHmsMillisAlt(long millis){
		//Calculate number of seconds, minutes and hours;
		int seconds=(int)((millis%millisPerMinute)/millisPerSecond);
		int minutes=(int)((millis%millisPerHour)/millisPerMinute);
		int hours  =(int)( millis/millisPerHour);
		
		//Start building the time string;
		if(hours>0)
			return new String(new char[] {(char)('0'+hours/10),(char)('0'+hours%10),':',(char)('0'+minutes/10),(char)('0'+minutes%10),':',(char)('0'+seconds/10),(char)('0'+seconds%10),'.',(char)('0'+(millis%1000)/100),(char)('0'+(millis%100)/10),(char)('0'+(millis%10))});
		else
			return new String(new char[] {(char)('0'+minutes/10),(char)('0'+minutes%10),':',(char)('0'+seconds/10),(char)('0'+seconds%10),'.',(char)('0'+(millis%1000)/100),(char)('0'+(millis%100)/10),(char)('0'+(millis%10))});
	}
	
	/**
	 * Formats the seconds part of a time given as a number of milliseconds into either "+SS.sss" or "+SSS.sss".
	 * 
	 * @param millis  time in milliseconds.
	 * @return the formated string.
	 */
	public static String formatSignedSeconds(long millis){
		//Calculate number of seconds.
		int seconds=(int)(millis/millisPerSecond);
		
		if(seconds<100){
			return new String(new char[] {'+',(char)('0'+seconds/10),(char)('0'+seconds%10),'.',(char)('0'+(millis%1000)/100),(char)('0'+(millis%100)/10),(char)('0'+(millis%10))});
		}else{
			return new String(new char[] {'+',(char)('0'+seconds/100),(char)('0'+(seconds%100)/10),(char)('0'+seconds%10),'.',(char)('0'+(millis%1000)/100),(char)('0'+(millis%100)/10),(char)('0'+(millis%10))});
		}
	}
	
	//No construction here.
	private TimeFormat(){
		//Does nothing.
	}
}
