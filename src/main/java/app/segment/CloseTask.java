/*
 * Runnable that calls close on the given ScriptRuntime on whichever thread runs it.
 */
package app.segment;

final class CloseTask implements Runnable {
   private ScriptRuntime rt;

   CloseTask(ScriptRuntime runtime) {
      super();
      this.rt = runtime;
   }

   public final void run() {
      this.rt.close();
   }
}
