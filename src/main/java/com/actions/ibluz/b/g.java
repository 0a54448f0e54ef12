package com.actions.ibluz.b;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class g {
	/**
	 * Notified each time ChunkQueue makes a chunk current. It is called from add and
	 * removeCurrent, so it runs while the queue's lock is held.
	 */
	public static abstract class Callback {
		abstract void onChunkReady();
	}
	/**
	 * Queue of byte chunks, at most 10, read out in pieces of up to 80 bytes
	 *
	 */
	public static class ChunkQueue {
		final Lock lock = new ReentrantLock();
		ArrayList<byte[]> chunks = new ArrayList<>();
		private byte[] current = null;
		private int currentLength = 0;
		private int currentOffset = 0;
		private Callback callback;

		public ChunkQueue(Callback callback) {
			chunks.clear();
			this.callback = callback;
		}

		/**
		 * Returns false and drops newChunk when 10 chunks are already queued. Only a chunk added
		 * to an empty queue becomes current here; later ones wait for removeCurrent.
		 */
		public boolean add(byte[] newChunk) {
			lock.lock();
			try {
				int size = chunks.size();
				if (size < 10) {
					chunks.add(newChunk);
					if (size == 0) { // if this is the first one make it the current one
						loadCurrent();
					}
					return true;
				} else return false;

			} finally {
				lock.unlock();
			}
		}

		/**
		 * Callers hold the lock. Restarts reading at the beginning of the head chunk.
		 */
		private void loadCurrent() {
			current = chunks.get(0);
			currentLength = current.length;
			currentOffset = 0;
			if (callback != null) {
				callback.onChunkReady();
			}
		}

		/**
		 * A chunk must be queued, because chunks.remove(0) throws IndexOutOfBoundsException on an
		 * empty list.
		 */
		public void removeCurrent() {
			lock.lock();
			chunks.remove(0);
			// If this empties the queue, current keeps the old array with currentLength 0, so
			// isCurrentExhausted stays true until add loads a new chunk.
			if (chunks.size()>0) {
				loadCurrent();
			}
			lock.unlock();
		}

		/**
		 * Needs a chunk to have been added, because current is null before that. Example: a
		 * 200-byte chunk is returned as pieces of 80, 80 and 40 bytes, and any further call
		 * returns an empty array.
		 */
		public byte[] read() {
			int bytes2Copy = 80;
			if (currentLength <= bytes2Copy) { // copy all the rest
				bytes2Copy = currentLength;
			}
			byte[] buff = new byte[bytes2Copy];
			System.arraycopy(current, currentOffset, buff, 0, bytes2Copy);

			currentLength -= bytes2Copy;
			currentOffset += bytes2Copy;
			return buff;
		}

		public boolean isCurrentExhausted() {
			return currentLength == 0;
		}
	} //ChunkQueue

	/**
	 * Queue of bytes, filled chunk by chunk and read with blocking
	 *
	 */
	public static class ByteQueue {
		final Lock lock = new ReentrantLock();
		final Condition notEmpty = lock.newCondition();
		ArrayList<byte[]> chunks = new ArrayList<>();
		byte[] current = null;
		int currentLength = 0;
		int currentOffset = 0;

		/**
		 * The chunk being filled by write. It joins the queue only once it is completely full.
		 */
		byte[] pending;
		int pendingFill;

		public ByteQueue() {
			chunks.clear();
		}

		/** Advance to next chunk in queue, if available. If the chunk being removed is the
		 * only chunk, ByteQueue will be empty after this method.
		 * @return true if new current chunk exists, false if ByteQueue is empty
		 */
		private boolean advance() {
			// remove(Object) compares arrays by identity, so this drops the exact current array.
			// On the first call current is null, so nothing is removed.
			chunks.remove(current);
			boolean result = false;
			if (chunks.size()>0) { // dispose of current and advance, if at all possible
				result = true;
				current = chunks.get(0);
				currentLength = current.length;
				currentOffset = 0;
			}
			return result;
		}

		/**
		 * read specified number of bytes, waiting for new chunks if needed
		 * @param destination buffer to copy into
		 * @param sourceOffset number of source bytes to skip
		 * @param bytes2Copy number of bytes to copy
		 * @return bytes2Copy
		 */
		public int read(byte[] destination, int sourceOffset, int bytes2Copy) throws Exception {
			// This method will block until the requested amount is available. A call may span MULTIPLE chunks

			lock.lock();
			try {
				// sourceOffset skips source bytes. The destination is always filled from index 0.
				int copyFrom = sourceOffset;
				int copyTo = 0; int copyThisTime;
				int remaining = bytes2Copy;

				// Example: 5 bytes are left in current, 8 are requested and the offset is 0. The
				// loop copies 5, advances, then the final copy takes the remaining 3 from the next
				// chunk.
				while( currentLength < (remaining + copyFrom)) {
					copyThisTime = currentLength - copyFrom;

					if (copyThisTime > 0) { // partial copy
						System.arraycopy(current, currentOffset + copyFrom, destination, copyTo, copyThisTime);
						copyFrom = 0;
						copyTo += copyThisTime;
						remaining -= copyThisTime;
					} else if (currentLength > 0) { // there is data in queue, but not at proper offset
						// Example: the offset is 7 and 5 bytes are left. The whole chunk is
						// skipped and 2 skip bytes carry into the next chunk.
						copyFrom -= currentLength;
					} else {
						// current buffer empty. do nothing, it will be advanced if possible
					}

					// await releases the lock so flushChunk can add a chunk and signal. The loop
					// tests again after each wakeup.
					while (!advance()) {	// will return false if queue empty
						notEmpty.await();	// wait for next bytes to arrive
					}
				} // while source BB doesn't have enough data
				// at this point the current buffer has enough data
				// copy to offset, update position of source
				System.arraycopy(current, currentOffset + copyFrom, destination, copyTo, remaining);
				currentOffset += remaining;
				currentLength -= remaining;

				return bytes2Copy;

			} finally {
				lock.unlock();
			}
		}

		/**
		 * Replaces pending, so bytes written since the last flush are discarded.
		 */
		public void startChunk(int bufferSize) {
			pending = new byte[bufferSize];
			pendingFill = 0;
		}

		/**
		 * newBytes must fit in the space left in pending, or arraycopy throws
		 * IndexOutOfBoundsException. A partly filled chunk is never visible to read.
		 */
		public void write(byte[] newBytes) {
			// assert this method will only be called when there is enough room
			int chunkSize = newBytes.length;
			System.arraycopy(newBytes, 0, pending, pendingFill, chunkSize);
			pendingFill+=chunkSize;
			if (pendingFill >= pending.length) {
				flushChunk();
			}
		}

		/** Add the completed pending chunk to the queue
		 */
		private void flushChunk() {
			lock.lock();
			chunks.add(pending);
			// Wake threads waiting for bytes
			notEmpty.signal();
			lock.unlock();
		}

	} //ByteQueue

}
