package unnamed;

/**
 * 
 * A generic block hash function abstraction.
 * 
 * Block hash functions operate on one block of data at a time and most of them share the initial processing of the incoming data.
 * 
 */
public abstract class BlockDigest implements CopyableDigest{
	//The byte buffer storing incomplete blocks.
	private byte[] buffer=null;
	private long byteCount=0;
	
	protected BlockDigest(){
		//Create the buffer.
		this.buffer=new byte[getBlockSize()];
	}
	
	protected BlockDigest(BlockDigest digest){
		//Copy the buffer and the byte count.
		this.buffer=ByteArrayUtils.copy(digest.buffer);
		this.byteCount=digest.byteCount;
	}
	
	/**
	 * @see CopyableDigest#reset()
	 */
	@Override
	public void reset(){
		//Reset the byte count.
		byteCount=0;
		
		//Sets all bytes in the buffer to be empty.
		for(int i=0;i<buffer.length;i++){
			//Clear the value.
			buffer[i]=0x00;
		}
	}
	
	/**
	 * @see CopyableDigest#updateByte(byte)
	 */
	@Override
	public void updateByte(byte in){
		//Get the index within the buffer.
		int blockSize=getBlockSize();
		int index=(int)(byteCount % blockSize);
		
		//Move the byte count up by one.
		byteCount+=1;
		
		//Set the buffered data.
		buffer[index]=in;
		
		//If at the end of the buffer than hash it.
		if(index==blockSize-1){
			//Process the full buffer.
			processBlock(buffer,0);
		}
	}
	
	/**
	 * @see CopyableDigest#updateBytes(byte[],int,int)
	 */
	@Override
	public void updateBytes(byte[] in,int inOffset,int length){
		//The index representing the next position to which data is to be written within the buffered data.
		int blockSize=getBlockSize();
		int index=(int)(byteCount % blockSize);
		
		//Move the byte count up by the given length.
		byteCount+=length;
		
		//The gap between the index and end of the buffered data.
		int gap=blockSize-index;
		
		//Helper variable.
		int position=0;
		
		//If there is at least one block in the incoming data to be hashed.
		if(length>=gap){
			//Copy the buffer data up to the end of the block and process a block.
			System.arraycopy(in,inOffset,buffer,index,gap);
			
			//Process the buffer.
			processBlock(buffer,0);
			
			//Process whole blocks.
			for(position=gap;position+blockSize-1<length;position+=blockSize){
				//Process the block directly from the input.
				processBlock(in,inOffset+position);
			}
			
			//Wrapped around.
			index=0;
		}
		
		//Copy the remaining data into the buffer for processing on the next block.
		if(position<length){
			System.arraycopy(in,inOffset+position,buffer,index,length-position);
		}
	}
	
	/**
	 * @see CopyableDigest#doFinal()
	 */
	@Override
	public byte[] doFinal(){
		//Pad the incoming data.
		byte[] padBytes=getPadding();
		
		//Call update bytes on the padding.
		updateBytes(padBytes,0,padBytes.length);
		
		//Calculate the output digest.
		byte[] digestBytes=getDigestOutput();
		
		//Reset.
		reset();
		
		//Return the calculated digest.
		return digestBytes;
	}
	
	/**
	 * Returns the number of bytes hashed by the given block digest.
	 * 
	 * @return the number of bytes hashed by the given block digest since last reset.
	 */
	protected final long getByteCount(){
		return byteCount;
	}
	
	/**
	 * Returns an abstraction of the size of the internal block within this block digest.
	 * 
	 * @return the size of the internal block (in bytes).
	 */
	protected abstract int getBlockSize();
	
	/**
	 * Returns the digest accumulated by the digest.
	 * 
	 * @return the message digest accumulated by the digest.
	 */
	protected abstract byte[] getDigestOutput();
	
	/**
	 * Returns the padding appended to the message before the digest output is computed.
	 * 
	 * @return the padding bytes.
	 */
	protected abstract byte[] getPadding();
	
	/**
	 * Processes one block of input data.
	 * 
	 * @param in  the input data.
	 * @param inOffset  the position in the input from which the data should be processed.
	 */
	protected abstract void processBlock(byte[] in, int inOffset);
}
