package unnamed;

/**
 * 
 * A collection of constant and functionality for exposing audio codecs.
 * 
 */
public final class AudioCodecs{
	public static final int aacId=3210752;
	public static final int ac3Id=11712;
	public static final int amrId=50240;
	public static final int nellymoserId=3424978;
	public static final int mp3Id=3207552;
	public static final int mp3AliasId=3207552;
	public static final int pcmALawId=3941120;
	public static final int pcmMuLawId=3941140;
	public static final int speexId=4780311;
	
	/**
	 * Returns the name of the codec with the given id.<br>
	 *  e.g "AAC".
	 * 
	 * @param codecId  specifies the codec.
	 * @return the name of the codec (null if unknown).
	 */
	public static String getAudioCodecName(int codecId){
		//Match the codec id.
		switch(codecId){
			case ac3Id:
				return "AC3";
			case aacId:
				return "AAC";
			case mp3Id:
				return "MP3";
			case nellymoserId:
				return "Nellymoser Asao";
			case amrId:
				return "AMR";
			case speexId:
				return "Speex";
			case pcmALawId:
				return "PCM A-law";
			case pcmMuLawId:
				return "PCM mu-law";
		}
		
		//Return null.
		return null;
	}
	
	//Cannot construct.
	private AudioCodecs(){
		//Does nothing.
	}
}
