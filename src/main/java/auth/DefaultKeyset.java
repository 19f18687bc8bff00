/*
 * Provides one shared DefaultKeyset, built at class load from a KeysetSource with mode 15 and no
 * source.
 */
package auth;

import auth.config.SignInOptions;

import keystore.KeyStoreLoader;

public final class DefaultKeyset extends SignInOptions {
    public static final DefaultKeyset INSTANCE;

    static {
        try {
            KeysetSource keysetSource = new KeysetSource(15, null);
            INSTANCE = new DefaultKeyset(keysetSource);
        } catch (Throwable throwable) {
            // The loader's checked exceptions are rethrown unchanged without a throws clause, so
            // class initialization fails with them.
            throw sneakyThrow(throwable);
        }
    }

    public DefaultKeyset(KeyStoreLoader loader) {
        super(loader);
    }

    /**
     * The cast to T is erased, so any Throwable escapes as it is; the return type lets callers
     * write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T {
        throw (T) exception;
    }
}
