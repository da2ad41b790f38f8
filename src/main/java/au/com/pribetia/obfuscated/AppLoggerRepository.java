package au.com.pribetia.obfuscated;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Logger;

/**
 * The app's log4j logger hierarchy: every logger is made by {@link ServerTimeLoggerFactory#INSTANCE}, so all of them are
 * stamped through its shared TimeOffset.
 */
public final class AppLoggerRepository extends Hierarchy {
    public AppLoggerRepository(final Logger root) {
        super(root);
    }

    @Override
    public Logger getLogger(final String name) {
        // Passing the factory here makes every logger fetched by name a timestamped one, not just
        // the root.
        return getLogger(name, ServerTimeLoggerFactory.INSTANCE);
    }
}
