/*
 * Runs many short recurring tasks on a self-resizing pool of daemon threads. scheduleAtFixedRate
 * starts minThreads workers on the first call, then asks SlotTable.schedule2 for an entry.
 * SlotTable grows its array 16 entries at a time and hands out indices through IndexPool, a capped
 * stack of free indices. Each Worker repeatedly runs the entries at its start index plus multiples
 * of threadCount and sleeps out the rest of cycleTime. Every adjustInterval, a worker compares its
 * busy time with elapsed cycle time to add or remove a worker. Cancelling a SlotHandle clears its
 * entry and pushes the index back on the pool.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 *
 * This is intended for doing lots of very simple, fixed-rate polling tasks.
 *
 * Implementation:
 *
 *   - 1 thread (initially) does the polling.
 *
 *   - Each worker runs one stride of the slots, where the stride is the total thread count.
 *
 *   - So for 3 threads: worker 0 runs, slots (0, 3, 6, ...)
 *
 *                       worker 1 runs, slots (1, 4, 7, ...)
 *
 *                       worker 2 runs, slots (2, 5, 8, ...)
 *
 *   - Every task runs once per cycle; the delay and period given when scheduling are ignored.
 *
 *   - Workers periodically assess their load.
 *       If it is over the high point, one worker is added (up to the maximum).
 *       If it is below the low point, the last worker is removed (down to the minimum).
 *
 */
public final class SlotScheduledExecutor implements ScheduledExecutorService {


  /**
   * Target length in milliseconds of one worker pass. It is also the amount added to totalTime for
   * each pass when load is computed.
   */
  private long cycleTime = 50;
  /**
   * Lower bound in milliseconds on each sleep, so a worker whose pass ran past cycleTime still
   * pauses.
   */
  private long minSleep = 10;
  private int minThreads = 1;
  private int maxThreads = 32;

  /**
   * Milliseconds between load checks. nextAdjustTime is shared, so whichever worker first passes
   * it does the check.
   */
  private long adjustInterval = 5000;
  /**
   * Load is busyTime as a percentage of totalTime. Below lowLoadPercent a worker is removed; above
   * highLoadPercent one is added.
   */
  private int lowLoadPercent = 10;
  private int highLoadPercent = 60;

  /**
   * Owns the task array and its free-index bookkeeping; workers only read its array.
   */
  private SlotTable slotTable = null;

  private ThreadFactory threadFactory = null;
  /**
   * Workers in start order. Popping the top removes the highest start index, so the rest still
   * cover every residue of the smaller stride.
   */
  private Stack<Worker> workers = null;

  /**
   * Copy of workers.size() that workers read without locking and use as their stride.
   */
  private volatile int threadCount = 0;
  private volatile long nextAdjustTime = 0;
  private volatile boolean shutdown = false;


  public SlotScheduledExecutor() {
    this.slotTable = new SlotTable();
    this.threadFactory = new DaemonThreadFactory();
    this.workers = new Stack<Worker>();
    // Makes the first worker pass eligible for a load check.
    this.nextAdjustTime = System.currentTimeMillis();
  }


  public final void setMaxThreads(int maxThreads) {
    this.maxThreads = maxThreads;
  }

  public final void setMinThreads(int minThreads) {
    this.minThreads = minThreads;
  }

  public final void setMinSleep(long minSleep) {
    this.minSleep = minSleep;
  }

  public final void setCycleTime(long cycleTime) {
    this.cycleTime = cycleTime;
  }

  public final void setLoadThresholds(int lowLoadPercent, int highLoadPercent) {
    this.lowLoadPercent = lowLoadPercent;
    this.highLoadPercent = highLoadPercent;
  }

  public final void setAdjustInterval(long adjustInterval) {
    this.adjustInterval = adjustInterval;
  }


  /**
   * Delay, period and unit are ignored. Worker start-up locks the executor, while slot allocation
   * is serialized separately on slotTable.
   */
  @Override
  public ScheduledFuture<?> scheduleAtFixedRate(Runnable runnable, long l, long l1, TimeUnit timeUnit) {

    if (isShutdown()) {
      throw new RejectedExecutionException("Scheduler was shut down");
    }

    synchronized (this) {
      if (threadCount == 0) {
        // Need to create first thread.
        for (int i = 0; i < minThreads; i++) {
          addWorker();
        }
      }
    }

    // The returned SlotHandle holds an index taken from IndexPool.
    return slotTable.schedule2(runnable);
  }


  @Override
  public boolean isShutdown() {
    return isTerminated();
  }

  @Override
  public boolean isTerminated() {
    return shutdown;
  }

  /**
   * Only sets the flag. Workers exit after finishing their current pass and sleep.
   */
  public void shutdown() {
    shutdown = true;
  }


  /**
   * Only scheduleAtFixedRate is supported; the other scheduling, submission and waiting methods
   * throw UnsupportedOperationException.
   */
  @Override
  public List<Runnable> shutdownNow() {
    throw new UnsupportedOperationException();
  }

  @Override
  public ScheduledFuture<?> schedule(Runnable runnable, long l, TimeUnit timeUnit) {
    throw new UnsupportedOperationException();
  }

