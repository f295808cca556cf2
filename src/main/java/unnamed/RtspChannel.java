package unnamed;

import com.quanoria.uv.rtsp.core.HeaderField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * RTSP session over one Transport. Callers queue requests, responses and interleaved frames from
 * any thread. The transport's onData callback reads input and flushes every queue on its own
 * thread.
 */
public final class RtspChannel implements RtspEndpoint {
  
  /**
   * Shared no-op listener, so callbacks never need a null check. setListener(null) falls back to
   * it.
   */
  private static final SessionListener DEFAULT_LISTENER = new DefaultSessionListener();
  
  private Transport transport = null;
  private ChannelHandler handler = null;
  private SessionListener listener = DEFAULT_LISTENER;
  /**
   * Next CSeq to stamp on an outgoing request. It is atomic so concurrent senders get distinct
   * values.
   */
  private AtomicInteger cseq = null;
  
  /**
   * messageCount counts parsed incoming messages but not interleaved frames. sentCount counts
   * queued requests and responses.
   */
  private int messageCount = 0;
  private int sentCount = 0;
  
  public RtspChannel() {
    // Default read and write buffers are 16 KiB (16384 bytes) each. An incoming frame or message
    // larger than the read buffer is rejected by readData.
    this(new byte[16 * 1024], new byte[16 * 1024]);
  }
  
  public RtspChannel(byte[] readBuffer, byte[] writeBuffer) {
    this(readBuffer, writeBuffer, 1);
  }
  
  /**
   * initialCseq is the CSeq of the first request sent, and each sendRequest adds one.
   */
  public RtspChannel(byte[] readBuffer, byte[] writeBuffer, int initialCseq) {
    handler = new ChannelHandler(readBuffer, writeBuffer);
    cseq = new AtomicInteger(initialCseq);
  }
  
  public void setListener(SessionListener listener) {
    this.listener = listener == null ? DEFAULT_LISTENER : listener;
  }
  
  /**
   * Must be called before getStatistics, close or any flush, since those dereference transport.
   * connect registers the handler that receives the data callbacks.
   */
  public void setTransport(Transport transport) throws IOException {
    if (transport == null) {
      // Invalid parameter
      throw new IllegalArgumentException("Parameter 'transportLayer' is null");
    }
    // Set the transport
    this.transport = transport;
    // Connect to the transport
    this.transport.connect(handler);
  }
  
  public TrafficMonitor getStatistics() {
    return transport.getStats();
  }
  
  /**
   * With zero write throughput, both the rate and total slots get byte totals. With zero read
   * bytes, both get throughputs. Otherwise rates are throughputs and totals are byte counts.
   */
  public DataPayload getTransferRate() {
    TrafficMonitor stats = getStatistics();
    if (stats.getWriteThroughput() == 0) {
      return new DataPayload(
        // Read transfer rates
        stats.getReadBytes(), stats.getWrittenBytes(),
        // Read/sent message counts
        messageCount, sentCount,
        // Read totals
        stats.getReadBytes(), stats.getWrittenBytes()
      );
    } else if (stats.getReadBytes() == 0) {
      return new DataPayload(
        // Read transfer rates
        stats.getReadThroughput(), stats.getWriteThroughput(),
        // Read/sent message counts
        messageCount, sentCount,
        // Read totals
        stats.getReadThroughput(), stats.getWriteThroughput()
      );
    } else {
      return new DataPayload(
        // Read transfer rates
        stats.getReadThroughput(), stats.getWriteThroughput(),
        // Read/sent message counts
        messageCount, sentCount,
        // Read totals
        stats.getReadBytes(), stats.getWrittenBytes()
      );
    }
  }
  
  /**
   * The buffer is not sent. It replaces the read buffer at the next read, once no unparsed bytes
   * remain.
   */
  public void sendBytes(byte[] data) {
    handler.setPendingBuffer(data);
  }
  
  /**
   * The CSeq is stamped before queueing, and findResponse later matches on this header value.
   * Synchronized so CSeq order matches queue order across threads.
   */
  public synchronized void sendRequest(RtspRequest message, BodyWriter body) {
    // Set the message sequence number
    message.headers.put(HeaderField.CSEQ, (cseq.getAndIncrement()) + "");
    // Queue the message request
    handler.queueMessage(new ContentMessage(message, body));
    // Increase the message send count
    sentCount++;
  }
  
