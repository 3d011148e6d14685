/*
 * A Callable with two UI hooks: one run before the work starts and one that receives its result.
 */
package meldetec.acuity.mobile.util;

import java.util.concurrent.Callable;

public interface AsyncCallable<R> extends Callable<R> {
    void setUiForLoading();
    void setUiForLoading(R result);
}
