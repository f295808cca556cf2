/*
 * Stores items in fixed-size arrays called blocks, adding a block when every slot is counted as
 * full and otherwise reusing freed slots. add puts an item in the first null slot and returns a
 * SlotRef whose release clears that slot. remove clears a slot by identity instead. count tracks
 * live items and is changed only under the list's lock. The iterator walks the blocks in order and
 * skips null slots.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SlotList<T> implements Iterable<T> {

	private final int blockSize;
	private List<Object[]> blocks = null;
	private volatile int count = 0;

	public SlotList() {
		this(16);
	}

	public SlotList(int blockSize) {
		super();
		this.blockSize = blockSize;
		blocks = new ArrayList<Object[]>(32);
	}

	/* (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<T> iterator() {
		return new SlotIterator();
	}

	public final int size() {
		return count;
	}

	public synchronized SlotRef add(T obj) {
		// Capacity is blockSize times the block count; with 16 per block and 2 blocks it is 32, so
		// the 33rd live item opens a third block at slot 0.
		if (count >= blockSize * blocks.size()) { // not enough space
			Object[] block = new Object[blockSize];
			blocks.add(block);
			return new SlotRef(obj, block, 0);
		} else { // there is some space
			// find first free slot
			for (Object[] block : blocks) {
				for (int i = 0, len = block.length; i < len; i++) {
					if (block[i] == null) {
						return new SlotRef(obj, block, i);
					}
				}
			}
		}
		return null;
	}

	public synchronized void remove(T sub) {
		for (Object[] block : blocks) {
			for (int i = 0, len = block.length; i < len; i++) {
				// Matches by identity (==), not equals, and clears only the first match.
				if (block[i] == sub) {
					block[i] = null;
					count--;
					return;
				}
			}
		}
	}

	public synchronized void clear() {
		blocks.clear();
	}

	final class SlotIterator implements Iterator<T> {

		private int blockIndex = 0;
		private int offset = 0;
		private Object nextItem = null;

		public SlotIterator() {
			super();

			this.blockIndex = 0;
			this.offset = 0;
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#hasNext()
		 */
		@Override
		public boolean hasNext() {
			if (blockIndex >= blocks.size()) { return false; }

			nextItem = null;
			// Reads one slot per step and moves to the next block after its last slot; stops at
			// the first non-null item, which is kept for next.
			while (nextItem == null && blockIndex < blocks.size()) {
				Object[] next = blocks.get(blockIndex);
				if (next == null) {
					nextItem = null;
				} else {
					nextItem = next[offset++];
					if (offset >= blockSize) { // next block
						blockIndex++;
						offset = 0;
					}
				}
			}

			return nextItem != null;
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#next()
		 */
		@SuppressWarnings ("unchecked")
		@Override
		public T next() {
			// Returns the item found by the latest hasNext and does not advance, so hasNext must
			// be called before each next.
			return (T)nextItem;
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#remove()
		 */
		@Override
		public void remove() throws UnsupportedOperationException {
			throw new UnsupportedOperationException();
		}
	}

	public final class SlotRef {

		private final Object[] block;
		private final int index;

		public SlotRef(T ref, Object[] block, int index) {
			super();
			this.block = block;
			this.index = index;
			// write object reference into slot
			synchronized (SlotList.this) {
				// The slot and count change together under the list's lock, whether the SlotRef
				// comes from add or is built directly.
				block[index] = ref;
				count++;
			}
		}

		public void release() {
			synchronized (SlotList.this) {
				// A second release of the same slot does nothing, so count drops only once.
				if (block[index] == null) { return; } // ignore already released slot
				block[index] = null;
				count--;
			}
		}
	}
}