  /**
   * No CSeq is assigned here; whatever CSeq header the caller set is kept.
   */
  public synchronized void sendResponse(RtspResponse message, BodyWriter body) {
    // Queue the response
    handler.queueRequest(new ContentRequest(message, body));
    // Increase the message send count
    sentCount++;
  }
  
  /**
   * Not synchronized on the channel; the queue's own lock is enough for a single add.
   */
  public void sendInterleaved(InterleavedPacket data) {
    // Queue the interleaved data
    handler.queueInterleaved(data);
  }
  
  /**
   * With SocketTransport and a running read task, one more onData pass runs before the socket
   * closes, so queued output can still be written.
   */
  public void close() {
    transport.close(); // Schedule for close
  }
  
  /**
   * Transport callback target. Caller threads fill each queue under that list's own lock, and
   * onData drains the queues. Read state and sentMessages are used from the callback methods.
   */
  final class ChannelHandler implements Transport.TransportListener {
    
    private byte[] readBuffer = null;
    private byte[] writeBuffer = null;
    private byte[] pendingBuffer = null;
    private int readOffset = 0;
    private int readCount = 0;
    /**
     * pendingResponses holds outgoing requests (ContentMessage extends RtspRequest).
     * pendingRequests holds outgoing responses (ContentRequest extends RtspResponse).
     */
    private List<ContentMessage> pendingResponses = new ArrayList<ContentMessage>(4);
    private List<ContentRequest> pendingRequests = new ArrayList<ContentRequest>(4);
    private List<InterleavedPacket> pendingInterleaved = new ArrayList<InterleavedPacket>(64);
    /**
     * Requests already written and awaiting a reply, matched by CSeq in findResponse.
     */
    private List<PendingRequest> sentMessages = new ArrayList<PendingRequest>(8);
    private TrafficMonitor stats = null;
    /**
     * These hold the previous transport byte totals, not times, and each onData reports the
     * difference. Example: a total of 2300 after 1500 reports 800.
     */
    private long lastReadTime = 0;
    private long lastWriteTime = 0;
    
    // Constructors -------------------------------------------------------------------------------
    
    public ChannelHandler(byte[] readBuffer, byte[] writeBuffer) {
      this.readBuffer = readBuffer;
      this.writeBuffer = writeBuffer;
    }
    
    // Public methods -----------------------------------------------------------------------------
    
    public void setPendingBuffer(byte[] buffer) {
      this.pendingBuffer = buffer;
    }
    
    public void queueMessage(ContentMessage message) {
      synchronized (pendingResponses) {
        pendingResponses.add(message);
      }
    }
    
    public void queueRequest(ContentRequest request) {
      synchronized (pendingRequests) {
        pendingRequests.add(request);
      }
    }
    
    public void queueInterleaved(InterleavedPacket data) {
      synchronized (pendingInterleaved) {
        pendingInterleaved.add(data);
      }
    }
    
    // Transport.TransportListener members --------------------------------------------------------
    
    public void updateStats() {
      // onData dereferences stats, so this must run before the first onData call.
      stats = transport.getStats();
    }
    
    /**
     * count is the number of available bytes. With zero, reading is skipped but queued output is
     * still flushed. If a write fails, the rest of the drained lists are not retried, because they
     * were already removed from the queues.
     */
    public void onData(InputStream input, int count) {
      // Get the current time
      long time = System.currentTimeMillis();
      if (count != 0) {
        // Invoke the listener callback
        listener.onReadStart(time);
        // Read the channel input stream
        readData(input, count);
        // Get the updated stats
        long totalBytes = stats.getReadBytes();
        // Invoke the listener callback
        listener.onRead(time, totalBytes - lastReadTime);
        // Update the bytes read
        lastReadTime = totalBytes;
      }
      // Invoke the listener callback
      listener.onWriteStart(time);
      // Within one pass, requests are written before responses, and both before interleaved
      // frames.
      try {
        // Write all pending messages
        writeMessages(drainMessages(), drainRequests());
        // Write all pending interleaved
        writeInterleaved(drainInterleaved());
      } catch (Exception e) {
        // Invoke the listener failure callback
        listener.onError("Failed to write bytes to the transport output stream", e);
      } finally {
        // Get the updated stats
        long totalBytes = stats.getWrittenBytes();
        // Invoke the listener callback
        listener.onWrite(time, totalBytes - lastWriteTime);
        // Update the bytes written
        lastWriteTime = totalBytes;
      }
    }
    
