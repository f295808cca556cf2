/*
 * A byte queue kept as a linked list of byte-array chunks. write and readFrom append at writePos
 * in the tail chunk, and open a new chunk through grow when the bytes don't fit. take consumes
 * from readPos in the head chunk and returns slices that point into the chunk arrays. take reuses
 * the same result arrays on every call, so a result must be used before the next take.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;


public final class ChunkedByteBuffer {

    /**
     * Minimum size for addChunk, and the size grow uses when chunks fill within a second.
     */
    private int chunkSize = 65536;
    private int available = 0;
    /**
     * readPos indexes the head chunk and writePos the tail chunk.
     */
    private int readPos = 0;
    private int writePos = 0;
    
    private LinkedList<Chunk> chunks = null;
    
    private final ByteSlice[] singleView = new ByteSlice[1];
    private final ByteSlice[] multiView = new ByteSlice[2];
    
    
    public ChunkedByteBuffer() {
        this(65536);
    }
    
    
    public ChunkedByteBuffer(final int initialChunkSize) {
        super();
        
        this.chunks = new LinkedList<>();
        this.chunkSize = initialChunkSize;
        this.readPos = 0;
        this.writePos = 0;
        this.available = 0;
        this.addChunk(initialChunkSize);
    }
    
    
    
    public final int getAvailable() {
        return available;
    }
    
    
    
    /**
     * The caller keeps length within getAvailable(); available is reduced before any slicing.
     */
    public ByteSlice[] take(int length) {
        
        this.available -= length;
        final Chunk headChunk = this.chunks.getFirst();
        final byte[] chunkData = headChunk.data;
        
        int count = 0;
        if(readPos + length > headChunk.used) { // Crosses chunks, take ref to the rest of the head chunk and the next chunk
            do {
                ByteSlice s = null;
                // Example: used 100, readPos 90, length 20: the first pass slices 10 bytes and
                // drops the head chunk, and the second slices 10 bytes from the start of the next
                // chunk, leaving readPos at 10.
                if(readPos + length >= headChunk.used) {
                    final byte[] data = this.removeFirstData();
                    s = new ByteSlice(data, readPos, headChunk.used - readPos);
                    readPos = 0;
                }
                else {
                    // Take head chunk
                    final Chunk tailChunk = this.chunks.getFirst();
                    final byte[] data = tailChunk.data;
                    s = new ByteSlice(data, readPos, length);
                    readPos = length;
                }
                length -= s.length;
                multiView[count++] = s;
            }
            while(length > 0);
            return multiView;
        }
        else { // Within chunk, single view only
            // A length that ends exactly at used stays in this branch and leaves readPos equal to
            // used.
            singleView[0] = new ByteSlice(chunkData, readPos, length);
            // Consume read data
            readPos += length;
            return singleView;
        }
    }
    
    
    public void readFrom(final InputStream in, final int length) throws IOException {
        if(length == 0) {
            return;
        }
        
        this.available += length;
        Chunk tailChunk = this.chunks.getLast();
        byte[] data = tailChunk.data;
        
        if(writePos + length > data.length) { // Allocate new chunk for readable area
            tailChunk = grow(tailChunk, length);
            in.read(tailChunk.data, 0, length);
            writePos = length;
        }
        else {
            in.read(data, writePos, length);
            writePos += length;
        }
        tailChunk.used = writePos;
    }
    
    
    public void write(final byte[] data, final int offset, final int length) {
        if(length == 0) {
            return;
        }
        this.available += length;
        Chunk tailChunk = this.chunks.getLast();
        final byte[] chunkData = tailChunk.data;
        // A write is never split: when it doesn't fit, the whole run goes to offset 0 of a new
        // chunk, and the old chunk's free space stays unused.
        if(writePos + length > chunkData.length) { // Allocate new chunk for readable area
            tailChunk = grow(tailChunk, length);
            System.arraycopy(data, offset, tailChunk.data, 0, length);
            writePos = length;
        }
        else {
            System.arraycopy(data, offset, chunkData, writePos, length);
            writePos += length;
        }
        // Records the fill level that take reads up to; after grow this replaces the used value
        // set by the chunk constructor.
        tailChunk.used = writePos;
    }
    
    
    
    /**
     * Sizes the new chunk by the tail chunk's age, never below length. Example: a 65536-byte chunk
     * created 10 seconds ago gives 30 * 65536 / 10 = 196608 bytes; after more than 60 seconds the
     * size is half the old used count, capped at chunkSize.
     */
    private Chunk grow(Chunk tailChunk, int length) {
        Chunk chunk = null;
        final long now = System.currentTimeMillis();
        long deltaSeconds = (now - tailChunk.timestamp) / 1000;
        if(deltaSeconds == 0) { // last chunk added within the same second
            chunk = new Chunk(now, Math.max(length, chunkSize));
        }
        else if(deltaSeconds < 30) { // last chunk is still recent, scale size by how fast it filled
            chunk = new Chunk(now, Math.max(length, (30 * tailChunk.data.length) / (int)deltaSeconds));
        }
        else if(deltaSeconds > 60) { // last chunk is old, shrink the new chunk
            chunk = new Chunk(Math.max(length, Math.min(tailChunk.used / 2, chunkSize)));
        }
        else { // last chunk is 30-60 seconds old, keep to size of last chunk
            chunk = new Chunk(now, Math.max(length, tailChunk.data.length));
        }
        this.chunks.addLast(chunk);
        return chunk;
    }
    
    /**
     * Called only from the constructor, for the first chunk.
     */
    private Chunk addChunk(final int minSize) {
        Chunk chunk = null;
        chunk = new Chunk(Math.max(minSize, chunkSize));
        this.chunks.addLast(chunk);
        return chunk;
    }
    
    
    private byte[] removeFirstData() {
        final Chunk chunk = chunks.removeFirst();
        return chunk.data;
    }
    
    
    
    
    
    /**
     * One storage block. grow measures age from timestamp, and used counts valid bytes; the
     * one-argument constructor starts used at the full size.
     */
    final class Chunk {
        
        public final long timestamp;
        public final byte[] data;
        public int used = 0;
        
        public Chunk(final long timestamp, final int size) {
            super();
            this.timestamp = timestamp;
            this.data = new byte[size];
            this.used = 0;
        }
        
        public Chunk(final int size) {
            super();
            this.timestamp = System.currentTimeMillis();
            this.data = new byte[size];
            this.used = size;
        }
    }
    
}
