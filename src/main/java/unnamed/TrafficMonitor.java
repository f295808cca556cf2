package unnamed;

/**
 * Represents traffic monitor to report about current traffic.
 * 
 * @see DefaultTrafficMonitor
 */
public interface TrafficMonitor 
{
    /**
     * Assigns the listener to update throughput. 
     * 
     * @param listener a listener to get updates.
     */
    public void setListener(Listener listener);
    
    /**
     * Assigns the number of bytes between listener notifications.
     * 
     * @param isInbound direction.
     * @param bytes a size between updates. 
     */
    public void setInterval(boolean isInbound, long bytes);
    
    /**
     * Returns total bytes read so far. 
     * 
     * @return total bytes read so far. 
     */
    public long getReadBytes();
    
    /**
     * Returns total bytes written so far. 
     * 
     * @return total bytes written so far. 
     */
    public long getWrittenBytes();
    
    /**
     * Returns current read rate. 
     * 
     * @return current read rate. 
     */
    public long getReadThroughput();
    
    /**
     * Returns current written rate. 
     * 
     * @return current written rate.
     */
    public long getWriteThroughput();
    
    /**
     * Represents data transfer events listener. 
     */
    public interface Listener
    {
        /**
         * Invoked when there are some read bytes processed. 
         * 
         * @param isInbound the direction.
         * @param rate the current read bytes number.
         */
        public void onReadThroughput(boolean isInbound, long rate);
    
        /**
         * Invoked when there are some written bytes processed. 
         * 
         * @param isInbound the direction.
         * @param rate the current written bytes number.
         */
        public void onWriteThroughput(boolean isInbound, long rate);
    }
}