    /**
     * cause may be null when the transport closes. The listener hears it once and is then replaced
     * by the default, so later callbacks are dropped.
     */
    public void onError(String cause) {
      // Invoke the error listener callback
      listener.onError(cause);
      // Reset the listener reference
      setListener(null);
    }
    
    // Private methods ----------------------------------------------------------------------------
    
    private void readData(InputStream input, int count) {
      // Loops until all count announced bytes are consumed. Each pass reads what fits, then parses
      // complete items from readBuffer starting at readOffset for readCount bytes.
      for (; count>0;) {
        // Initialize the parse result
        RtspMessages.MessageParser result;
        try {
          // The pending buffer is swapped in only when no unparsed bytes are left, so a partial
          // message is never lost in the switch.
          if (readCount == 0 && pendingBuffer != null) {
            // Set the read buffer to the pending buffer
            readBuffer = pendingBuffer;
            // Reset the offsets
            readOffset = 0;
            readCount = 0;
            // Reset the pending buffer
            pendingBuffer = null;
          }
          // Check the current offset position
          if (readOffset + readCount + count >= readBuffer.length) {
            // Shift the bytes to the beginning of buffer
            System.arraycopy(readBuffer, readOffset, readBuffer, 0, readCount);
            // Reset the read offset
            readOffset = 0;
          }
          // Read data from the input stream
          int readResult = input.read(readBuffer, readOffset + readCount, Math.min(readBuffer.length - (readOffset + readCount), count));
          // Update the read count
          readCount += readResult;
          count -= readResult;
        } catch (Exception e) {
          // Invoke the listener failure callback
          listener.onError("Failed to read " + count + " bytes from the " + input + "!", e);
          // Quit the reading operation
          return;
        }
        // Check the read bytes
        for (; readCount > 4;) {
          // Get the head byte
          if (readBuffer[readOffset] == '\r' || readBuffer[readOffset] == '\n') {
            // Skip a line break left before the next item, such as the LF of a CR LF split across
            // reads, which would otherwise hide a following interleaved frame
            readOffset++;
            readCount--;
          } else if (readBuffer[readOffset] == (byte) 0x24) {
            // Get the input data length
            int inputLength = 4 + RtspMessages.readInterleavedLength(readBuffer, readOffset);
            // Check that the frame fits in the read buffer
            if (inputLength < 4 || inputLength > readBuffer.length) {
              // Discard the buffered bytes
              readOffset = 0;
              readCount = 0;
              // Invoke the listener failure callback
              listener.onError("Invalid interleaved frame length: " + (inputLength - 4));
              return;
            }
            // Data is not ready
            if (readCount < inputLength) {
              break;
            }
            // Read the interleaved frame from the offset
            InterleavedPacket inputData = RtspMessages.readInterleavedFrame(readBuffer, readOffset);
            // Invoke the interleaved packet callback
            deliver(() -> listener.onInterleaved(inputData));
            // Shift to the next offset
            readOffset += inputLength;
            readCount -= inputLength;
          } else {
            // Create a new request parser
            result = new RtspMessages.MessageParser();
            // Scan the request 
            int headerLength = HeaderParser.scanLines(readBuffer, readOffset, readCount, result);
            // Get the message header
            Object message = result.toMessage();
            if (message == null) {
              // Parsing failed, more space is needed
              return;
            }
            // Get the content length information
            int contentLength = result.getContentLength();
            // Check that the content fits in the read buffer
            if (contentLength < 0 || headerLength < 0 || headerLength > readBuffer.length
                || contentLength > readBuffer.length - headerLength) {
              // Discard the buffered bytes
              readOffset = 0;
              readCount = 0;
              // Invoke the listener failure callback
              listener.onError("Invalid content length: " + contentLength);
              return;
            }
            // Get the remaining byte count
            int remaining = readOffset + readCount - (headerLength + contentLength);
            // Check the content length
            if (contentLength > 0 && remaining < 0) {
              // Parsing failed, more space is needed
              return;
            }
            // Shift to the next packet offset
            readOffset = headerLength + contentLength;
            readCount = remaining;
            // Increase the message counter
            messageCount++;
            // Check the message type
            if (result.isResponse()) {
              // Get the received response
              RtspResponse response = (RtspResponse) message;
              // Invoke the response received callback
              deliver(() -> listener.onResponse(
                // Get the send request reference for the received response
                findResponse(response),
                // RtspResponse object with body
                contentLength == 0 ? response : new DataRequest(response, new ByteSlice(Arrays.copyOfRange(readBuffer, headerLength, headerLength + contentLength)))
              ));
            } else {
              // Get the received request
              RtspRequest request = (RtspRequest) message;
              // Invoke the request received callback
              deliver(() -> listener.onRequest(
                // RtspRequest object with body
                contentLength == 0 ? request : new DataResponse(request, new ByteSlice(Arrays.copyOfRange(readBuffer, headerLength, headerLength + contentLength)))
              ));
            }
          }
        }
      }
    }
    
