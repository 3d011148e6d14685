/*
 * Function from a commons-io ThresholdingOutputStream to whatever a static
 * ThresholdingOutputStream method returns for it; apply casts its argument and forwards it. Each
 * andThen and compose overload passes this object plus the given function, consumer or supplier to
 * a separately named FunctionCombinators helper. The helper is picked by parameter type, so Java
 * overload resolution on the argument's static type decides which combination gets built.
 */
package unnamed;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.output.ThresholdingOutputStream;

public final class ThresholdingStreamFunction implements IOFunction {
    @Override
    public IOConsumer andThen(Consumer consumer) {
        return FunctionCombinators.andThenConsumer(this, consumer);
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        return FunctionCombinators.andThenIoConsumer(this, consumer);
    }

    @Override
    public IOFunction andThen(Function function) {
        return FunctionCombinators.andThenFunction(this, function);
    }

    @Override
    public IOFunction andThen(IOFunction function) {
        return FunctionCombinators.andThenIoFunction(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        // An argument that is not a ThresholdingOutputStream fails with ClassCastException before
        // the call; this override declares no IOException.
        return ThresholdingOutputStream.ᤞᶌᇺコ㟲Ὡเ㑺ᰠЎ㻷ᅙ㞅䀺㾈ۦ㸚ᄨ㿯ეᄳ䇺㫠㵻㶋ᘋ䆹ђᑱӶ㘚Ι㠄ᜡ䀒ݘ㿦㴆((ThresholdingOutputStream) obj);
    }

    @Override
    public IOFunction compose(Function function) {
        return FunctionCombinators.composeFunction(this, function);
    }

    @Override
    public IOSupplier compose(Supplier supplier) {
        return FunctionCombinators.composeSupplier(this, supplier);
    }

    @Override
    public IOFunction compose(IOFunction function) {
        return FunctionCombinators.composeIoFunction(this, function);
    }

    @Override
    public IOSupplier compose(IOSupplier supplier) {
        return FunctionCombinators.composeIoSupplier(this, supplier);
    }
}
