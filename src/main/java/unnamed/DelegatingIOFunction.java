/*
 * Implements the raw IOFunction interface with no fields of its own. apply forwards only its
 * argument to FunctionCombinators. Each andThen and compose overload hands this instance and the
 * other function to the matching FunctionCombinators method, so all composition work lives in that
 * shared class.
 */
package unnamed;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

/**
 * IO Function that hands its argument to the shared combinators.
 */
public final class DelegatingIOFunction implements IOFunction {
    @Override
    public IOConsumer andThen(Consumer consumer) {
        return FunctionCombinators.andThenConsumer(this, consumer);
    }

    @Override
    public final Object apply(Object t) {
        // The instance itself is not passed, so the result depends only on t and the combinator,
        // and any two instances behave alike.
        return FunctionCombinators.apply(t);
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

    /**
     * The return type is IOSupplier because the supplier feeds this function's input, which leaves
     * no argument for the caller to supply.
     */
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