    /**
     * Runs a listener callback for a parsed item. A failure in it is reported, and the parse goes
     * on with the next item.
     */
    private void deliver(Runnable callback) {
      try {
        callback.run();
      } catch (Exception e) {
        // Invoke the listener failure callback
        listener.onError("Failed to process a received message or frame", e);
      }
    }
    
    /**
     * Each body is first written into a ByteCounter over writeBuffer to learn its length. If it
     * overflows, the buffer grows fourfold and the body is written again, e.g. 16384 to 65536; any
     * other failure of the body writer ends the pass. The grown buffer is local, so the next call
     * starts from the field's size again.
     */
    private void writeMessages(List<ContentMessage> messageList, List<ContentRequest> requestList) throws IOException {
      // Get the output stream of the transport layer
      OutputStream output = transport.getOutputStream();
      // Get the buffer reference for to the class variable
      byte[] writeBuffer = this.writeBuffer;
      // Check the messages list
      if (messageList != null) {
        //  Iterate through all messages, write message body if there is one
        for (ContentMessage pending : messageList) {
          ByteCounter byteCounter = null;
          for (; byteCounter == null;) {
            byteCounter = new ByteCounter(writeBuffer);
            try {
              if (pending.body != null) {
                // Write the data using the given body writer
                pending.body.write(byteCounter);
              }
            } catch (BufferOverflowException e) {
              // Increase the buffer capacity
              writeBuffer = new byte[writeBuffer.length * 4];
              // Reset the written byte count
              byteCounter = null;
            }
          }
          // Content-Length is set only for a nonempty body. With an empty body, any header the
          // caller set is left as is.
          if (byteCounter.getCount() > 0) {
            // Set the content length header of the message
            pending.headers.put(HeaderField.CONTENT_LENGTH, byteCounter.getCount() + "");
          }
          // Write the message to the output stream
          RtspMessages.writeRequest(output, pending);
          // Add to the pending requests list
          sentMessages.add(new PendingRequest(pending));
        }
      }
      
      // Check the requests list
      if (requestList != null) {
        //  Iterate through all messages, write message body if there is one
        for (ContentRequest pending : requestList) {
          ByteCounter byteCounter = null;
          for (; byteCounter == null;) {
            // Create a new byte counter
            byteCounter = new ByteCounter(writeBuffer);
            try {
              if (pending.body != null) {
                // Write the data using the given body writer
                pending.body.write(byteCounter);
              }
            } catch (BufferOverflowException e) {
              // Increase the buffer capacity
              writeBuffer = new byte[writeBuffer.length * 4];
              // Reset the written byte count
              byteCounter = null;
            }
          }
          if (byteCounter.getCount() > 0) {
            // Set the content length header of the message
            pending.headers.put(HeaderField.CONTENT_LENGTH, byteCounter.getCount() + "");
          }
          // Write the message to the output stream
          RtspMessages.writeResponse(output, pending);
        }
      }
    }
    
