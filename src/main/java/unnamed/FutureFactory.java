/*
 * Returns a new, incomplete CompletableFuture that the caller must complete.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public abstract class FutureFactory {

    public static CompletableFuture create() {
        return new CompletableFuture();
    }
}
