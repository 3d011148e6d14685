/*
 * Wraps an IOFunction and a plain Function as one IOFunction whose apply passes the input and both
 * stored parts to FunctionCombinators.applyComposed. Every andThen and compose overload passes
 * this instance and its argument to the matching FunctionCombinators method, so further chaining
 * builds on the already composed pair. The overloads differ only by argument type, which selects
 * the Consumer, IOConsumer, Function, IOFunction, Supplier or IOSupplier variant.
 */
package unnamed;

import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

public final class ComposedIOFunction2 implements IOFunction {
   public final IOFunction ioFunction;
   public final Function function;

   /**
    * Both parts are stored as given, with no null check at construction.
    */
   public ComposedIOFunction2(IOFunction ioFunction, Function function) {
      this.ioFunction = ioFunction;
      this.function = function;
   }

   @Override
   public IOConsumer andThen(Consumer consumer) {
      return FunctionCombinators.andThen(this, consumer);
   }

   @Override
   public final Object apply(Object input) throws IOException {
      return FunctionCombinators.applyComposed(this.ioFunction, this.function, input);
   }

   @Override
   public IOFunction compose(Function before) {
      return FunctionCombinators.compose(this, before);
   }

   @Override
   public IOConsumer andThen(IOConsumer consumer) {
      return FunctionCombinators.andThen(this, consumer);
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
   public IOSupplier compose(Supplier supplier) {
      return FunctionCombinators.compose(this, supplier);
   }

   @Override
   public IOFunction andThen(IOFunction after) {
      return FunctionCombinators.andThen(this, after);
   }

   @Override
   public IOSupplier compose(IOSupplier supplier) {
      return FunctionCombinators.compose(this, supplier);
   }
}
