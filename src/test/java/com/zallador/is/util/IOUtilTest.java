/*
 * Drives IOUtil through files and streams whose behaviour depends on JVM system properties. A
 * helper writes raw bytes to a uniquely named temp file and reads them back as text, to check
 * decoding by byte order mark. The copy test changes the size threshold, the tspace limit and the
 * tspace location between calls. These show that a stream ends up in memory or in tspace, that its
 * reservation is counted, and that a copy is refused when space runs out or tspace cannot start.
 */
package com.zallador.is.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.wm.util.tspace.ReservationInputStream;

class IOUtilTest {
    static final String THRESHOLD = "watt.server.mime.largeDataThreshold";
    static final String MAX = "watt.server.tspace.max";

    @TempDir
    Path dir;

    /**
     * System properties are JVM-wide, so each one is cleared after every test; otherwise a
     * threshold or location set here would leak into later tests.
     */
    @AfterEach
    void clear() {
        System.clearProperty(THRESHOLD);
        System.clearProperty(MAX);
        System.clearProperty("watt.server.tspace.location");
    }

    /**
     * The nanoTime suffix gives each call its own file within one test's temp directory.
     */
    private String read(int... bytes) throws IOException {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        Path f = Files.write(dir.resolve("f" + System.nanoTime()), b);
        return IOUtil.readFileAsString(f.toFile());
    }

    @Test
    void readsTextByItsByteOrderMark() throws IOException {
        // Each file starts with a byte order mark that is left out of the result: UTF-16
        // little-endian, UTF-8 and UTF-32 big-endian, each followed by its characters in that
        // encoding. An empty file gives an empty string.
        assertEquals("AB", read(0xFF, 0xFE, 0x41, 0, 0x42, 0));
        assertEquals("hi", read(0xEF, 0xBB, 0xBF, 0x68, 0x69));
        assertEquals("A", read(0, 0, 0xFE, 0xFF, 0, 0, 0, 0x41));
        assertEquals("", read());
    }

    @Test
    void copiesSmallStreamsToMemoryAndLargeOnesToTspace() throws IOException {
        // With a threshold of 10, the 5-byte stream stays in memory, while the 20-byte one goes to
        // tspace with exactly 20 bytes reserved, and the stream can be reset to read again from
        // its first byte.
        System.setProperty(THRESHOLD, "10");
        System.setProperty("watt.server.tspace.location", dir.toString());
        assertInstanceOf(ByteArrayInputStream.class, IOUtil.copyStream(new ByteArrayInputStream(new byte[5])));

        byte[] twenty = "0123456789abcdefghij".getBytes();
        InputStream big = IOUtil.copyStream(new ByteArrayInputStream(twenty));
        ReservationInputStream r = assertInstanceOf(ReservationInputStream.class, big);
        assertEquals(20, r.getReservation().getUsed());
        assertArrayEquals(twenty, r.readAllBytes());
        r.reset();
        assertEquals('0', r.read());

        // 20000 bytes are under the 100000 threshold; the 7 in the last byte checks that the whole
        // length was copied, and the second assertion shows the source still yields every byte
        // after the copy.
        System.setProperty(THRESHOLD, "100000");
        byte[] data = new byte[20000];
        data[19999] = 7;
        InputStream in = new BufferedInputStream(new ByteArrayInputStream(data));
        assertArrayEquals(data, IOUtil.copyStream(in).readAllBytes());
        assertArrayEquals(data, in.readAllBytes());

        System.setProperty(THRESHOLD, "10");
        // A tspace limit of 15 is below the 20 bytes to copy, so the copy is refused.
        System.setProperty(MAX, "15");
        IOException e = assertThrows(IOException.class, () -> IOUtil.copyStream(new ByteArrayInputStream(twenty)));
        assertEquals("Not enough storage space in tspace.", e.getMessage());
        // a copy refused part-way gives its reservation back, so a later copy that fits is accepted
        System.setProperty(MAX, "100000");
        // This stream reports 8 bytes on every read and never ends, so the copy can only stop by
        // failing.
        InputStream endless = new InputStream() {
            public int read() { return 0; }
            public int read(byte[] b, int off, int len) { return 8; }
        };
        assertThrows(IOException.class, () -> IOUtil.copyStream(endless));
        assertInstanceOf(ReservationInputStream.class, IOUtil.copyStream(new ByteArrayInputStream(twenty)));

        System.clearProperty(MAX);
        // The location names a plain file rather than a directory, so tspace cannot be set up
        // there.
        System.setProperty("watt.server.tspace.location", Files.createFile(dir.resolve("plain")).toString());
        e = assertThrows(IOException.class, () -> IOUtil.copyStream(new ByteArrayInputStream(twenty)));
        assertEquals("Not able to initialize tspace.", e.getMessage());
    }
}
