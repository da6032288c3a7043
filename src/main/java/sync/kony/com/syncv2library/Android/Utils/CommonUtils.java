package sync.kony.com.syncv2library.Android.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;

public class CommonUtils {

    /**
     * One {column: value, "dataType": type} map per entry, the type taken from the metadata.
     */
    public static ArrayList<LinkedHashMap<String, Object>> convertToOrderedKeyValuePairs(Map<String, Object> values,
                                                                                         ObjectMetadata metadata) {
        ArrayList<LinkedHashMap<String, Object>> pairs = new ArrayList<LinkedHashMap<String, Object>>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            LinkedHashMap<String, Object> pair = new LinkedHashMap<String, Object>();
            pair.put(entry.getKey(), entry.getValue());
            pair.put("dataType", metadata.getAttributeDataType(entry.getKey()));
            pairs.add(pair);
        }
        return pairs;
    }

    /**
     * The base ORM action of a record action code; an unknown code is returned as it is.
     */
    public static int getBaseORMActionFromRecordActionCode(int actionCode) {
        for (SDKObjectRecordAction action : SDKObjectRecordAction.values()) {
            if (action.getActionCode() == actionCode) {
                return action.getBaseActionCode();
            }
        }
        return actionCode;
    }

    /**
     * "ns.Obj" gives ns_Obj for the Main table and ns_Obj_history for the History table.
     */
    public static String getSQLTableName(String fullyQualifiedName, TableType tableType) {
        String name = fullyQualifiedName.replace('.', '_');
        return tableType == TableType.History ? name + "_history" : name;
    }

    public static void printMissingCallbackMsg(String caller, String method) {
        SyncLogger.getSharedInstance().logWarning(caller, "No callback was given to " + method);
    }
}
