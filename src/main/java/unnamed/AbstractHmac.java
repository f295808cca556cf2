package unnamed;

/**
 * 
 * A general implementation of the HMAC model where access to this digest is delegated to some inner digest implementation.
 * 
 */
public abstract class AbstractHmac implements Digest{
	//The inner digest.
	private CopyableDigest digest=null;
	
	/**
	 * Initialises a new digest.
	 * 
	 * @param digest  the digest used by the HMAC
	 */
	public AbstractHmac(CopyableDigest digest){
		//Call super.
		super();
		
		//Store the digest.
		this.digest=digest;
	}
	
	/**
	 * @see Digest#getAlgorithm()
	 */
	@Override
	public String getAlgorithm(){
		//Prefix the digest algorithm name with "Hmac".
		return "Hmac"+digest.getAlgorithm();
	}
	
	/**
	 * @see Digest#getDigestSize()
	 */
	@Override
	public int getDigestSize(){
		return digest.getDigestSize();
	}
	
	/**
	 * @see Digest#reset()
	 */
	@Override
	public void reset(){
		digest.reset();
	}
	
	/**
	 * @see Digest#updateByte(byte)
	 */
	@Override
	public void updateByte(byte in){
		digest.updateByte(in);
	}
	
	/**
	 * @see Digest#updateBytes(byte[],int,int)
	 */
	@Override
	public void updateBytes(byte[] in,int inOffset,int length){
		digest.updateBytes(in,inOffset,length);
	}
	
	/**
	 * Returns the digest underling this HMAC.
	 * 
	 * @return the underling digest.
	 */
	protected final CopyableDigest getDigest(){
		return digest;
	}
	
	/**
	 * Sets the digest underling this HMAC.
	 * 
	 * @param digest  the new underling digest.
	 */
	protected final void setDigest(CopyableDigest digest){
		this.digest=digest;
	}
	
}
