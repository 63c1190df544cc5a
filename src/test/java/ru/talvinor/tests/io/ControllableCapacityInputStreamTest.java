/*
 * Checks the throttled input stream: reads are held back to the given capacity, closing it closes
 * the wrapped stream, and out-of-range capacities leave reads unthrottled and uncounted.
 */
package ru.talvinor.tests.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

public class ControllableCapacityInputStreamTest {

    @Test
    public void readsNoFasterThanTheCapacityAndClosesSrc() throws IOException {
        // All-zero data is enough here, since only the byte count and the elapsed time are
        // checked.
        byte[] data = new byte[3000];
        boolean[] closed = {false};
        // The wrapped stream only records its close, so the final assertion shows that the
        // throttled stream forwards close to it.
        ControllableCapacityInputStream in = new ControllableCapacityInputStream(
                new FilterInputStream(new ByteArrayInputStream(data)){
                    @Override
                    public void close(){
                        closed[0] = true;
                    }
                }, 4, CapacityUnit.KiloBytesPerSecond);
        // 4 KiB a second allows 1024 bytes before the first checkpoint.
        int available = in.available();
        assertTrue(available > 0 && available <= 1024, "available: " + available);
        long start = System.currentTimeMillis();
        // Three allowances give 3 × 1024 = 3072 bytes, enough for 3000, while two give only 2048.
        assertArrayEquals(data, in.readAllBytes());
        // 3000 bytes need the allowance of three checkpoints, the first at 250 ms.
        assertTrue(System.currentTimeMillis() - start >= 400);
        in.close();
        assertTrue(closed[0]);
    }

    @Test
    public void negativeOrTooLargeCapacityReadsUnthrottled() throws IOException {
        byte[] data = {1, 2, 3};
        // -1 is negative, while 2048 and 4096 are above the 2047 maximum for megabytes a second,
        // and all three are expected to skip throttling.
        for(int capacity : new int[]{-1, CapacityUnit.MegaBytesPerSecond.getMaxValue() + 1, 4096}){
            ControllableCapacityInputStream in = new ControllableCapacityInputStream(
                    new ByteArrayInputStream(data), capacity, CapacityUnit.MegaBytesPerSecond);
            assertArrayEquals(data, in.readAllBytes());
            // Only throttled reads are counted.
            assertEquals(0, in.getBytesRead(), "capacity " + capacity);
        }
    }
}
