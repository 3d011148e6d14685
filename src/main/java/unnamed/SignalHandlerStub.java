/*
 * Signal handler whose handle method takes no action for any signal.
 */
package unnamed;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public final class SignalHandlerStub implements SignalHandler {

    @Override
    public void handle(Signal signal) {}
}
