/*
 * Called on run()'s thread, after the rename onto the output path.
 */
package utils;

import java.io.File;

/**
 * Told of the file that an AudioEngine run wrote, once it has succeeded.
 */
public interface AudioEngineListener {
    void onSuccess(File output);
}
