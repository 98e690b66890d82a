/*
 * Writes bytes to a file through a buffer that sits on the RandomAccessFile's own descriptor, so
 * buffered writes and seeks share one file position. Callers write, may seek or call flushAndSync,
 * and finally close, which closes the buffer before the file.
 */
package app.io.file;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSink implements SeekableSink {
    public final RandomAccessFile file;
    public final BufferedOutputStream out;

    public FileSink(File file) throws IOException {
        this.file = new RandomAccessFile(file, "rw");
        this.fd = this.file.getFD();
        // Because the stream shares the descriptor, bytes land wherever the RandomAccessFile
        // currently points.
        this.out = new BufferedOutputStream(new FileOutputStream(this.file.getFD()));
    }
    public final FileDescriptor fd;

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        out.write(buffer, offset, count);
    }

    @Override
    public void close() throws IOException {
        out.close();
        file.close();
    }

    @Override
    public void flushAndSync() throws IOException {
        out.flush();
        // The flush hands buffered bytes to the system first; sync then forces them out to the
        // storage device.
        fd.sync();
    }

    @Override
    public void seek(long position) throws IOException {
        // Buffered bytes go out at the position they were written for before it moves.
        out.flush();
        file.seek(position);
    }

    public static SeekableSink open(File file) throws IOException {
        return new FileSink(file);
    }
}
