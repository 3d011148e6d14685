/*
 * Adapts an UnsynchronizedByteArrayOutputStream into an IOFunction. Its apply method casts its
 * argument to ThresholdingOutputStream, passes the captured buffer and that stream to an IOUtils
 * helper, and returns the helper's result. Every andThen and compose overload passes this instance
 * and the given function, supplier or consumer to FunctionCombinators. Apart from apply, the class
 * has no logic of its own.
 */
package unnamed;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.output.ThresholdingOutputStream;
import org.apache.commons.io.output.UnsynchronizedByteArrayOutputStream;

public final class ByteArrayStreamFunction implements IOFunction {
    /**
     * Set once in the constructor and passed as the first argument on every apply call. Because
     * the field is final, each instance always uses the same buffer.
     */
    public final UnsynchronizedByteArrayOutputStream stream;

    public ByteArrayStreamFunction(UnsynchronizedByteArrayOutputStream stream) {
        this.stream = stream;
    }

    @Override
    public IOConsumer andThen(Consumer after) {
        return FunctionCombinators.andThen(this, after);
    }

    @Override
    public final Object apply(Object outputStream) {
        // The cast throws ClassCastException before the helper runs if the argument is not a
        // ThresholdingOutputStream.
        return IOUtils.ⵖ㖗ବᔹᆕԣ䃶㖰㐱トቲ㾓ⵧᗣⴤАۀ〨㧾㣨㕢ဠਘ㡐ḗヾຬ㝵Ⱏ㾵የ㞥ஈցቬໟᓲ䅄Ϳ㕩ῄ䃤オ㥺㪈ἓ㸽(stream, (ThresholdingOutputStream) outputStream);
    }

    @Override
    public IOFunction compose(Function before) {
        return FunctionCombinators.compose(this, before);
    }

    @Override
    public IOSupplier compose(Supplier before) {
        return FunctionCombinators.compose(this, before);
    }

    @Override
    public IOConsumer andThen(IOConsumer after) {
        return FunctionCombinators.andThen(this, after);
    }

    @Override
    public IOSupplier compose(IOSupplier before) {
        return FunctionCombinators.compose(this, before);
    }

    @Override
    public IOFunction compose(IOFunction before) {
        return FunctionCombinators.compose(this, before);
    }

    @Override
    public IOFunction andThen(Function after) {
        return FunctionCombinators.andThen(this, after);
    }

    @Override
    public IOFunction andThen(IOFunction after) {
        return FunctionCombinators.andThen(this, after);
    }
}
