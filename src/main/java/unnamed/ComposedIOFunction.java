/*
 * An IOFunction holding two IOFunctions; apply and every andThen or compose overload forward to
 * static FunctionCombinators helpers, passing this instance or both fields, so no composition
 * logic lives in this class. The overloads keep Function, Consumer and Supplier apart from their
 * IO counterparts, and Java picks among them by the argument's compile-time type.
 */
package unnamed;

import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

public final class ComposedIOFunction implements IOFunction {
    /**
     * Set once in the constructor; both fields are public and final, so callers can read the pair
     * but never swap it.
     */
    public final IOFunction first;
    public final IOFunction second;

    public ComposedIOFunction(IOFunction first, IOFunction second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public IOConsumer andThen(Consumer consumer) {
        return FunctionCombinators.andThenConsumer(this,
                consumer);
    }

    /**
     * Declares IOException, so a failure raised in the helper reaches the caller rather than being
     * wrapped here.
     */
    @Override
    public final Object apply(Object value) throws IOException {
        return FunctionCombinators.applyAndApply(first,
                second,
                value);
    }

    @Override
    public IOFunction compose(Function function) {
        return FunctionCombinators.composeFunction(this,
                function);
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        return FunctionCombinators.andThenIOConsumer(this,
                consumer);
    }

    @Override
    public IOFunction compose(IOFunction function) {
        return FunctionCombinators.composeIOFunction(this,
                function);
    }

    @Override
    public IOFunction andThen(Function function) {
        return FunctionCombinators.andThenFunction(this, function);
    }

    @Override
    public IOSupplier compose(Supplier supplier) {
        return FunctionCombinators.composeSupplier(this, supplier);
    }

    @Override
    public IOFunction andThen(IOFunction function) {
        return FunctionCombinators.andThenIOFunction(this,
                function);
    }

    @Override
    public IOSupplier compose(IOSupplier supplier) {
        return FunctionCombinators.composeIOSupplier(this,
                supplier);
    }
}
