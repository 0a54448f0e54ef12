/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): the answer of an order call,
 * delivered on the main thread.
 */
package com.cmsc.cmmusic.common;

public interface CMMusicCallback<T> {
    void operationResult(T result);
}
