/*
 * Hosts a React Native app inside a view. setAppId and the optional setNativeModules configure the
 * app, then startApp builds a ReactInstanceManager that loads the bundle stored under the app id.
 * startApp also registers a lifecycle listener and shows a loading dialog, which
 * onAttachedToReactInstance dismisses once the React instance attaches. While the manager exists,
 * the inner listener forwards activity pause, resume and result events to it. cleanup undoes
 * startApp in order: it destroys the host, unmounts, destroys and drops the manager, and
 * unregisters the listener. The default size comes from two configuration keys.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.solvavo.android.ActivityLifeCycleDispatcher;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.reactNative.bridge.KonyReactNativePackage;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

import app.segment.ConfigReader;
import app.segment.DefaultSizeProvider;

public final class KonyReactContainer
  extends ReactRootView
  implements DefaultSizeProvider
{
  /**
   * Holds fully qualified class names of extra ReactPackages, taken from a LuaTable list. The
   * field stays null until setNativeModules receives a table.
   */
  private Vector<String> packageNames;
  private ReactLifecycleListener lifecycleListener = new ReactLifecycleListener();
  private String appId;
  /**
   * This name is appended to the app id, so the app id "demo" loads the asset
   * "demo/index.android.bundle".
   */
  private static String bundleName = "index.android.bundle";
  private static String TAG = "KonyReactNativeContainer";
  ReactInstanceManager instanceManager;
  /**
   * startApp sets this dialog and onAttachedToReactInstance clears it. Null means no dialog is
   * waiting to be dismissed.
   */
  LoadingDialog loadingDialog;
  
  public KonyReactContainer(Context paramContext)
  {
    super(paramContext);
  }
  
  /**
   * Loads each name by reflection and builds it with its no-argument constructor. A name that
   * fails is logged at level 2 and skipped, so the remaining packages still load.
   */
  private void addNativePackages(ReactInstanceManagerBuilder paramReactInstanceManagerBuilder)
  {
    if (this.packageNames != null)
    {
      for (String str : this.packageNames)
      {
        try
        {
          KonyApplication.getLogger().log(0, TAG, "nativeModulePackage class name = " + str);
          paramReactInstanceManagerBuilder.addPackage((ReactPackage)Class.forName(str).newInstance());
        }
        catch (ClassNotFoundException localClassNotFoundException)
        {
          KonyApplication.getLogger().log(2, TAG, "ClassNotFoundException for " + localClassNotFoundException.getMessage()
            + " ,check are you passing fully qualified class name ? ");
        }
        catch (InstantiationException localInstantiationException)
        {
          KonyApplication.getLogger().log(2, TAG, localInstantiationException.getMessage());
        }
        catch (IllegalAccessException localIllegalAccessException)
        {
          KonyApplication.getLogger().log(2, TAG, localIllegalAccessException.getMessage());
        }
      }
    }
  }
  
  public final void cleanup()
  {
    // Destroys the host, unmounts the root view, then destroys and drops the manager. The null
    // checks skip the manager steps when startApp never built one or cleanup already ran.
    if (this.instanceManager != null) {
      this.instanceManager.onHostDestroy(KonyMain.getActivityContext());
    }
    unmountReactApplication();
    if (this.instanceManager != null) {
      this.instanceManager.destroy();
      this.instanceManager = null;
    }
    // Unregistering stops the dispatcher from holding this listener and, through it, this view.
    ActivityLifeCycleDispatcher.removeActivityLifeCycleListener(this.lifecycleListener);
  }
  
  @Override
  public final long getDefaultHeight()
  {
    return ConfigReader.getLong("BrowserHeight");
  }
  
  @Override
  public final long getDefaultWidth()
  {
    return ConfigReader.getLong("BrowserWidth");
  }
  
  @Override
  public final void onAttachedToReactInstance()
  {
    super.onAttachedToReactInstance();
    KonyApplication.getLogger().log(0, TAG, "onAttachedToReactInstance is called");
    // Closes the dialog that startApp opened and releases it, so a later attach finds null and
    // does nothing.
    LoadingDialog localLoadingDialog = this.loadingDialog;
    if (localLoadingDialog != null)
    {
      localLoadingDialog.dismiss();
      this.loadingDialog = null;
      return;
    }
  }
  
  public final void setAppId(String paramString)
  {
    this.appId = paramString;
  }
  
  public final void setNativeModules(LuaTable paramLuaTable)
  {
    // A null table leaves any earlier package list in place.
    if (paramLuaTable != null)
    {
      this.packageNames = paramLuaTable.list;
      return;
    }
  }
  
  public final void startApp()
  {
    // Nothing is built without an app id. Without an activity context, startApp returns silently
    // and does not log.
    if (this.appId == null)
    {
      KonyApplication.getLogger().log(2, TAG, "reactNativeAppID is null");
      return;
    }
    if (KonyMain.getActivityContext() != null)
    {
      String str = this.appId + "/" + bundleName;
      // The two built-in packages are always added, and packages from packageNames follow them.
      // The instance starts in the RESUMED lifecycle state.
      ReactInstanceManagerBuilder localReactInstanceManagerBuilder = ReactInstanceManager.builder()
        .setApplication(KonyMain.getActivityContext().getApplication())
        .setCurrentActivity(KonyMain.getActivityContext())
        .setBundleAssetName(str)
        .setJSMainModulePath("index")
        .addPackage(new MainReactPackage())
        .addPackage(new KonyReactNativePackage())
        .setInitialLifecycleState(LifecycleState.RESUMED);
      if (this.packageNames != null) {
        addNativePackages(localReactInstanceManagerBuilder);
      }
      this.instanceManager = localReactInstanceManagerBuilder.build();
      // The listener is registered only after the manager is built, so forwarded events reach a
      // live manager.
      ActivityLifeCycleDispatcher.addActivityLifeCycleListener(this.lifecycleListener);
      this.loadingDialog = LoadingDialog.getInstance();
      this.loadingDialog.setMessage("");
      // the dialog is shown later when the activity is not ready yet
      if (KonyMain.getActivityContext().getCurrentForm() != null) {
        this.loadingDialog.show();
      } else {
        // Posting defers show() to this view's message queue, so it runs after the current work on
        // the UI thread.
        post(new ShowLoadingTask(this));
      }
      // Starts loading with no initial properties and passes the app id itself as the module name.
      startReactApplication(this.instanceManager, this.appId, null);
    }
  }
  
  /**
   * Each method reads the owner's manager when it is called, so events that arrive before startApp
   * or after cleanup are ignored.
   */
  public final class ReactLifecycleListener
    extends KonyActivityLifeCycleListener
  {
    private KonyReactContainer owner = KonyReactContainer.this;
    
    public ReactLifecycleListener()
    {
      super();
    }
    
    @Override
    public final void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
    {
      ReactInstanceManager localReactInstanceManager = this.owner.instanceManager;
      if (localReactInstanceManager != null) {
        this.owner.instanceManager.onActivityResult(KonyMain.getActivityContext(), paramInt1, paramInt2, paramIntent);
      }
    }
    
    @Override
    public final void onPause()
    {
      ReactInstanceManager localReactInstanceManager = this.owner.instanceManager;
      if (localReactInstanceManager != null) {
        this.owner.instanceManager.onHostPause(KonyMain.getActivityContext());
      }
    }
    
    @Override
    public final void onResume()
    {
      ReactInstanceManager localReactInstanceManager = this.owner.instanceManager;
      if (localReactInstanceManager != null) {
        this.owner.instanceManager.onHostResume(KonyMain.getActivityContext());
      }
    }
  }
}
