/*
 * Declares the write, seek, flush-to-storage and close operations that FileSink implements for
 * file output.
 */
package app.io.file;

import java.io.IOException;

public interface SeekableSink {
    void write(byte[] buffer, int offset, int count) throws IOException;

    void close() throws IOException;

    void flushAndSync() throws IOException;

    void seek(long position) throws IOException, IllegalAccessException;
}
