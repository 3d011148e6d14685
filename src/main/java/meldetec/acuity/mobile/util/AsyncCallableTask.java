/*
 * Base AsyncCallable whose hooks do nothing and whose call() returns null; subclasses override
 * what they need.
 */
package meldetec.acuity.mobile.util;

public abstract class AsyncCallableTask<R> implements AsyncCallable<R>{

    @Override
    public void setUiForLoading() {

    }

    @Override
    public void setUiForLoading(R result) {

    }

    @Override
    public R call() throws Exception {
        return null;
    }
}
