package app.segment;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class DataUpdateTask implements Runnable
{
  private RecyclerSegUI segUi;
  private Object value;
  
  DataUpdateTask(RecyclerSegUI segUi, Object value) {
    this.segUi = segUi;
    this.value = value;
  }
  
  @Override
  public final void run() {
    LuaTable table = null;
    // A Lua nil value reaches setData as a null table instead of failing the cast.
    if(value!=LuaNil.nil)
      table = (LuaTable)value;
    
    segUi.setData(table, null);
  }
}
