/*
 * Shows the container's loading dialog; startApp posts it when no form is current.
 */
package com.solvavo.api.ui;

final class ShowLoadingTask
  implements Runnable
{
  private KonyReactContainer owner;
  
  ShowLoadingTask(KonyReactContainer paramKonyReactContainer)
  {
    this.owner = paramKonyReactContainer;
  }
  
  @Override
  public final void run()
  {
    this.owner.loadingDialog.show();
  }
}
