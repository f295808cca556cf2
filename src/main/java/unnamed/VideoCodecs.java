package unnamed;

/**
 * 
 * A collection of constants and functionality for exposing video codecs.
 * 
 */
public final class VideoCodecs{
	public static final int microsoftRleId=3216068;
	public static final int quickTimeRleId=4264644;
	public static final int h261Id=2059957;
	public static final int mpeg2Part2Id=2059958;
	public static final int h263Id=2059959;
	public static final int h264Id=2059960;
	public static final int mpeg1Id=3207605;
	public static final int mpeg4Part2Id=3207608;
	public static final int techsmithId=5054594;
	public static final int flashScreenVideo1Id=4804789;
	public static final int flashScreenVideo2Id=4804790;
	public static final int h263SorensonId=4943543;
	public static final int vp8Id=5570304;
	public static final int theoraId=5009678;
	
	/**
	 * Returns the name of the codec with the given id.<br>
	 *  e.g "MPEG4 Part 2".
	 * 
	 * @param codecId  specifies the codec.
	 * @return the name of the codec (null if unknown).
	 */
	public static String getVideoCodecName(int codecId){
		//Match the codec id.
		switch(codecId){
			case microsoftRleId:
				return "Microsoft RLE";
			case quickTimeRleId:
				return "QuickTime RLE";
			case h261Id:
				return "H.261";
			case mpeg2Part2Id:
				return "MPEG2 Part 2 (H.262)";
			case h263Id:
				return "H.263";
			case h264Id:
				return "H.264";
			case mpeg1Id:
				return "MPEG1";
			case mpeg4Part2Id:
				return "MPEG4 Part 2";
			case techsmithId:
				return "Techsmith Screen Capture Codec";
			case flashScreenVideo1Id:
				return "Flash Screen Video 1";
			case flashScreenVideo2Id:
				return "Flash Screen Video 2";
			case h263SorensonId:
				return "H.263 Sorenson";
			case vp8Id:
				return "VP8";
			case theoraId:
				return "Theora";
		}
		
		//Return null.
		return null;
	}
	
	//Cannot construct.
	private VideoCodecs(){
		//Does nothing.
	}
}
