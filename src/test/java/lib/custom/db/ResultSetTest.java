package lib.custom.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading a column in another storage type converts it; what can't be read gives 0 or null. */
@RunWith(RobolectricTestRunner.class)
public class ResultSetTest {

    @Test
    public void convertsBetweenStorageTypes() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t(a TEXT, b INTEGER, c REAL, d TEXT, e BLOB)");
        db.execSQL("INSERT INTO t VALUES(?,?,?,?,?)",
                new Object[] {"1456795800000", 3, 2.1, null, "会计".getBytes(StandardCharsets.UTF_8)});
        db.execSQL("INSERT INTO t VALUES(?,?,?,?,?)", new Object[] {"null", 40, 3.0, "abc", null});
        ResultSet result = new ResultSet(db.rawQuery("SELECT * FROM t", null));

        assertTrue(result.next());
        assertEquals(1456795800000L, result.getLong("a")); // TEXT as long
        assertEquals("3", result.getString("b")); // INTEGER as text
        assertEquals(3, result.getInt("c")); // 2.1 rounds up
        assertNull(result.getString("d")); // NULL
        assertEquals(0, result.getLong("d"));
        assertEquals("会计", result.getString("e")); // BLOB as UTF-8
        assertNull(result.getString("missing")); // an unknown column
        assertEquals(0, result.getLong("missing"));
        assertEquals(0, result.getInt("missing"));

        assertTrue(result.next());
        assertEquals(0, result.getLong("a")); // the text "null"
        assertEquals(0, result.getInt("d")); // text that is no number
        assertEquals("3.0", result.getString("c"));
        result.close();
        assertTrue(result.isClosed());
        db.close();
    }
}
