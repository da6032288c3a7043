/*
 * Delivers one payload to every callback registered on a ScriptRuntime, wrapped in a table under
 * the key data.
 */
package app.segment;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class EventDispatchTask implements Runnable {

    private Object payload;
    private ScriptRuntime runtime;

    EventDispatchTask(ScriptRuntime centralDispatcher, Object payload) {
        this.runtime = centralDispatcher;
        this.payload = payload;
    }

    public final void run() {
        LuaTable eventTable = new LuaTable(0, 1);
        eventTable.setTable("data", this.payload);
        
        // The size is read once, so callbacks added during dispatch are not called this time.
        int size = this.runtime.callbacks.size();

        for(int i = 0; i < size; ++i) {
            Function listenerF = this.runtime.callbacks.get(i);

            try {
                listenerF.execute(new Object[]{eventTable});
            } catch (Exception e) {
                // A failing callback is ignored so the remaining ones still run.
                ;
            }
        }

    }
}
