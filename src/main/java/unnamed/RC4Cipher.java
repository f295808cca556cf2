package unnamed;

/**
 * 
 * RC4 is a compact stream cipher.
 * For each byte, i and j index into the state box S, the two entries are swapped and S[S[i]+S[j]] is xored against the data.
 * 
 */
public final class RC4Cipher{
	//The state box and index pointers.
	private int positionI=0,positionJ=0;
	private byte stateBox[]=new byte[256];
	
	/**
	 * Initialises a new RC4 cipher without a key.
	 */
	public RC4Cipher(){
		//Does nothing.
	}
	
	/**
	 * Initialises a new RC4 cipher with key data.
	 * 
	 * @param keyBytes  a byte array containing the stream cipher key.
	 * @param keyOffset  the position in key at which the key data begins
	 * @param keyLength  the length of the key data in bytes.	
	 */
	public RC4Cipher(byte[] keyBytes,int keyOffset,int keyLength){
		//Call super.
		this();
		
		//Reset the state.
		setKey(keyBytes,keyOffset,keyLength);
	}
	
	/**
	 * Sets or resets the key with which the stream cipher should operate.
	 * 
	 * @param keyBytes  a byte array containing the stream cipher key.
	 * @param keyOffset  the position in key at which the key data begins
	 * @param keyLength  the length of the key data in bytes.
	 */
	public void setKey(byte[] keyBytes,int keyOffset,int keyLength){
		//For each element in the state box.
		for(int i=0;i<256;++i){
			//Reset all elements in the state box.
			stateBox[i]=(byte)i;
		}
		
		//Helper variable.
		int position=0;
		
		//For each element in the state box.
		for(int i=0;i<256;++i){
			//Adjust the position.
			position=((position)+keyBytes[keyOffset+(i%keyLength)]+stateBox[i]) & 0xff;
			
			//Swap values in the state box
			byte temp=stateBox[i];
			stateBox[i]=stateBox[position];
			stateBox[position]=temp;
		}
	}
	
	/**
	 * Passes the given byte (in ^ key-stream) and returns the transformation result.
	 * 
	 * @param in  an input byte to be transformed.
	 * @return  the result of the in ^ keyStream operation.
	 */
	public byte transformByte(byte in){
		//Xor the byte with the next key-stream byte.
		return (byte)((in ^ nextKeyByte()) & 0xff);
	}
	
	/**
	 * Passes the given byte sequence (in ^ key-stream) and returns the transformation result.
	 * 
	 * @param in  an input byte sequence to be transformed.
	 * @param inOffset  the offset in the input sequence of bytes where the transform will begin.
	 * @param out  the byte array containing the output sequence.
	 * @param outOffset  the offset in the output sequence of bytes where the output will begin.
	 * @param length  the number of bytes to be transformed.
	 */
	public void transformBytes(byte[] in,int inOffset,byte[] out,int outOffset,int length) {

		int i=inOffset;
		int j=outOffset;
		int n=inOffset + length;
		
		while(i<n){
			//Xor the byte with the next key-stream byte.
			out[j]=(byte)((in[i] ^ nextKeyByte()) & 0xff);
			
			i++;
			j++;
		}
	}
	
	/**
	 * Passes the given byte (in ^ key-stream) and returns the transformation result.
	 * 
	 * @param in  an input byte to be transformed.
	 * @return  the result of the in ^ keyStream operation.
	 */
	public byte transformByteCopy(byte in){
		//Do the encryption and return the encrypted byte.
		return (byte)((in ^ nextKeyByte()) & 0xff);
	}
	
	/**
	 * Passes the given byte sequence (in ^ key-stream) and returns the transformation result.
	 * 
	 * @param in  an input byte sequence to be transformed.
	 * @param inOffset  the offset in the input sequence of bytes where the transform will begin.
	 * @param out  the byte array containing the output sequence.
	 * @param outOffset  the offset in the output sequence of bytes where the output will begin.
	 * @param length  the number of bytes to be transformed.
	 */
	public void transformBytesCopy(byte[] in,int inOffset,byte[] out,int outOffset,int length) {
		//For each byte in the given byte array.
		int i=inOffset;
		int j=outOffset;
		int n=inOffset+length;
		
		//While not done.
		while(i<n){
			//Encrypt the block.
			out[j]=(byte)((in[i] ^ nextKeyByte()) & 0xff);
			
			//Move the pointers forward.
			i++;
			j++;
		}
	}
	
	/**
	 * Generates the next byte in key-stream.
	 * 
	 * @return the next byte in key-stream.
	 */
	private final int nextKeyByte(){
		//Generates the next byte in the key-stream.
		int localI=(positionI+1) & 0xff;
		int updatedI=stateBox[localI];
		int localJ=(positionJ+updatedI) & 0xff;
		int updatedJ=stateBox[localJ];
		positionI=localI;
		positionJ=localJ;
		stateBox[localJ]=(byte)(updatedI&0xff);
		stateBox[localI]=(byte)(updatedJ&0xff);
		
		return (byte)stateBox[(updatedI+updatedJ) & 0xff];
	}
}