  @Override
  public <V> ScheduledFuture<V> schedule(Callable<V> vCallable, long l, TimeUnit timeUnit) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ScheduledFuture<?> scheduleWithFixedDelay(Runnable runnable, long l, long l1, TimeUnit timeUnit) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean awaitTermination(long l, TimeUnit timeUnit) throws InterruptedException {
    throw new UnsupportedOperationException();
  }

  @Override
  public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> callables) throws InterruptedException {
    throw new UnsupportedOperationException();
  }

  @Override
  public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> callables, long l, TimeUnit timeUnit) throws InterruptedException {
    throw new UnsupportedOperationException();
  }

  @Override
  public <T> T invokeAny(Collection<? extends Callable<T>> callables) throws InterruptedException, ExecutionException {
    throw new UnsupportedOperationException();
  }

  @Override
  public <T> T invokeAny(Collection<? extends Callable<T>> callables, long l, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
    throw new UnsupportedOperationException();
  }

  @Override
  public <T> Future<T> submit(Callable<T> tCallable) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Future<?> submit(Runnable runnable) {
    throw new UnsupportedOperationException();
  }

  @Override
  public <T> Future<T> submit(Runnable runnable, T t) {
    throw new UnsupportedOperationException();
  }

  public void execute(Runnable runnable) {
    throw new UnsupportedOperationException();
  }


  /**
   * The new worker takes the current stack size as its start index, so with n workers it serves
   * index n and the stride becomes n+1.
   */
  private synchronized void addWorker() {

    // bail if at max already.
    if (threadCount >= maxThreads) {
      return;
    }

    // Postpones the next load check so the added worker's effect is measured over a full interval.
    nextAdjustTime = System.currentTimeMillis() + adjustInterval;
    Worker worker = new Worker(workers.size());
    workers.push(worker);
    threadCount = workers.size();
    threadFactory.newThread(worker).start();
  }

  /**
   * Pops the newest worker, which has the highest start index. The stride shrinks with it, so the
   * remaining indices still cover every entry.
   */
  private synchronized void removeWorker() {

    // bail if at min already.
    if (threadCount <= minThreads) {
      return;
    }

    Worker worker = workers.pop();
    threadCount = workers.size();
    // The popped thread exits only after its current pass and sleep.
    worker.stop();
  }


  /**
   * Makes daemon threads, so workers do not keep the JVM alive.
   */
  final class DaemonThreadFactory implements ThreadFactory {

    private int threadCounter = 1;

    @Override
    public Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable);
      thread.setDaemon(true);
      thread.setName("socket-io-" + (threadCounter++));
      return thread;
    }
  }


  /**
   * One polling thread. With 3 workers, start index 2 runs entries 2, 5, 8 and so on.
   */
  final class Worker implements Runnable {

    private final int startIndex;

    /**
     * Per-worker sums, since the last load check, of actual pass time and nominal cycle time.
     */
    private long busyTime = 0;
    private long totalTime = 0;

    /**
     * Set by removeWorker and read only at the end of a pass.
     */
    private volatile boolean stopped = false;

    public Worker(int startIndex) {
      this.startIndex = startIndex;
      this.stopped = false;
    }

    public void stop() {
      this.stopped = true;
    }

    public void run() {

      while (!shutdown) {

        long start = System.currentTimeMillis();

        // The reference is read once per pass. Growth replaces the array, so this pass keeps a
        // consistent length.
        final Runnable[] slots = slotTable.getSlots();
        int i = startIndex;
        final int length = slots.length;
        // Stride is read once per pass. Math.max keeps it at least 1 so the loop advances.
        final int increment = Math.max(1, threadCount);

        for (; i < length; i += increment) {
          Runnable runnable = slots[i];
          if (runnable != null) {
            // Locking on the task means one task object never runs in two workers at the same
            // moment.
            synchronized (runnable) {
              runnable.run();
            }
          }
        }

        final long executionTime = System.currentTimeMillis();
        final long execution = executionTime - start;
        // Example: cycleTime 50 and a 12 ms pass give 37 ms of sleep; a 60 ms pass gives -11, so
        // minSleep is used.
        final long sleepTime = cycleTime - execution - 1;

        // Track
        busyTime += execution;
        totalTime += cycleTime;


        // Re-sizing the worker pool... not the individual slots.

        if (executionTime >= nextAdjustTime) {

          // Moved forward before the check, so other workers reaching this point soon after skip
          // it.
          nextAdjustTime = executionTime + adjustInterval;

          // Work out current load.
          long load = busyTime * 100 / totalTime;

          // Example: 1800 ms busy over 100 passes of 50 ms gives 36 percent, between the defaults
          // 10 and 60, so the pool is unchanged.
          if (load > highLoadPercent) {
            addWorker();
          } else if (load < lowLoadPercent) {
            removeWorker();
          }

          // Reset so the next check measures only the coming interval.
          busyTime = 0;
          totalTime = 0;
        }

        try {
          // Any exception from sleep, interruption included, is ignored.
          Thread.sleep(Math.max(minSleep, sleepTime));
        } catch (Exception e) {}

        // Checked after sleeping, so a removed worker still completes one final pass.
        if (stopped) break;
      }
    }
  }


  /**
   * Holds the task array and keeps activeCount and IndexPool in step with it. schedule2 is
   * synchronized on the table, so growth and allocation happen together.
   */
  final class SlotTable {

    /**
     * Null entries are free. The array only grows, 16 entries at a time.
     */
    private Runnable[] slots = new Runnable[0];
    private IndexPool indexPool = new IndexPool();
    /**
     * Count of held entries. schedule2 compares it with slots.length to decide whether to grow.
     */
    private AtomicLong activeCount = new AtomicLong(0);

    private SlotTable() {
    }

    public Runnable[] getSlots() {
      return slots;
    }

    /**
     * Grows only when every entry is held. Example: with 16 of 16 held, indices 31 down to 16 are
     * pushed so 16 is on top, the array becomes 32 long, and the new handle takes index 16.
     */
    public synchronized ScheduledFuture schedule2(Runnable runnable) {

      if (activeCount.get() >= slots.length) {
        // Add the 16 new indices to the pool, then grow the array to hold them
        indexPool.releaseRange(slots.length, 16);
        // Grown after the indices are pushed; both steps use the old length as the first new
        // index.
        Runnable[] bigger = new Runnable[slots.length + 16];
        System.arraycopy(slots, 0, bigger, 0, slots.length);
        slots = bigger;
      }

      return new SlotHandle(runnable);
    }


    /**
     * Handle for one scheduled task. slotIndex becomes -1 on cancel, so any later cancel returns
     * true without touching the table.
     */
    final class SlotHandle implements ScheduledFuture {

      private int slotIndex;

      public SlotHandle(Runnable runnable) {
        // The constructor runs inside schedule2, so the table lock is held while counting,
        // allocating and storing.
        activeCount.incrementAndGet();
        this.slotIndex = indexPool.allocate();
        // The index is popped from the top of the pool stack.
        slots[slotIndex] = runnable;
      }

      @Override
      public synchronized boolean cancel(boolean interrupt) {
        if (slotIndex < 0) return true;
        slots[slotIndex] = null;
        // Pushed on top of the pool stack, so while the pool has room this index is the next one
        // handed out.
        indexPool.release(slotIndex);
        activeCount.decrementAndGet();
        slotIndex = -1;
        return true;
      }

      @Override
      public long getDelay(TimeUnit timeUnit) {
        throw new UnsupportedOperationException();
      }

      public int compareDelayed(Delayed delayed) {
        throw new UnsupportedOperationException();
      }

      @Override
      public int compareTo(Object o) {
        return compareDelayed((Delayed) o);
      }

      @Override
      public Object get() throws InterruptedException, ExecutionException {
        throw new UnsupportedOperationException();
      }

      @Override
      public Object get(long l, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        throw new UnsupportedOperationException();
      }

      @Override
      public boolean isCancelled() {
        throw new UnsupportedOperationException();
      }

      @Override
      public boolean isDone() {
        throw new UnsupportedOperationException();
      }
    }


    /**
     * Stack of free indices capped at 1024. allocate pops, release and releaseRange push, and an
     * empty stack makes allocate rescan the array for null entries.
     */
    final class IndexPool {

      // Holds list of available 'holes'
      private final int[] freeIndices;

      // Number of holes held
      private int freeCount = 0;

      public IndexPool() {
        this.freeIndices = new int[1024];
      }

      /**
       * The refill scan runs from the top index down, so the lowest empty index ends on top and is
       * handed out first. Example: with entries 2 and 5 empty, 5 then 2 are pushed and 2 is
       * returned.
       */
      public synchronized int allocate() {

        // Pool empty: refill it with every empty slot.
        if (freeCount == 0) {
          for (int i = slots.length - 1; i >= 0; i--) {
            if (slots[i] == null) {
              // Return a record to pool...
              release(i);
            }
          }
        }

        // Think of the holes as a stack.
        return freeIndices[--freeCount];
      }

      public synchronized void release(int index) {

        // While there is room, the index is pushed on top.
        if (freeCount < freeIndices.length) {

          // Add right on top of stack.
          freeIndices[freeCount++] = index;

        } else {

          // Pool full: replace the highest held index if the new one is lower.

          int pick = -1;
          // Full pool: find the position of the largest held index. Because the test is >=, a tie
          // goes to the later position.
          int highest = Integer.MIN_VALUE;
          for (int i = 0; i < freeCount; i++) {
            int free = freeIndices[i];
            if (free >= highest) {
              highest = free;
              pick = i;
            }
          }

          // A lower index replaces the largest held one, so held indices lean toward the low end.
          // A higher index is dropped and found again only when allocate rescans for null entries.
          if (index < highest) {
            freeIndices[pick] = index;
          }
        }
      }

      /**
       * Pushes start+howMany-1 down to start, so start ends on top and is allocated first.
       */
      public synchronized void releaseRange(int start, int howMany) {
        for (int i = howMany - 1; i >= 0; i--) {
          freeIndices[freeCount++] = start + i;
        }
      }

    } // END IndexPool

  } // END SlotTable

}
