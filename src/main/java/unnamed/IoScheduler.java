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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Task scheduler for IO-related tasks (non CPU-bound tasks). A dispatcher runs in its own thread, periodically takes a snapshot of the task registry (storing all scheduled
 * tasks), publishes it as the current task source and wakes up the workers.
 * <p>
 * Each worker occupies a separate dedicated thread and runs the tasks of the current task source until the source has no more tasks. Only
 * {@link #scheduleAtFixedRate(Runnable, long, long, TimeUnit)} is supported; the delay and period arguments are ignored.
 * </p>
 * 
 * @see Runnable
 */
public class IoScheduler implements ScheduledExecutorService {

	private long period = 50;
	private long minSleep = 10;
	private int minThreads = 1;
	private int maxThreads = 32;
	private long idleTimeout = 5000;

	private int initialSlots = 10;
	private int slotGrowth = 60;

	private TaskRegistry registry = null;
	private ThreadFactory threadFactory = null;
	private Stack<Worker> workers = null;

	private volatile int workerCount = 0;
	private volatile long lastActivity = 0;
	private volatile TaskSource currentSource = null;
	private volatile boolean terminated = false;

	private final Object monitor = new Object();

	public IoScheduler() {
		super();

		registry = new TaskRegistry();
		threadFactory = new SocketThreadFactory();
		workers = new Stack<Worker>();

		lastActivity = System.currentTimeMillis();
	}

	/**
	 * @param maxThreads the maxThreads to set
	 */
	public final void setMaxThreads(int maxThreads) {
		this.maxThreads = maxThreads;
	}

	/**
	 * @param minThreads the minThreads to set
	 */
	public final void setMinThreads(int minThreads) {
		this.minThreads = minThreads;
	}

	/**
	 * @param minSleep the minSleep to set
	 */
	public final void setMinSleep(long minSleep) {
		this.minSleep = minSleep;
	}

	/**
	 * @param period the period to set
	 */
	public final void setPeriod(long period) {
		this.period = period;
	}

	/**
	 * @param initialSlots the initialSlots to set
	 * @param slotGrowth the slotGrowth to set
	 */
	public final void setSlotConfig(int initialSlots, int slotGrowth) {
		this.initialSlots = initialSlots;
		this.slotGrowth = slotGrowth;
	}

	/**
	 * @param idleTimeout the idleTimeout to set
	 */
	public final void setIdleTimeout(long idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.ScheduledExecutorService#scheduleAtFixedRate(java.lang.Runnable, long, long, java.util.concurrent.TimeUnit)
	 */
	public ScheduledFuture<?> scheduleAtFixedRate(Runnable r, long arg1, long period, TimeUnit timeUnit) {
		// A shut-down scheduler rejects new tasks. Tasks that are already registered stay in the
		// registry.
		if (isShutdown()) { throw new RejectedExecutionException("Scheduler was shut down"); }

		// This locks the same monitor as startWorker. The zero check and the worker start-up
		// therefore cannot interleave with a concurrent first registration.
		synchronized (this) {
			if (workerCount == 0) {
				// start the minimum number of workers
				for (int i = 0; i < minThreads; i++) {
					startWorker();
				}
			}
		}
		// The delay and period arguments are ignored. Each registered task runs at most once per
		// dispatcher cycle. Of the returned future, only cancel works; the other methods throw.
		return registry.register(r);
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.ExecutorService#isShutdown()
	 */
	@Override
	public boolean isShutdown() {
		return isTerminated();
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.ExecutorService#isTerminated()
	 */
	@Override
	public boolean isTerminated() {
		return terminated;
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.ExecutorService#shutdown()
	 */
	@Override
	public void shutdown() {
		// Nothing is interrupted here. The dispatcher and workers only see the flag when they next
		// test their loop condition.
		terminated = true;
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.ExecutorService#shutdownNow()
	 */
	@Override
	public List<Runnable> shutdownNow() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.ScheduledExecutorService#schedule(java.lang.Runnable, long, java.util.concurrent.TimeUnit)
	 */
	@Override
	public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.ScheduledExecutorService#schedule(java.util.concurrent.Callable, long, java.util.concurrent.TimeUnit)
	 */
	@Override
	public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.ScheduledExecutorService#scheduleWithFixedDelay(java.lang.Runnable, long, long, java.util.concurrent.TimeUnit)
	 */
	@Override
	public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay,
			TimeUnit unit) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.ExecutorService#awaitTermination(long, java.util.concurrent.TimeUnit)
	 */
	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.ExecutorService#invokeAll(java.util.Collection)
	 */
	@Override
	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks)
			throws InterruptedException {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.ExecutorService#invokeAll(java.util.Collection, long, java.util.concurrent.TimeUnit)
	 */
	@Override
	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout,
			TimeUnit unit) throws InterruptedException {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.ExecutorService#invokeAny(java.util.Collection)
	 */
	@Override
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException,
			ExecutionException {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.ExecutorService#invokeAny(java.util.Collection, long, java.util.concurrent.TimeUnit)
	 */
	@Override
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.ExecutorService#submit(java.util.concurrent.Callable)
	 */
	@Override
	public <T> Future<T> submit(Callable<T> task) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.ExecutorService#submit(java.lang.Runnable)
	 */
	@Override
	public Future<?> submit(Runnable task) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.ExecutorService#submit(java.lang.Runnable, java.lang.Object)
	 */
	@Override
	public <T> Future<T> submit(Runnable task, T result) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.Executor#execute(java.lang.Runnable)
	 */
	@Override
	public void execute(Runnable command) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Never exceeds maxThreads. The dispatcher is started only together with the first worker,
	 * when workerCount is still zero.
	 */
	private synchronized void startWorker() {
		if (workerCount >= maxThreads) { // already maximum number of workers reached
			return;
		}
		// the first worker also starts the task dispatcher (checking the registry) in its own thread
		if (workerCount == 0) {
			// create Dispatcher
			new Thread(new Dispatcher()).start();
		}
		lastActivity = System.currentTimeMillis() + idleTimeout;
		Worker worker = new Worker();
		workers.push(worker);
		// workerCount mirrors the stack size and is only written inside these synchronized
		// methods.
		workerCount = workers.size();
		// Workers get their threads from the factory, so they are daemon threads named
		// socket-io-N.
		threadFactory.newThread(worker).start();
	}

	/**
	 * Never drops below minThreads. The most recently started worker is removed first.
	 */
	private synchronized void stopWorker() {
		if (workerCount <= minThreads) { // already minimum number of workers reached
			return;
		}
		final Worker worker = workers.pop();
		workerCount = workers.size();
		// This only sets a flag. The worker leaves its loop after its current wait and run cycle.
		worker.stop();
	}

	final class TaskRegistry {

		/**
		 * A free slot holds null. On growth the whole array is replaced, which is why the field is
		 * volatile.
		 */
		private volatile Runnable[] tasks = new Runnable[0];
		private IndexPool indexes = new IndexPool();
		private AtomicLong activeCount = new AtomicLong(0);

		private TaskRegistry() {
			super();
		}

		/**
		 * @return a snapshot of all scheduled tasks as array
		 */
		public Runnable[] snapshot() {
			// This returns the live array, not a copy. A snapshot sees later writes and cancels in
			// existing slots, but not tasks placed in a grown replacement array.
			return tasks;
		}

		public synchronized ScheduledFuture register(Runnable r) {
			// This grows by 16 once every slot is taken, e.g. lengths 0, 16, 32. The new indices
			// are pushed before the array is swapped in.
			if (activeCount.get() >= tasks.length) { // no slots available
				indexes.fill(tasks.length, 16);
				Runnable[] arr = new Runnable[tasks.length + 16];
				System.arraycopy(tasks, 0, arr, 0, tasks.length);
				tasks = arr;
			}
			// The handle constructor counts the task and takes a slot. It runs under this lock, so
			// the grow check and the slot acquisition stay together.
			final TaskHandle handle = new TaskHandle(r);
			return handle;
		}

		/**
		 * Scheduled task handle.
		 */
		final class TaskHandle implements ScheduledFuture {

			private int slot;

			/**
			 * Stores the task in a free slot of the registry.
			 */
			public TaskHandle(Runnable r) {
				super();

				activeCount.incrementAndGet();
				slot = indexes.acquire();
				tasks[slot] = r;
			}

			/* (non-Javadoc)
			 * @see java.util.concurrent.Future#cancel(boolean)
			 */
			@Override
			public synchronized boolean cancel(boolean mayInterruptIfRunning) {
				// Repeated cancels are no-ops; a slot of -1 marks the handle as already cancelled.
				if (slot < 0) { return true; }
				// Clearing the slot makes every snapshot still holding this array skip the task.
				tasks[slot] = null;
				indexes.release(slot);
				activeCount.decrementAndGet();
				slot = -1;
				return true;
			}

			@Override
			public long getDelay(TimeUnit unit) {
				throw new UnsupportedOperationException();
			}

			public int compareDelay(Delayed o) {
				throw new UnsupportedOperationException();
			}

			@Override
			public Object get() throws InterruptedException, ExecutionException {
				throw new UnsupportedOperationException();
			}

			@Override
			public Object get(long timeout, TimeUnit unit) throws InterruptedException,
					ExecutionException, TimeoutException {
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

			@Override
			public int compareTo(Object o) {
				// The argument must be a Delayed, and compareDelay always throws.
				return compareDelay((Delayed)o);
			}
		}

		final class IndexPool {

			private final int[] free;
			private int top = 0;

			public IndexPool() {
				super();
				free = new int[1024];
			}

			/**
			 * When the stack is empty, the array is rescanned from the top down. That leaves the
			 * lowest null slot on top. register grows the array first when all slots are taken, so
			 * the rescan finds at least one slot.
			 */
			public synchronized int acquire() {
				if (top == 0) { // no free index available
					// collect the indices of all empty slots
					for (int i = tasks.length - 1; i >= 0; i--) {
						if (tasks[i] == null) {
							release(i);
						}
					}
				}
				return free[--top];
			}

			/**
			 * Once all 1024 entries are used, only the lowest indices are kept. A discarded index
			 * is not lost, because acquire rescans for null slots when the stack runs empty.
			 */
			public synchronized void release(int index) {
				if (top < free.length) { // more space left
					free[top++] = index;
				} else { // stack full -> keep lowest indices
					// find the highest stored index
					int hi = -1;
					int hiIndex = Integer.MIN_VALUE;
					for (int i = 0; i < top; i++) {
						if (free[i] >= hiIndex) {
							hiIndex = free[i];
							hi = i;
						}
					}
					// Example: the stack is full with highest entry 900, and release(5) is called.
					// Then 5 replaces 900, and 900 is dropped.
					if (index < hiIndex) { // replace the highest stored index by the smaller one
						free[hi] = index;
					}
				}
			}

			/**
			 * Pushes the indices from start to start + length - 1 as free, the lowest one on top.
			 * 
			 * @param start the first index to add
			 * @param length the number of indices to add
			 */
			public synchronized void fill(int start, int length) {
				// Pushing from high to low puts start on top. For example, fill(16, 16) pushes 31
				// down to 16, and the next acquire returns 16.
				for (int i = length - 1; i >= 0; i--) {
					free[top++] = start + i;
				}
			}

		}
	}

	interface TaskSource {

		/**
		 * Returns the next task or null if there are no more tasks.
		 */
		Runnable next();
	}

	/**
	 * Task source is a wrapper around a current snapshot of the task registry ({@link Runnable}s).<br>
	 * The tasks are taken by the workers.
	 */
	final class TaskSnapshot implements TaskSource {

		/**
		 * Each decrementAndGet hands a distinct index to one caller. Across all workers, every
		 * slot of a snapshot is therefore taken at most once, from the highest index down.
		 */
		private final Runnable[] tasks;
		private AtomicInteger remaining;

		public TaskSnapshot(Runnable[] tasks) {
			super();
			this.tasks = tasks;
			remaining = new AtomicInteger(tasks.length);
		}

		@Override
		public Runnable next() {
			int index;
			Runnable task;
			do { // check next index while not at lower bound already
				index = remaining.decrementAndGet();
				// Once the counter is below zero, every later call also returns null.
				if (index < 0) { return null; } // no more tasks (lower bound already)
				task = tasks[index];
			} while (task == null); // check again while null task has been retrieved
			// valid task retrieved, return it
			return task;
		}
	}

	final class Worker implements Runnable {

		private volatile boolean stopped = false;

		public Worker() {
			super();
		}

		public void stop() {
			stopped = true;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// run execution cycle as long as the worker is not stopped and the scheduler is not shut down
			while (!stopped && !terminated) {
				// wait until the dispatcher publishes a new task source
				synchronized (monitor) {
					try {
						// The wait has no condition. A worker that is busy when notifyAll fires
						// misses that wake-up and waits for the next one.
						monitor.wait();
					} catch (Exception e) {
						// ignore interruptions
					}
				}
				// grab next task from current task source
				Runnable r = null;
				// currentSource is read again on every iteration. If the dispatcher publishes a
				// new snapshot meanwhile, the worker continues with that one.
				while ((r = currentSource.next()) != null) {
					// got a task, execute it
					synchronized (r) {
						r.run();
					}
				}
			}
		}
	}

	/**
	 * Periodically publishes a snapshot of the registry and wakes up the workers.
	 */
	final class Dispatcher implements Runnable {

		private Dispatcher() {
			super();
		}

		@Override
		public void run() {
			while (!terminated) {
				currentSource = new TaskSnapshot(registry.snapshot());
				long time = System.currentTimeMillis();
				synchronized (monitor) {
					try {
						monitor.notifyAll();
					} catch (Exception e) {
						// ignore
					}
				}
				// Only the notify step is timed. With period 50 and 3 ms elapsed, the sleep is 47
				// ms; with 45 ms elapsed, max(5, 10) gives 10 ms.
				time = System.currentTimeMillis() - time;
				try {
					Thread.sleep(Math.max(period - time, minSleep));
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	final class SocketThreadFactory implements ThreadFactory {

		private int threadCount = 1;

		public SocketThreadFactory() {
			super();
		}

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			// Daemon threads do not keep the JVM alive.
			thread.setDaemon(true);
			// The counter is not atomic. startWorker only calls this while holding the scheduler
			// lock.
			thread.setName("socket-io-" + threadCount++);
			return thread;
		}
	}
}
