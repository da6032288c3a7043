/*
 * Builds the prepared statements that move records out of their deferred change types and into the
 * base ORM actions that mark them for upload, plus a read statement that finds history rows still
 * in a deferred state. getPreparedStatementToMarkForUpload delegates to
 * buildUpdatePreparedStatement, which makes one UPDATE per deferred action code. All of those
 * UPDATEs reuse a single where-condition list: each pass appends its action-type condition to the
 * list and removes it again. The select statement instead assembles its where clause as raw text,
 * from getDefferedActionCodesAsString and a GROUP BY over the primary keys. KNYDatabaseException
 * is rewrapped as OfflineObjectsException with the same code, domain and message.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;

public class MarkForUploadUtils {

    /**
     * Holds the deferred create, update and delete codes, in that order, so the mark-for-upload
     * list comes back in the same order. It lacks the fourth code that
     * getDefferedActionCodesAsString includes.
     */
    private static ArrayList<Integer> differedActionCodes = new ArrayList<Integer>() {{
        add(SDKObjectRecordAction.deferredcreate.getActionCode());
        add(SDKObjectRecordAction.deferredupdate.getActionCode());
        add(SDKObjectRecordAction.deferreddelete.getActionCode());
    }};

    /**
     * The options map must hold an ObjectMetadata under "metadata", whose fully qualified name
     * picks the table. The "primaryKeys", "whereCondition" and "whereConditionAsAString" entries
     * are optional filters applied to every statement.
     */
    public static List<KNYPreparedStatement> getPreparedStatementToMarkForUpload(Map<String, Object> options, TableType tableType)
            throws OfflineObjectsException {

        return buildUpdatePreparedStatement(options, tableType);
    }

    private static List<KNYPreparedStatement> buildUpdatePreparedStatement(Map<String, Object> options, TableType tableType)
            throws OfflineObjectsException {
        List<KNYPreparedStatement> updatePreparedStatementList = new ArrayList<KNYPreparedStatement>();

        ObjectMetadata objectMetadata = (ObjectMetadata) options.get("metadata");

        ArrayList<LinkedHashMap<String, Object>> whereConditionMapList = new ArrayList<>();

        //Prepare whereCondition

        if (options.containsKey("primaryKeys")) {
            // Primary-key conditions come first and any "whereCondition" entries are appended
            // after them, so the builder sees both in this order.
            whereConditionMapList = CommonUtils.convertToOrderedKeyValuePairs(
                    (Map<String, Object>) options.get("primaryKeys"), objectMetadata);
        }

        if (options.containsKey("whereCondition")) {
            whereConditionMapList.addAll(CommonUtils.convertToOrderedKeyValuePairs(
                    (Map<String, Object>) options.get("whereCondition"), objectMetadata));
        }

        try {
            for (final Integer actionCode : differedActionCodes) {
                // The base action that this deferred code maps to becomes the new
                // konysyncchangetype value written by the UPDATE.
                int toBeUpdatedActionType = CommonUtils.getBaseORMActionFromRecordActionCode(actionCode);

                KNYBasePreparedStatementBuilder updatePreparedStatementBuilder =
                        KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(
                                CommonUtils.getSQLTableName(objectMetadata.getFullyQualifiedName(), tableType),
                                KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate
                        );

                // The column name sits next to a "dataType" entry, which is the per-column map
                // shape the builder takes for both set columns and where conditions.
                LinkedHashMap<String, Object> updateColumns = new LinkedHashMap<String, Object>() {{
                    put("konysyncchangetype", toBeUpdatedActionType);
                    put("dataType", ObjectAttributeDataType.INTEGER);
                }};

                ArrayList<LinkedHashMap<String, Object>> updateColumnList = new ArrayList<LinkedHashMap<String, Object>>() {{
                    add(updateColumns);
                }};

                // Matching the current deferred code confines each UPDATE to rows of that one
                // deferred type, so the three types never overwrite one another's rows.
                final LinkedHashMap<String, Object> actionTypeWhereCondition = new LinkedHashMap<String, Object>() {{
                    put("konysyncchangetype", actionCode);
                    put("dataType", ObjectAttributeDataType.INTEGER);
                }};

                // Appended last, after the key and where conditions, and removed once the
                // statement is built so the next code starts from the shared conditions alone.
                whereConditionMapList.add(actionTypeWhereCondition);

                updatePreparedStatementBuilder.
                        addUpdateColumnsMap(updateColumnList).
                        addWhereConditionMap(whereConditionMapList);

                // The raw string condition is added to every statement alongside the map
                // conditions.
                if (options.containsKey("whereConditionAsAString")) {
                    updatePreparedStatementBuilder.addWhereConditionAsAString(
                            (String) options.get("whereConditionAsAString"));
                }

                // A KNYDatabaseException here is caught outside the loop, so a failure on any code
                // discards the statements already built.
                updatePreparedStatementList.add(updatePreparedStatementBuilder.build());

                //Remove the action type from the list
                //The same whereCondition list is used again to  build update preparedStatement
                // for the next action Type
                whereConditionMapList.remove(actionTypeWhereCondition);
            }
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }

        return updatePreparedStatementList;
    }

    /**
     * Builds a select prepared statement on the history table.
     * The where condition contains the konysyncchangetype column with allowed deffered records.
     * and also adds group by condition
     *
     * @throws OfflineObjectsException
     */
    public static KNYPreparedStatement getSelectPreparedStatementForDefferedRecords(
            Map<String, Object> options, List<String> primaryKeys)
            throws OfflineObjectsException {

        // Must be present, since its fully qualified name resolves the history table name.
        ObjectMetadata objectMetadata = (ObjectMetadata) options.get("metadata");

        try {
            KNYBasePreparedStatementBuilder preparedStatementBuilder = KNYPreparedStatementBuilderFactory
                    .getPreparedStatementForTableName(
                            CommonUtils.getSQLTableName(objectMetadata.getFullyQualifiedName(), TableType.History),
                            KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead
                    );

            //Where Condition
            String whereCondition = "konysyncchangetype IN ('" + getDefferedActionCodesAsString() + "') "
                    + buildGroupByStatementForPrimaryKeys(primaryKeys);

            // Projecting only the primary keys, grouped by those same keys, returns one row per
            // distinct key combination among deferred history rows.
            preparedStatementBuilder.addProjectionColumns(primaryKeys).addWhereConditionAsAString(whereCondition);

            return preparedStatementBuilder.build();
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    /**
     * Brackets each key and separates keys with commas; for example ["id", "ver"] gives "GROUP BY
     * [id], [ver]". A null or empty list gives an empty string, so the caller's clause ends after
     * the IN list with no grouping.
     */
    private static String buildGroupByStatementForPrimaryKeys(List<String> primaryKeys) {
        StringBuilder builder = new StringBuilder();
        if (primaryKeys != null && !primaryKeys.isEmpty()) {
            Iterator<String> primaryKeysIterator = primaryKeys.iterator();
            builder.append("GROUP BY ");
            while (primaryKeysIterator.hasNext()) {
                builder.append("[");
                builder.append(primaryKeysIterator.next());
                builder.append("]");

                if (primaryKeysIterator.hasNext()) {
                    builder.append(", ");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Joins four codes with "','" and no outer quotes, because the caller supplies the opening and
     * closing quote around the IN list. The order is update, create, delete, then
     * deferedAndDontTrackIntermediateUpdates.
     */
    public static String getDefferedActionCodesAsString() {
        return SDKObjectRecordAction.deferredupdate.getActionCode() + "','" +
                SDKObjectRecordAction.deferredcreate.getActionCode() + "','" +
                SDKObjectRecordAction.deferreddelete.getActionCode() + "','" +
                SDKObjectRecordAction.deferedAndDontTrackIntermediateUpdates.getActionCode();
    }
}
