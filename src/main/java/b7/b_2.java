package b7;

import java.io.File;

/**
 * Told of the file that an a_2 run wrote, once it has succeeded.
 */
public interface b_2 {
    void a(File output);
}
