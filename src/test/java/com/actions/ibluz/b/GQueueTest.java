/*
 * Unit tests that pin down the chunk and byte queues of g through their public calls only. One
 * test fills a chunk queue to its limit and checks piecewise reads, the ready callback and
 * removal. Two tests check byte-queue reads: one with an offset that crosses chunks, and one with
 * a blocking read run on a second thread. The last checks that writing past a chunk's declared
 * size throws.
 */
package com.actions.ibluz.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

/** The queue rules of g that the speaker link rests on (job 26). */
public class GQueueTest {

    /**
     * Returns length bytes counting up from 'from', each cast to byte. For example, bytes(80, 80)
     * holds 80 to 159, so an expected slice can be written by its offset.
     */
    private static byte[] bytes(int from, int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) (from + i);
        }
        return b;
    }

    @Test
    public void chunkQueueReadsEachChunkIn80BytePiecesAndHoldsAtMostTen() {
        // A single-element array lets the anonymous callback increment a count that the test
        // reads.
        final int[] ready = {0};
        g.ChunkQueue queue = new g.ChunkQueue(new g.Callback() {
            @Override
            void onChunkReady() {
                ready[0]++;
            }
        });
        byte[] first = bytes(0, 200);
        assertTrue(queue.add(first));
        for (int i = 1; i < 10; i++) {
            assertTrue(queue.add(bytes(i, 3)));
        }
        assertFalse("an eleventh chunk is refused", queue.add(bytes(99, 1)));
        assertEquals("only the chunk added to the empty queue became current", 1, ready[0]);

        // The 200-byte first chunk is expected back as 80 bytes, then 80, then the remaining 40.
        // After that it should be reported exhausted, and further reads should return empty.
        assertArrayEquals(bytes(0, 80), queue.read());
        assertArrayEquals(bytes(80, 80), queue.read());
        assertFalse(queue.isCurrentExhausted());
        assertArrayEquals(bytes(160, 40), queue.read());
        assertTrue(queue.isCurrentExhausted());
        assertEquals(0, queue.read().length);

        // Removing the current chunk is expected to promote the next one, which brings the ready
        // count to 2.
        queue.removeCurrent();
        assertEquals(2, ready[0]);
        assertArrayEquals(bytes(1, 3), queue.read());
        assertTrue("room again after a chunk is removed", queue.add(bytes(50, 2)));
        assertFalse(queue.add(bytes(51, 2)));
    }

    @Test
    public void byteQueueReadsAcrossChunksAndSkipsOffsetBytes() throws Exception {
        g.ByteQueue queue = new g.ByteQueue();
        queue.startChunk(5);
        queue.write(bytes(0, 2));
        queue.write(bytes(2, 3));
        queue.startChunk(6);
        queue.write(bytes(5, 6));

        byte[] dest = new byte[8];
        // Eight bytes are requested: the first chunk supplies 5 (values 0 to 4) and the second
        // supplies 3 (values 5 to 7).
        assertEquals(8, queue.read(dest, 0, 8));
        assertArrayEquals("5 bytes of the first chunk, 3 of the second", bytes(0, 8), dest);

        queue.startChunk(4);
        queue.write(bytes(11, 4));
        byte[] skipped = new byte[2];
        // 3 bytes are left in the current chunk: skipping 4 crosses into the next one
        queue.read(skipped, 4, 2);
        assertArrayEquals(bytes(12, 2), skipped);
    }

    @Test
    public void byteQueueReadWaitsUntilAChunkIsComplete() throws Exception {
        final g.ByteQueue queue = new g.ByteQueue();
        final byte[] dest = new byte[4];
        ExecutorService reader = Executors.newSingleThreadExecutor();
        try {
            // The read starts before any chunk exists, so it is expected to block on the other
            // thread.
            Future<Integer> read = reader.submit(() -> queue.read(dest, 0, 4));
            queue.startChunk(4);
            queue.write(bytes(0, 3));
            try {
                // Only three of the four declared bytes have been written, so the read must still
                // be blocked when the 300 ms timeout expires.
                read.get(300, TimeUnit.MILLISECONDS);
                throw new AssertionError("a partly written chunk must not be readable");
            } catch (TimeoutException expected) {
                // still waiting
            }
            queue.write(bytes(3, 1));
            assertEquals(4, (int) read.get(5, TimeUnit.SECONDS));
            assertArrayEquals(bytes(0, 4), dest);
        } finally {
            // shutdownNow interrupts the reader if an assertion failed while it was still blocked.
            reader.shutdownNow();
        }
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void byteQueueWriteBeyondTheChunkFails() {
        g.ByteQueue queue = new g.ByteQueue();
        queue.startChunk(2);
        queue.write(bytes(0, 3));
    }
}
