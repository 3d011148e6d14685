/*
 * Holds two IOFunction values and implements the raw IOFunction interface around them. apply
 * passes both stored functions and the argument to FunctionCombinators.applyPair, so its result
 * depends on the pair as well as the input. Each andThen and compose overload passes this pair and
 * the other function to the matching combinator, so composing yields a function built around the
 * whole pair.
 */
package unnamed;

import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

/**
 * IO Function that holds two functions and passes both to the shared combinators when applied.
 */
public final class IOFunctionPair implements IOFunction {
    /**
     * Both fields are public and final, set once by the constructor and read on every apply call.
     */
    public final IOFunction first;
    public final IOFunction second;

    /**
     * Stores both functions without checks, so null values are kept exactly as given.
     */
    public IOFunctionPair(IOFunction first, IOFunction second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public IOConsumer andThen(Consumer consumer) {
        return FunctionCombinators.andThenConsumer(this, consumer);
    }

    @Override
    public final Object apply(Object t) throws IOException {
        // Declares IOException, letting an I/O failure raised inside applyPair reach the caller.
        return FunctionCombinators.applyPair(first, second, t);
    }

    @Override
    public IOFunction compose(Function function) {
        return FunctionCombinators.composeFunction(this, function);
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        return FunctionCombinators.andThenIOConsumer(this, consumer);
    }

    @Override
    public IOFunction compose(IOFunction function) {
        return FunctionCombinators.composeIOFunction(this, function);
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
        return FunctionCombinators.andThenIOFunction(this, function);
    }

    @Override
    public IOSupplier compose(IOSupplier supplier) {
        return FunctionCombinators.composeIOSupplier(this, supplier);
    }
}
