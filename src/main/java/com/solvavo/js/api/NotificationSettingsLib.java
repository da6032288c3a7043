/*
 * Routes notification settings calls to NotificationSettingsHelper, with the switch numbers
 * following the order of methodNames. Only the two create methods give the caller a result.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.Library;
import com.solvavo.notification.NotificationSettingsHelper;

public final class NotificationSettingsLib implements Library {

    private static String[] methodNames = { "createAction", "createCategory",
            "registerCategory", "setProperties", "setShowBadge",
            "pickTitleAndDescriptionFromPushPayload" };

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        return "kony.notificationsettings";
    }

    @Override
    public Object[] execute(final int id, final Object[] params) {
        Object[] objects = null;
        // Cases 0 and 1 return the helper's array straight away; cases 2 to 5 break out and, like
        // an unknown id, end at the null return below, so nothing from those calls reaches the
        // caller.
        switch (id) {
        case 0:
            objects = NotificationSettingsHelper.createAction(params);
            return objects;
        case 1:
            objects = NotificationSettingsHelper.createCategory(params);
            return objects;
        case 2:
            NotificationSettingsHelper.registerCategory(params);
            break;
        case 3:
            NotificationSettingsHelper.setProperties(params);
            break;
        case 4:
            NotificationSettingsHelper.setShowBadge(params);
            break;
        case 5:
            NotificationSettingsHelper.pickTitleAndDescriptionFromPushPayload(params);
            break;
        }
        return null;
    }
}
