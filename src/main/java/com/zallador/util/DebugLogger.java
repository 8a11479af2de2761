/*
 * Each log call builds the line, opens the file in append mode, writes the line with the platform
 * line separator and closes the file again, so nothing stays open between calls; log is
 * synchronized, so lines written through one logger never interleave.
 */
package com.zallador.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends lines to a file, each optionally prefixed with a timestamp and the thread name, and
 * echoes them to a stream when one is set.
 */
public class DebugLogger {
    private final File file;
    private boolean useThread = true;
    private boolean useTimestamp = true;
    private PrintStream echo;

    public DebugLogger(File file) throws IOException {
        this.file = file;
        // Opening and closing the file once creates it when absent, and fails in the constructor
        // when it cannot be written.
        new FileWriter(file, true).close();
    }

    public void setUseThread(boolean useThread) {
        this.useThread = useThread;
    }

    public void setUseTimestamp(boolean useTimestamp) {
        this.useTimestamp = useTimestamp;
    }

    public void setEcho(PrintStream echo) {
        this.echo = echo;
    }

    public synchronized void log(String msg) {
        StringBuilder line = new StringBuilder();
        if (useTimestamp) {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())).append(' ');
        }
        if (useThread) {
            line.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        line.append(msg);
        try (Writer w = new FileWriter(file, true)) {
            w.write(line + System.lineSeparator());
        } catch (IOException e) {
            // When the file write fails, the line goes to standard error instead and is still
            // echoed below.
            System.err.println(line);
        }
        if (echo != null) {
            echo.println(line);
        }
    }
}
