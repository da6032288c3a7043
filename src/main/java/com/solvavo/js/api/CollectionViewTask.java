/*
 * Runnable that CollectionViewLibrary.execute posts to the main thread; run calls dispatch with
 * the stored index and arguments and leaves the returned array in library.result.
 */
package com.solvavo.js.api;

final class CollectionViewTask implements Runnable{

    private CollectionViewLibrary library;
    private int methodIndex;
    private Object[] arguments;

    CollectionViewTask(CollectionViewLibrary library, int methodIndex, Object[] arguments) {
        this.library = library;
        this.methodIndex = methodIndex;
        this.arguments = arguments;
    }

    @Override
    public final void run() {
        library.result = library.dispatch(methodIndex, arguments);
    }
}
