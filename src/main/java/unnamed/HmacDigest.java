package unnamed;

/**
 * 
 * An HMAC digest is HMAC model applied on top of a standard digest.
 * 
 * The keyed hash function can be used to determine the integrity of a message when the recipient knows the secret key.
 * 
 */
public final class HmacDigest extends AbstractHmac{
	//The inner and outer padding bytes.
	private static final byte IPAD=0x36,OPAD=0x5c;
	
	private CopyableDigest innerDigest=null,outerDigest=null;
	private int blockSize=64;
	
	/**
	 * Creates a new instance of a Keyed-Hash Message Authentication Code digest algorithm used as a message integrity code
	 *  (a form of hash whose output is dependant on the secret key being used).
	 * 
	 * @param digest  the digest used as the underling HMAC digest provider.
	 * @param blockSize  the block size (in bytes) to which the key is padded.
	 */
	public HmacDigest(CopyableDigest digest,int blockSize){
		//Call super.
		super(digest);
		
		//Store the block size.
		this.blockSize=blockSize;
		
		//Zero out the outer and inner digest.
		this.outerDigest=null;
		this.innerDigest=null;
	}
	
	/**
	 * Creates a new instance of a Keyed-Hash Message Authentication Code digest algorithm used as a message integrity code
	 *  (a form of hash whose output is dependant on the secret key being used), using a default block size.
	 * 
	 * @param digest  the digest used as the underling HMAC digest provider.
	 */
	public HmacDigest(CopyableDigest digest){
		//Create using the default block size.
		this(digest,64);
	}
	
	/**
	 * Sets the key- or reinitialises the HMAC using a new key.
	 * 
	 * @param key  the new HMAC key.
	 */
	public void setKey(Object key){
		//If the key is null do nothing.
		if(key==null){
			return;
		}
		
		//Set the key data.
		byte[] keyData=(byte[])key;
		
		//Use the key bytes to initialise the HMAC.
		initPads(keyData,0,keyData.length);
	}
	
	/**
	 * Initialises the digest using the HMAC methodology.
	 * 
	 * @param key  the input key data.
	 * @param keyOffset  the offset from which the key data should be read.
	 * @param keyLength  the length of the key (from keyOffset).
	 */
	public void initPads(byte[] key,int keyOffset,int keyLength) {
		//If the key is too long.
		if(keyLength>blockSize) {
			//Hash the key.
			getDigest().reset();
			getDigest().updateBytes(key,keyOffset,keyLength);
			key=getDigest().doFinal();
			keyOffset=0;
			keyLength=key.length;
		}
		
		//If the key is too short.
		if(keyLength<blockSize) {
			//Create a new instance of the key and copy the requested number of bytes.
			byte[] newKey=new byte[blockSize];
			System.arraycopy(key,keyOffset,newKey,0,Math.min(keyLength,blockSize));
			
			//Use the zero-padded key.
			key=newKey;
			keyOffset=0;
		}
		
		//Reset the digest.
		getDigest().reset();
		
		//Copy the digest function so we can prepare it with the OPAD as we go along.
		outerDigest=getDigest().copy();
		
		//Feed the padded key into the inner and outer digests.
		for(int i=keyOffset,n=keyOffset+blockSize;i<n;i++) {
			getDigest().updateByte((byte)(key[i] ^ IPAD));
			outerDigest.updateByte((byte)(key[i] ^ OPAD));
		}
		
		//Copy inner hash with IPAD.
		innerDigest=getDigest().copy();
	}
	
	/**
	 * @see Digest#doFinal()
	 */
	@Override
	public byte[] doFinal(){
		//If the digest is not initialised
		if(innerDigest==null){
			throw new IllegalStateException("HMAC not initialised");
		}
		
		//Complete the inner digest and then setup the outer and hash it.
		byte[] digest1=this.getDigest().doFinal();
		this.setDigest(outerDigest.copy());
		
		//Update with the output hash from the inner digest.
		this.getDigest().updateBytes(digest1,0,this.getDigestSize());
		
		//Return the outer digest.
		return this.getDigest().doFinal();
	}
}
