/*
 * Checks the SQL that MarkForUploadUtils builds for one object's deferred records: update
 * statements for the main table and a select over its history table. Table names come from the
 * object name with the dot replaced by an underscore, as in ns_Obj.
 */
package sync.kony.com.syncv2library.Android.Utils;

import static org.junit.Assert.assertEquals;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;

public class MarkForUploadUtilsTest {

	@Test
	public void deferredRecordsAreMarkedAndSelectedWithParameters() throws Exception {
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("metadata", new ObjectMetadata("ns.Obj", Collections.singletonMap("id", ObjectAttributeDataType.INTEGER)));
		// The double 5.0 is bound as 5L, matching the INTEGER type the metadata gives for id.
		options.put("primaryKeys", Collections.<String, Object>singletonMap("id", 5.0));
		options.put("whereCondition", Collections.<String, Object>singletonMap("name", "O'Hara"));
		options.put("whereConditionAsAString", "a > 1 OR b = 2");
		List<KNYPreparedStatement> updates = MarkForUploadUtils.getPreparedStatementToMarkForUpload(options, TableType.Main);
		// Three updates share one SQL text and differ in change-type values: the first sets 0
		// where the type is 10, the third sets 2 where it is 12.
		assertEquals(3, updates.size());
		for (KNYPreparedStatement update : updates) {
			assertEquals("UPDATE [ns_Obj] SET [konysyncchangetype] = ? WHERE [id] = ? AND [name] = ? AND [konysyncchangetype] = ? AND (a > 1 OR b = 2)",
					update.getQuery());
		}
		// The name is bound as a value rather than written into the SQL, so its quote needs no
		// escaping.
		assertEquals(Arrays.<Object>asList(0L, 5L, "O'Hara", 10L), updates.get(0).getValues());
		assertEquals(Arrays.<Object>asList(2L, 5L, "O'Hara", 12L), updates.get(2).getValues());

		KNYPreparedStatement select = MarkForUploadUtils.getSelectPreparedStatementForDefferedRecords(options, Arrays.asList("id", "name"));
		// Selects history rows whose change type is 10 to 13, grouped by the requested columns,
		// with no bound values.
		assertEquals("SELECT [id], [name] FROM [ns_Obj_history] WHERE konysyncchangetype IN ('11','10','12','13') GROUP BY [id], [name]",
				select.getQuery());
		assertEquals(0, select.getValues().size());
	}
}
