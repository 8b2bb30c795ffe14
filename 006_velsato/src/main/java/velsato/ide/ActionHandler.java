/*
 * Declares one action callback whose perform step may throw I/O, class-file, link or class-lookup
 * exceptions.
 */
package velsato.ide;

import java.io.IOException;

public interface ActionHandler {
    void perform() throws IOException, NotAClassFileException, LinkException, ClassNotFoundException;
}
