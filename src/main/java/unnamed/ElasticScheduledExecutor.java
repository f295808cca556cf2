/*
 * Runs many short recurring tasks on a small, self-resizing pool of daemon threads.
 * scheduleAtFixedRate starts minThreads workers on the first call, then puts each runnable into a
 * free entry of the shared slots array, growing the array by 8 when every entry is taken. Each
 * Worker loops until shutdown. On each pass it runs the entries at its own start index plus
 * multiples of threadCount, then sleeps out the rest of cycleTime. After each adjustInterval, a
 * worker compares its busy time with elapsed cycle time and calls addWorker or removeWorker. These
 * push or pop the workers stack and so change the stride every worker uses on its next pass.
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

/**
 *
 * This is intended for doing lots of very simple, fixed-rate polling tasks.
 *
 * Implementation:
 *
 *   - 1 thread (initially) does the polling.
 *
 *   - Tasks are kept in an array of slots. Each worker runs every Nth slot starting at its own index,
 *     where N is the current thread count.
 *
 *   - Every task runs once per cycle; the delay and period given when scheduling are ignored.
 *
 *   - Workers periodically assess their load.
 *       If it is over the high point, one worker is added (up to the maximum).
 *       If it is below the low point, the last worker is removed (down to the minimum).
 *
 */
public final class ElasticScheduledExecutor implements ScheduledExecutorService {


  /**
   * Target length in milliseconds of one worker pass. It is also the amount added to totalTime for
   * each pass when load is computed.
   */
  private long cycleTime = 50;
  /**
   * Lower bound in milliseconds on each sleep, so a worker whose pass ran past cycleTime still
   * pauses before the next pass.
   */
  private long minSleep = 10;
  private int minThreads = 1;
  private int maxThreads = 32;

  /**
   * Milliseconds between load checks. nextAdjustTime is shared by all workers, so whichever worker
   * first passes it does the check and pushes it forward.
   */
  private long adjustInterval = 5000;
  /**
   * Load is busyTime as a percentage of totalTime. Below lowLoadPercent a worker is removed; above
   * highLoadPercent one is added.
   */
  private int lowLoadPercent = 10;
  private int highLoadPercent = 60;

  private ThreadFactory threadFactory = null;

  /**
   * Guards the writes to slots and activeCount made by SlotFuture. scheduleAtFixedRate itself
   * synchronizes on the executor instead.
   */
  private final Object lock = new Object();
  /**
   * Task table in which null entries are free. Workers read the array reference afresh on each
   * pass, so a grown array is used from their next pass on.
   */
  private Runnable[] slots = new Runnable[0];
  /**
   * Number of non-null entries. When it equals slots.length the array is full and must grow.
   */
  private int activeCount = 0;
  /**
   * Workers in start order. The top of the stack has the highest start index, so popping it leaves
   * indices 0..n-1, which still cover every residue of the stride n.
   */
  private Stack<Worker> workers = null;
  /**
   * Copy of workers.size() that workers read without locking and use as their stride.
   */
  private volatile int threadCount = 0;
  private volatile long nextAdjustTime = 0;
  private volatile boolean shutdown = false;


  public ElasticScheduledExecutor() {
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
   * Delay, period and unit are ignored; the task runs once per worker pass. Example: with
   * slots.length 10 and 10 entries held, a new task grows the array to 18 and lands in entry 10.
   */
  @Override
  public synchronized ScheduledFuture<?> scheduleAtFixedRate(Runnable runnable, long l, long l1, TimeUnit timeUnit) {

    if (isShutdown()) {
      throw new RejectedExecutionException("Scheduler was shut down");
    }

    if (threadCount == 0) {
      // Need to create first thread.
      for (int i = 0; i < minThreads; i++) {
        addWorker();
      }
    }

    // Need to allocate a slot to the new runnable...

    if (activeCount < slots.length) {

      // A free entry exists, so the lowest-indexed null entry is taken.
      int length = slots.length;
      for (int i = 0; i < length; i++) {
        if (slots[i] == null) {
          return new SlotFuture(runnable, i);
        }
      }

      // Logically we should NEVER reach here.
      return null;

    } else {

      // Full, so the array grows by 8. The first new entry's index equals activeCount, because
      // every old entry is held.
      Runnable[] bigger = new Runnable[slots.length + 8];
      System.arraycopy(slots, 0, bigger, 0, slots.length);
      slots = bigger;
      return new SlotFuture(runnable, activeCount);
    }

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
   * Only sets the flag. Each worker finishes its current pass and sleep before it sees the flag
   * and exits.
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
   * Synchronized on the executor, so worker-count changes from load checks and from scheduling do
   * not interleave. The new worker takes the current stack size as its start index, so with n
   * workers it serves index n and the stride becomes n+1.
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
    // The popped thread exits only after its current pass and sleep, when it checks stopped.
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
   * One polling thread. startIndex fixes which residue of the stride it serves: with 3 workers,
   * start index 1 runs entries 1, 4, 7 and so on.
   */
  final class Worker implements Runnable {

    private final int startIndex;

    /**
     * Per-worker sums, since the last load check, of actual pass time and of nominal cycle time.
     * Both are reset after each check.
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

        // Local copy of the reference, so the pass keeps one length even if a bigger array is
        // swapped in meanwhile.
        final Runnable[] slots = ElasticScheduledExecutor.this.slots;
        int i = startIndex;
        final int length = slots.length;
        // Stride is read once per pass. Math.max keeps it at least 1 so the loop always advances.
        final int increment = Math.max(1, threadCount);

        for (; i < length; i += increment) {
          Runnable runnable = slots[i];
          if (runnable != null) {
            // Locking on the task itself means one task object never runs in two workers at the
            // same moment, for example while workers briefly disagree on the stride.
            synchronized (runnable) {
              runnable.run();
            }
          }
        }

        final long executionTime = System.currentTimeMillis();
        final long execution = executionTime - start;
        // Time left in the cycle less one millisecond. Example: cycleTime 50 and a 12 ms pass give
        // 37; a 60 ms pass gives -11, so minSleep is used instead.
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

          // Example: 600 ms busy over 100 passes of 50 ms gives 600*100/5000 = 12 percent. That
          // lies between the defaults 10 and 60, so the pool is unchanged.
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
          // Any exception from sleep, interruption included, is ignored and the loop goes on.
          Thread.sleep(Math.max(minSleep, sleepTime));
        } catch (Exception e) {}

        // Checked after sleeping, so a removed worker still completes one final pass.
        if (stopped) break;
      }
    }
  }


  /**
   * Handle returned for each scheduled task. Its constructor claims the entry under lock and
   * cancel frees it; the other Future methods throw.
   */
  final class SlotFuture implements ScheduledFuture {

    private final int slotIndex;

    public SlotFuture(Runnable runnable, int index) {

      this.slotIndex = index;
      synchronized (lock) {
        // Writes into whatever array slots refers to when the lock is taken.
        slots[index] = runnable;
        activeCount++;
      }
    }

    @Override
    public boolean cancel(boolean interrupt) {
      synchronized (lock) {
        // A cleared entry is skipped by workers and can be reused by the next scheduleAtFixedRate.
        slots[slotIndex] = null;
        activeCount--;
      }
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
}
