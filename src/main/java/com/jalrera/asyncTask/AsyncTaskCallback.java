/*
 * Single-method callback that hands a result of type T back to its caller.
 */
package com.jalrera.asyncTask;

public interface AsyncTaskCallback<T> {
    public void execute(T data);

}
