package compression;

import java.io.Serializable;

/**
 * Receives a result code and the data that came with it.
 */
public interface CompressedFileHandler {
    void onResult(int code, Serializable data);
}
