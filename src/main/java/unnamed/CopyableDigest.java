package unnamed;

/**
 * 
 * The interface that a copyable hash function needs to support.
 * 
 */
public interface CopyableDigest{
	
	/**
	 * Returns the name of the digest algorithm.
	 * 
	 * @return the name of the digest algorithm.
	 */
	public String getAlgorithm();
	
	/**
	 * Returns the size of the hash digest in bytes.
	 * 
	 * @return the size of the hash digest (in bytes).
	 */
	public int getDigestSize();
	
	/**
	 * Returns a new hash function with the same state.
	 * 
	 * @return an identical instance of this hash function.
	 */
	public CopyableDigest copy();
	
	/**
	 * Reverts the hash function to it's initial state.
	 */
	public void reset();
	
	/**
	 * Updates the digest function with a single byte of input data.
	 * 
	 * @param in  the byte used to update the hash function.
	 */
	public void updateByte(byte in);
	
	/**
	 * Updates the digest function with bytes from an input buffer (from offset to offset+length).
	 * 
	 * @param in  the byte array used to update the hash function.
	 * @param inOffset  the offset in the byte array from which the data will used to update the hash.
	 * @param length  the number of bytes used to update the hash function (starting from offset).
	 */
	public void updateBytes(byte[] in,int inOffset,int length);
	
	/**
	 * Computes and returns the hash value of the input message.
	 * 
	 * @return a byte array containing the hash value of the message.
	 */
	public byte[] doFinal();
}