    private void writeInterleaved(List<InterleavedPacket> writeList) throws IOException {
      // A null list means nothing was queued.
      if (writeList == null) {
        return;
      }
      // Get the output stream of the transport layer
      OutputStream output = transport.getOutputStream();
      // Iterate through all messages in the list
      for (InterleavedPacket pending : writeList) {
        // Write the interleaved frame to the stream
        RtspMessages.writeInterleavedFrameTo(output, pending);
      }
    }
    
    /**
     * A response without a CSeq (negative value) is matched only when exactly one request is
     * outstanding. CSeq 0 matches the oldest outstanding request; any other value matches the
     * first equal CSeq. A match is removed, and no match returns null and leaves the list
     * unchanged.
     */
    private RtspRequest findResponse(RtspResponse response) {
      // Get the CSeq value if any
      int cseqValue = RtspMessages.getCSeq(response.headers);
      PendingRequest pendingRequest = null;
      // Check the value
      if (cseqValue < 0) {
        if (sentMessages.size() != 1) {
          // Multiple requests were made and it's impossible to map the response to request
          return null;
        }
        // Get the one and only one request pending
        pendingRequest = sentMessages.get(0);
        // Reset the list
        sentMessages.clear();
        // Return it
        return pendingRequest.message;
      } else {
        // Iterate through all previously sent requests
        for (PendingRequest candidate : sentMessages) {
          // Compare the sequence numbers
          if (cseqValue == 0 || cseqValue == candidate.cseqValue) {
            // Found, assign it to the result
            pendingRequest = candidate;
            // Found!
            break;
          }
        }
      }
      // Pending request not found
      if (pendingRequest == null) {
        // Return null
        return null;
      }
      // Remove the request from the pending list
      sentMessages.remove(pendingRequest);
      // Return the message sent for the request
      return pendingRequest.message;
    }
    
    /**
     * Copies and clears under the lock, so producers can keep queueing while the copy is written.
     * Returns null rather than an empty list when nothing is queued.
     */
    private List<ContentMessage> drainMessages() {
      synchronized (pendingResponses) {
        if (pendingResponses.isEmpty()) {
          // Nothing to return, pending responses list is empty
          return null;
        }
        // Construct a list from the previous output
        List<ContentMessage> lastList = new ArrayList<ContentMessage>(pendingResponses);
        // Clear the output list
        pendingResponses.clear();
        // Return the last list
        return lastList;
      }
    }
    
    private List<ContentRequest> drainRequests() {
      synchronized (pendingRequests) {
        if (pendingRequests.isEmpty()) {
          // Nothing to return, pending requests list is empty
          return null;
        }
        // Construct a list from the previous output
        List<ContentRequest> lastList = new ArrayList<ContentRequest>(pendingRequests);
        // Clear the output list
        pendingRequests.clear();
        // Return the last list
        return lastList;
      }
    }
    
    private List<InterleavedPacket> drainInterleaved() {
      synchronized (pendingInterleaved) {
        if (pendingInterleaved.isEmpty()) {
          // Nothing to return, pending interleaved list is empty
          return null;
        }
        // Construct a list from the previous output
        List<InterleavedPacket> lastList = new ArrayList<InterleavedPacket>(pendingInterleaved);
        // Clear the output list
        pendingInterleaved.clear();
        // Return the last list
        return lastList;
      }
    }
    
    // Nested types -------------------------------------------------------------------------------
    
    final class PendingRequest {
      
      // Public members -----------------------------------------------------------------------------
      
      public final ContentMessage message;
      /**
       * Set when the request is recorded, i.e. just after it was written.
       */
      public final long timestamp = System.currentTimeMillis();
      public final int cseqValue;
      
      // Constructors -------------------------------------------------------------------------------
      
      public PendingRequest(ContentMessage request) {
        this.message = request;
        // Read from the CSeq header that sendRequest stamped.
        this.cseqValue = RtspMessages.getCSeq(request.headers);
      }
      
    }
    
  }
}
