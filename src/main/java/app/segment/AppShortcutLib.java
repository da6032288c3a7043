/*
 * Bridges script calls for app launcher shortcuts to Android's ShortcutManager. The script runtime
 * picks a method by its position in the exported name list, and execute sends that index through a
 * switch. Each case either handles the request inline with ShortcutManager or delegates to
 * AppShortcuts. Results come back as a one-element array holding a Boolean or a list of shortcut
 * ids, or as null when there is nothing to return or the platform is below API level 25.
 */
package app.segment;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class AppShortcutLib extends JSLibrary {

    /**
     * Order matters: execute switches on the index into this array, so entry 0 maps to case 0 and
     * "disableQuickActionItems" at index 6 maps to case 6; inserting or reordering names remaps
     * every later call.
     */
    private static String[] methodNames = {"setQuickActionItems", "getQuickActionItems", "removeQuickActionItems",
            "getStaticQuickActionItems", "getPinnedQuickActionItems", "enableQuickActionItems", "disableQuickActionItems",
            "requestPinQuickActionItem"};

    @Override
    public final String getNameSpace() {
        return "";
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    // methodIndex is the position of the called method in methodNames
    @Override
    public final Object[] execute(final int methodIndex, final Object[] params) {
        // A fresh helper per call is enough because the helper keeps no fields; the context is
        // fetched once here and shared by the inline cases.
        final AppShortcuts shortCutImpl = new AppShortcuts();
        Object[] retObj = null;
        final Context context = KonyApplication.getAppContext();
        switch (methodIndex) {
            case 0:
                Boolean status = shortCutImpl.addDynamicShortcuts(params);
                retObj = new Object[]{status};
                break;
            case 1:
                // Stays null when the API level or the context is missing, so the result array is
                // built only when the ids were actually read, and callers get null rather than an
                // empty list in that case.
                ArrayList<String> shortcutIds = null;
                if (Build.VERSION.SDK_INT < 25) {
                    KonyApplication.getLogger().log(0, "AppShortcuts", "api is not supported");
                } else {
                    if (context != null) {
                        final ShortcutManager mShortcutManager = context.getSystemService(ShortcutManager.class);
                        final List<ShortcutInfo> shortcutsList = mShortcutManager.getDynamicShortcuts();
                        shortcutIds = new ArrayList<String>();
                        for (ShortcutInfo shortCut : shortcutsList) {
                            shortcutIds.add(shortCut.getId());
                        }
                    } else {
                        KonyApplication.getLogger().log(0, "AppShortcuts", "applciation context is not available");
                    }
                }
                if (shortcutIds != null) {
                    retObj = new Object[]{shortcutIds};
                }
                break;
            case 2:
                if (Build.VERSION.SDK_INT < 25) {
                    KonyApplication.getLogger().log(0, "AppShortcuts", "api is not supported");
                } else {
                    if (context != null) {
                        ShortcutManager mshortcutManager = context.getSystemService(ShortcutManager.class);
                        // Without ids all dynamic shortcuts are removed
                        if (params == null || params.length <= 0) {
                            mshortcutManager.removeAllDynamicShortcuts();
                        } else {
                            // Ids for removal come from the table's array part, so {"a","b"}
                            // removes a and b; a first argument that is not a table removes
                            // nothing and the call returns null.
                            if (params[0] instanceof LuaTable) {
                                final LuaTable luaTableIds = (LuaTable) params[0];
                                final Vector ids = luaTableIds.list;
                                mshortcutManager.removeDynamicShortcuts(ids);
                            }

                        }
                    } else {
                        KonyApplication.getLogger().log(0, "AppShortcuts", "applciation context is not available");
                    }
                }
                break;
            case 3:
                ArrayList<String> manifestIds = AppShortcuts.getManifestShortcutIds();
                if (manifestIds != null) {
                    retObj = new Object[]{manifestIds};
                }
                break;
            case 4:
                ArrayList<String> pinnedShortcutIds = AppShortcuts.getPinnedShortcutIds();
                if (pinnedShortcutIds != null) {
                    retObj = new Object[]{pinnedShortcutIds};
                }
                break;
            case 5:
                if (Build.VERSION.SDK_INT < 25) {
                    KonyApplication.getLogger().log(0, "AppShortcuts", "api is not supported");
                } else {
                    if (context != null) {
                        ShortcutManager mshortcutManager = context.getSystemService(ShortcutManager.class);
                        // Unlike removal, enabling requires an argument and throws when none is
                        // given, but a non-table argument is still ignored without error.
                        if (params != null && params.length > 0 && params[0] != null) {
                            if (params[0] instanceof LuaTable) {
                                final LuaTable luaTableIds = (LuaTable) params[0];
                                final Vector ids = luaTableIds.list;
                                mshortcutManager.enableShortcuts(ids);
                            }
                        } else {
                            throw new LuaError(101, "Error", " invalid arguments");
                        }

                    } else {
                        KonyApplication.getLogger().log(0, "AppShortcuts", "applciation context is not available");
                    }
                }
                break;
            case 6:
                // Disabling reads ids from the table's keys rather than its array part, unlike the
                // remove and enable cases above.
                AppShortcuts.disableShortcuts(params);
                break;
            case 7:
                // Pinning only logs and returns null.
                KonyApplication.getLogger().log(0, "JSAppShortCutLib", "PINNING IS NOT SUPPORTED FOR THIS RELEASE");
                break;
        }
        // Null for cases 2, 5, 6, 7 and any unknown index; otherwise a single-element array.
        return retObj;
    }
}
