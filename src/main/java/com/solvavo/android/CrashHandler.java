/*
 * Catches uncaught exceptions and posts each one to the UI thread as a CrashReportTask carrying
 * this handler and the throwable.
 */
package com.solvavo.android;

final class CrashHandler implements Thread.UncaughtExceptionHandler {
    final StartupInitializer owner;

    CrashHandler(StartupInitializer owner) {
        this.owner = owner;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        KonyMain.postToUiThread(new CrashReportTask(this, throwable));
    }
}
