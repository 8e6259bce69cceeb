/*
 * Keeps a session store, a file store and an integer limit for the Provider contract; the shorter
 * constructors fill in a limit of 1 and the shared default session store.
 */
package factory;

import app.index.FileStore2;
import session.Defaults;
import session.SessionStore;

public final class DefaultProvider implements Provider {

    private final SessionStore source;
    private final FileStore2 provider;
    private final int limit;

    public DefaultProvider(FileStore2 fileStore2) {
        this(fileStore2, 1);
    }

    public DefaultProvider(FileStore2 fileStore2, int i) {
        this(Defaults.SESSION_STORE, fileStore2, i);
    }


    public DefaultProvider(SessionStore sessionStore, FileStore2 fileStore2, int i) {
        source = sessionStore;
        provider = fileStore2;
        limit = i;
    }

}
