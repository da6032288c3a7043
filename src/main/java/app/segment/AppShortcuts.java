/*
 * Turns script-side Lua tables into Android launcher shortcuts, and reads or disables shortcuts
 * through ShortcutManager on API level 25 and above. addDynamicShortcuts validates each table
 * element and builds a ShortcutInfo whose launch intent carries the shortcut id and any extra info
 * strings. It then replaces the dynamic set in one call. The static helpers read manifest or
 * pinned shortcut ids, or disable shortcuts by id, each getting the app context and
 * ShortcutManager on demand, so no state is shared between calls. Below API 25, or without a
 * context, they log and return false, null or nothing.
 */
package app.segment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public final class AppShortcuts {

    // Replaces all dynamic shortcuts with the ones described by the Lua table in obj[0].
    public final Boolean addDynamicShortcuts(final Object[] obj) {
        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getLogger().log(0, "AppShortcuts", "api is not supported for this Version");
            return false;
        } else if (obj == null || obj.length <= 0) {
            throw new LuaError(100, "Error", "invalid arguments required Luatable ");
        } else {
            final Context mContext = KonyApplication.getAppContext();
            if (mContext == null) {
                KonyApplication.getLogger().log(0, "AppShortcuts", "App context is not available");
                return false;
            }
            if (obj[0] != null && obj[0] instanceof LuaTable) {
                final LuaTable luaTableObj = (LuaTable) obj[0];
                final ShortcutManager mShortcutManager = mContext.getSystemService(ShortcutManager.class);
                final ArrayList<ShortcutInfo> list = new ArrayList<>();
                final Context ctx = KonyApplication.getAppContext();
                final Vector v = luaTableObj.list;
                // Only the count of these names is used, in the key check below.
                ArrayList<String> mandatoryProperties = new ArrayList<>(Arrays.asList("title", "subtitle", "id"));
                for (int i = 0; i < luaTableObj.size(); i++) {
                    Object tempLuaTableObj = v.get(i);
                    if (tempLuaTableObj != null && tempLuaTableObj instanceof LuaTable) {
                        final LuaTable elem = (LuaTable) tempLuaTableObj;
                        Object rank = 0.0;
                        final Icon icon;
                        Object tempObj;
                        String title, subTitle, id, disableMessage;
                        Double rankValue;
                        Object[] keys = (Object[]) elem.getKeys();
                        // A cheap presence check: the element needs at least as many keys as there
                        // are mandatory names, so {title, id} with two keys fails, but any three
                        // keys pass and the real checks on id and title follow.
                        if (keys == null || keys.length < mandatoryProperties.size()) {
                            throw new LuaError(101, "Error", "Missing mandatory properties ");
                        }
                        final PackageManager packageManager = ctx.getPackageManager();
                        final String packageName = ctx.getPackageName();
                        // Fetched inside the loop, so each shortcut gets its own launch intent and
                        // the action and extras set below do not carry over to other elements.
                        final Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                        tempObj = elem.getTable("icon");
                        // The icon is either an image object or the name of a drawable resource
                        if (tempObj != null && tempObj != LuaNil.nil) {
                            if (tempObj instanceof KonyImage) {
                                icon = Icon.createWithBitmap(((KonyImage) tempObj).getBitmap());
                            } else {
                                // A non-image icon that fails the conversion check throws;
                                // otherwise it is looked up as a drawable name, and an unknown
                                // name or a missing activity context leaves the shortcut without
                                // an icon instead of failing.
                                if (CommonUtil.convertType(tempObj, 2) == null) {
                                    throw new LuaError(101, "Error", "Invalid type of property : icon");
                                }
                                if (KonyMain.getActivityContext() != null) {
                                    int iconId = KonyMain.getDrawableId((String) tempObj);
                                    if (iconId > 0) {
                                        icon = Icon.createWithResource(ctx, iconId);
                                    } else {
                                        KonyApplication.getLogger().log(0, "AppShortcuts", " QUICKACTIONINTEM ICON PARM IS INVALID RESOURCE IDENTIFIER");
                                        icon = null;
                                    }
                                } else {
                                    icon = null;
                                }
                            }
                        } else {
                            icon = null;
                        }
                        tempObj = elem.getTable("title");
                        title = (String) CommonUtil.valueOrDefault(tempObj, 2, "");
                        tempObj = elem.getTable("subtitle");
                        subTitle = (String) CommonUtil.valueOrDefault(tempObj, 2, "");
                        tempObj = elem.getTable("id");
                        id = (String) CommonUtil.valueOrDefault(tempObj, 2, "");
                        // Id and title are required and throw when empty, while a missing subtitle
                        // only logs and reuses the title, so the long label is never empty.
                        if (TextUtils.isEmpty(id)) {
                            throw new LuaError(101, "Error", "Invalid type of property : id");
                        }
                        if (TextUtils.isEmpty(title)) {
                            throw new LuaError(101, "Error", "Invalid type of property : title");
                        }
                        if (TextUtils.isEmpty(subTitle)) {
                            KonyApplication.getLogger().log(0, "AppShortcuts", "Invalid type of property : subtitle");
                            subTitle = title;
                        }
                        tempObj = elem.getTable("disableMessage");
                        disableMessage = (String) CommonUtil.valueOrDefault(tempObj, 2, "");
                        tempObj = elem.getTable("rank");
                        // Rank defaults to -1 so that an absent rank skips setRank below; a rank
                        // of 2.7 becomes setRank(2) through intValue.
                        rankValue = (Double) CommonUtil.valueOrDefault(tempObj, 1, -1.0);
                        // Each shortcut launches the app with its own action and carries its id
                        intent.setAction(packageName + ".appshortcut." + id);
                        intent.putExtra("id", id);
                        tempObj = elem.getTable("info");
                        // Every entry of the info table becomes a string extra on the launch
                        // intent, so each value must be a string or the cast throws; an info key
                        // named id replaces the id extra set just above.
                        if (tempObj != null && tempObj != LuaNil.nil && tempObj instanceof LuaTable) {
                            Hashtable<String, Object> maptable = ((LuaTable) elem.getTable("info")).map;
                            Set<String> keys2 = maptable.keySet();
                            for (String key : keys2) {
                                intent.putExtra(key, (String) maptable.get(key));
                            }
                        }
                        if (Build.VERSION.SDK_INT >= 25) {
                            final ShortcutInfo.Builder builder = new ShortcutInfo.Builder(ctx, id);
                            builder.setShortLabel(title);
                            builder.setLongLabel(subTitle);
                            if (icon != null) {
                                builder.setIcon(icon);
                            }
                            builder.setIntent(intent);
                            if (!TextUtils.isEmpty(disableMessage)) {
                                builder.setDisabledMessage(disableMessage);
                            }
                            if (rankValue != null && rankValue >= 0) {
                                builder.setRank(rankValue.intValue());
                            }
                            list.add(builder.build());
                        }
                    }
                }
                Boolean status = false;
                // An empty list leaves the current dynamic shortcuts untouched and returns false,
                // so input with no table elements cannot clear them.
                if (list.size() > 0) {
                    // ShortcutManager returns false here when the app is rate-limited, and the
                    // old shortcuts are then kept.
                    status = mShortcutManager.setDynamicShortcuts(list);
                }
                return status;
            }
        }
        // Reached only when the first argument is null or not a Lua table.
        throw new LuaError(100, "Error", "Invalid argument");
    }

    /**
     * Returns the ids declared in the manifest, an empty list when there are none, and null when
     * the API level or the context is missing, which the library turns into a null result.
     */
    public static ArrayList<String> getManifestShortcutIds() {
        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getLogger().log(0, "AppShortcuts", "api is not supported");
        } else {
            final Context context = KonyApplication.getAppContext();
            if (context != null) {
                final ShortcutManager mShortcutManager = context.getSystemService(ShortcutManager.class);
                final List<ShortcutInfo> shortcutsList = mShortcutManager.getManifestShortcuts();
                ArrayList<String> shortutsIdsList = new ArrayList<String>();
                for (ShortcutInfo shortCut : shortcutsList) {
                    shortutsIdsList.add(shortCut.getId());
                }
                return shortutsIdsList;
            } else {
                KonyApplication.getLogger().log(0, "AppShortcuts", "applciation context is not available");
            }
        }
        return null;
    }

    /**
     * Same contract as getManifestShortcutIds, but for the shortcuts that are pinned.
     */
    public static ArrayList<String> getPinnedShortcutIds() {
        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getLogger().log(0, "AppShortcuts", "api is not supported");
        } else {
            final Context context = KonyApplication.getAppContext();
            if (context != null) {
                final ShortcutManager mShortcutManager = context.getSystemService(ShortcutManager.class);
                final List<ShortcutInfo> shortcutsList = mShortcutManager.getPinnedShortcuts();
                ArrayList<String> shortutsIdsList = new ArrayList<String>();
                for (ShortcutInfo shortCut : shortcutsList) {
                    shortutsIdsList.add(shortCut.getId());
                }
                return shortutsIdsList;
            } else {
                KonyApplication.getLogger().log(0, "AppShortcuts", "applciation context is not available");
            }
        }
        return null;
    }

    /**
     * Ids are the keys of the table in obj[0], not its array values, so {"a": "Gone", "b": ""}
     * names a and b; every key must be a String because the copy into String[] fails on any other
     * key type. Below API 25 or without a context, nothing happens beyond a log line.
     */
    public static void disableShortcuts(final Object[] obj) {
        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getLogger().log(0, "AppShortcuts", "api is not supported");
        } else {
            final Context context = KonyApplication.getAppContext();
            if (context != null) {
                if (obj == null || obj.length <= 0 || obj[0] == null) {
                    throw new LuaError(101, "Error", " invalid arguments");
                }
                // A first argument that is not a table is ignored without error.
                if (obj[0] instanceof LuaTable) {
                    LuaTable luaTableIds = (LuaTable) obj[0];
                    ShortcutManager mshortcutManager = context.getSystemService(ShortcutManager.class);
                    Object[] objectKeys = luaTableIds.getKeys();
                    ArrayList<String> stringIds = new ArrayList<>(Arrays.asList(Arrays.copyOf(objectKeys, objectKeys.length, String[].class)));
                    int argsCount = obj.length;
                    // A second argument gives one message for all ids; otherwise each id maps to its own message
                    if (argsCount > 1) {
                        // With a second argument, its message applies to all ids in one call, and
                        // a built-in text is used when that argument yields no usable value.
                        String message = (String) CommonUtil.valueOrDefault(obj[1], 2, "this shortcut is disabled fory you");
                        mshortcutManager.disableShortcuts(stringIds, message);
                    } else {
                        for (String id : stringIds) {
                            String message = (String) CommonUtil.valueOrDefault(luaTableIds.getTable(id), 2, "");
                            // In the per-id branch, the example table disables a with the message
                            // "Gone" and b with no message, one call per id.
                            if (!TextUtils.isEmpty(message)) {
                                mshortcutManager.disableShortcuts(Collections.singletonList(id.toString()), message);
                            } else {
                                mshortcutManager.disableShortcuts(Collections.singletonList(id.toString()));
                            }
                        }
                    }
                }

            } else {
                KonyApplication.getLogger().log(0, "AppShortcuts", "applciation context is not available");
            }
        }

    }
}
