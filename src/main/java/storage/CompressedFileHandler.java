/*
 * A callback with two entry points: a notice with no data, and numbered results carrying any
 * Serializable.
 */
package storage;

import java.io.Serializable;

/**
 * Told about a file that is stored compressed (and so cannot be opened as a file descriptor), and
 * handed numbered results to act on.
 */
public interface CompressedFileHandler {
    void onCompressedFile();

    void handle(int what, Serializable result);
}
