package ru.talvinor.tests.net.protocol.ccis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.talvinor.tests.io.CapacityUnit;
import ru.talvinor.tests.io.ControllableCapacityInputStream;

/**
 * Opens ccis URLs as a caller does: the handler is found through java.protocol.handler.pkgs, which
 * the build sets for the tests.
 */
public class CCISURLConnectionTest {

    /**
     * Expected content of the rel.txt resource: four letters and a newline, five bytes in all.
     */
    private static final byte[] REL = "ccis\n".getBytes(StandardCharsets.US_ASCII);

    @TempDir
    Path dir;

    @Test
    public void helperBuildsURLsThatOpenRelativeToTheWorkingFolder() throws IOException {
        // The unit is written as its symbol, the same letter that getBySymbol accepts.
        assertEquals("ccis://classpath/rel.txt?5b",
                CCISHelper.createClassPathCCISURL("rel.txt", 5, CapacityUnit.BytesPerSecond));
        String url = CCISHelper.createFileSystemCCISURL("pom.xml", 2, CapacityUnit.MegaBytesPerSecond);
        assertEquals("ccis://filesystem/pom.xml?2m", url);
        // The relative path pom.xml is read from the working folder, which is also where Path.of
        // resolves it.
        try(InputStream in = new URL(url).openStream()){
            assertArrayEquals(Files.readAllBytes(Path.of("pom.xml")), in.readAllBytes());
        }
    }

    @Test
    public void opensAnAbsoluteFileThrottled() throws IOException {
        byte[] data = new byte[600];
        Path file = Files.write(this.dir.resolve("a.bin"), data);
        try(InputStream in = new URL("ccis://filesystem/" + file + "?1k").openStream()){
            // 1 KiB a second allows 256 bytes before the first checkpoint.
            assertTrue(in.available() <= 256, "available: " + in.available());
            long start = System.currentTimeMillis();
            assertArrayEquals(data, in.readAllBytes());
            // 600 bytes need three allowances of 256, which is 768 bytes, while two give only 512.
            assertTrue(System.currentTimeMillis() - start >= 400);
        }
    }

    @Test
    public void opensAClassPathResourceThrottledRelativeToThePackageOrFromTheRoot() throws IOException {
        // Without a leading slash, rel.txt is found relative to the package; with one, as in the
        // second URL, the path starts at the class path root.
        try(InputStream in = new URL("ccis://classpath/rel.txt?5b").openStream()){
            long start = System.currentTimeMillis();
            assertArrayEquals(REL, in.readAllBytes());
            // 5 bytes a second lets one byte through before each of the first checkpoints.
            assertTrue(System.currentTimeMillis() - start >= 700);
        }
        try(InputStream in = new URL("ccis://classpath//ru/talvinor/tests/net/protocol/ccis/rel.txt").openStream()){
            assertArrayEquals(REL, in.readAllBytes());
        }
        // No rel.txt lies at the class path root, so opening it throws FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> new URL("ccis://classpath//rel.txt").openStream());
    }

    @Test
    public void errorsAreThrownFromConnectAndGetInputStream() throws IOException {
        // Opening the connection does not check the mode; the error comes only from connect.
        URLConnection mode = new URL("ccis://network/a.txt?1k").openConnection();
        assertEquals("Mode network is not supported by ccis protocol!",
                assertThrows(MalformedURLException.class, mode::connect).getMessage());
        // A failed connect is not remembered as done: getInputStream throws the same kind of
        // exception again.
        assertThrows(MalformedURLException.class, mode::getInputStream);

        String missing = this.dir.resolve("missing.txt").toString();
        URLConnection file = new URL("ccis://filesystem/" + missing + "?1k").openConnection();
        assertEquals("Resource " + missing + " is not found in filesystem!",
                assertThrows(FileNotFoundException.class, file::connect).getMessage());
        assertThrows(FileNotFoundException.class, file::getInputStream);
    }

    @Test
    public void missingOrMalformedQueryReadsUnthrottled() throws IOException {
        // Cases are no query, an empty query, an unknown unit letter, two letters after the
        // number, and a number beyond the int range.
        for(String query : new String[]{"", "?", "?10x", "?10kb", "?99999999999k"}){
            // The cast shows that the stream is the throttling wrapper even when no limit applies.
            try(ControllableCapacityInputStream in = (ControllableCapacityInputStream)
                    new URL("ccis://classpath/rel.txt" + query).openStream()){
                assertArrayEquals(REL, in.readAllBytes());
                // Only throttled reads are counted.
                assertEquals(0, in.getBytesRead(), query);
            }
        }
    }
}
