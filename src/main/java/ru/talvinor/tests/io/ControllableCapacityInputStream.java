package ru.talvinor.tests.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Throttles reads from src to maxCapacity bytes per second, checked at checkpoints every PERIOD ms
 * counted from the first read.
 */
public class ControllableCapacityInputStream extends InputStream {

    public final static int PERIOD = 250; //1/4 sec
    private static final int MS_IN_SEC = 1_000;

    private int maxCapacity;
    private InputStream src;
    private long startTime = -1;
    private long bytesRead = 0; //надо хранить в long потому что при большом времени передачи данных их количество переполняет int

    public ControllableCapacityInputStream(InputStream src, int maxCapacity, CapacityUnit unit){
        // A capacity too large for the unit becomes -1, which means no throttling; a negative
        // capacity also ends up negative and is unthrottled.
        this.maxCapacity = (maxCapacity <= unit.getMaxValue()) ? maxCapacity * unit.multiplier : -1;
        this.src = src;
    }

    @Override
    public int read() throws IOException {
        //если емкость не задана - возвращаем байт сразу
        if(maxCapacity < 0)
            return src.read();
        // The clock starts at the first call, not at construction.
        if(startTime < 0)
            startTime = System.currentTimeMillis();

        //следующий контрольный пункт
        long nextCp = getNextCP();
        //разрешенное к отправке кол-во байтов
        long limit = (nextCp - startTime) * maxCapacity / MS_IN_SEC;
        //если прочитано больше, то ждем
        if(bytesRead >= limit) {
            try {
                // Waits until the checkpoint, after which one more byte is allowed; the clock may
                // already have passed it.
                Thread.sleep(Math.max(0, nextCp - System.currentTimeMillis()));
            } catch (InterruptedException ex){
                // Keeps the interrupt for the caller and stops the read, as blocking I/O does.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
        }
        //возвращаем байт, если успели дождаться или уже можно было не ждать
        bytesRead++;
        return this.src.read();
    }

    @Override
    public int available() throws IOException {
        // Unthrottled, everything the source has may be read.
        if(maxCapacity < 0)
            return src.available();

        if(startTime < 0)
            startTime = System.currentTimeMillis();

        //следующий контрольный пункт и разрешенное кол-во прочитанных байтов
        long nextCp = getNextCP();
        long limit = (nextCp - startTime) * maxCapacity / MS_IN_SEC;
        // Bytes that may still be read before the next checkpoint, but no more than the source has.
        return (bytesRead < limit) ?  (int)Math.min(limit - bytesRead, src.available()) : 0;
    }

    private long getNextCP(){
        long now = System.currentTimeMillis();
        // Next multiple of PERIOD after startTime, always strictly later than now: at 0 ms or 250
        // ms past start it is 250 ms away.
        return now + (PERIOD - ((now - startTime) % PERIOD));
    }

    public long getBytesRead(){
        return this.bytesRead;
    }

    @Override
    public void close() throws IOException {
        this.src.close();
    }
}
