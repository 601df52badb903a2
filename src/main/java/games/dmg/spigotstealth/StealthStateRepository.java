/*
 * Loads and saves the whole persistent stealth state at once, and leaves I/O failures to callers.
 */
package games.dmg.spigotstealth;

import java.io.IOException;

public interface StealthStateRepository {
    PersistentStealthState load() throws IOException;

    void save(PersistentStealthState state) throws IOException;
}
