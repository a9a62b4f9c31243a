/*
 * Robolectric tests of the list screen after start: the bundled database copy, first-page texts,
 * sub-page paging and sorting, and screen 4. Each test launches MainActivity through Start.launch,
 * and edits made through open before a relaunch are what that launch reads.
 */
package jp.elletor.oogirimaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, the list screen's paging and sorting, and screen 4. */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

    /**
     * Opens the app's database file itself, read-write, so tests can change rows or the version
     * before relaunching; callers close it.
     */
    static SQLiteDatabase open(MainActivity activity) {
        return SQLiteDatabase.openDatabase(activity.getDatabasePath("oogiri_user.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int count(SQLiteDatabase db) {
        return (int) android.database.DatabaseUtils.queryNumEntries(db, "oogiri");
    }

    @Test
    public void startCopiesTheAssetAndShowsTheList() {
        MainActivity activity = Start.launch();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // AdView extends TextView and loadAd sets this text, so it shows the ad was requested at
        // start.
        assertEquals("AD", text(activity, R.id.adView));
        SQLiteDatabase db = open(activity);
        // Version 2 shows the asset's database is in place; the count is only a floor because
        // start can also add riddles held by the server.
        assertEquals(2, db.getVersion());
        assertTrue(count(db) >= 18);
        db.close();
        // With every shown row on one sub-page, the header carries no sub-page number and
        // subdown01 is hidden.
        assertEquals("(1/1ページ)\n大喜利なぞかけ", text(activity, R.id.textselect01));
        assertEquals("スパイとかけまして・・・", text(activity, R.id.textstart01));
        assertEquals("大喜利とかけまして・・・", text(activity, R.id.textstart18));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.subdown01).getVisibility());
    }

    @Test
    public void aDatabaseOfAnotherVersionIsReplacedByTheAsset() {
        SQLiteDatabase db = open(Start.launch());
        db.execSQL("delete from oogiri where number > 3");
        // Version 1 differs from the asset's, so the next launch replaces the file and row 18
        // returns.
        db.setVersion(1);
        db.close();
        db = open(Start.launch());
        assertEquals(2, db.getVersion());
        assertEquals(1, (int) android.database.DatabaseUtils.longForQuery(db,
                "select count(*) from oogiri where number = 18", null));
        db.close();
    }

    @Test
    public void subPagesPageAndWrap() {
        SQLiteDatabase db = open(Start.launch());
        // Fixing rows 1 to 28 makes paging independent of server riddles; the eleventh value is
        // access, 0 for a shown row.
        db.execSQL("delete from oogiri where number > 18");
        for (int i = 19; i <= 28; i++) {
            db.execSQL("insert into oogiri values (?, ?, 'b', '', 'c', 'd', '', 'u', '1', '', 0, '20260101000000')",
                    new Object[] {i, "お題" + i});
        }
        // Access -1 hides row 2, leaving 27 rows. Sub-page 1 holds 18 (rows 1 and 3 to 19), so 紅葉,
        // row 3, sits in slot 2. Sub-page 2 holds rows 20 to 28 in slots 1 to 9, with slot 10
        // hidden and blank.
        db.execSQL("update oogiri set access = -1 where number = 2");
        db.close();
        MainActivity activity = Start.launch();
        assertEquals("(1/1ページ)\n大喜利なぞかけ(1)", text(activity, R.id.textselect01));
        assertEquals("紅葉とかけまして・・・", text(activity, R.id.textstart02));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.subup01).getVisibility());

        activity.findViewById(R.id.subdown01).performClick();
        assertEquals("(1/1ページ)\n大喜利なぞかけ(2)", text(activity, R.id.textselect01));
        assertEquals("お題21とかけまして・・・", text(activity, R.id.textstart02));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start09).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.start10).getVisibility());
        assertEquals("", text(activity, R.id.textstart10));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subup01).getVisibility());

        // Down on the last sub-page wraps to the first, and Up on the first wraps to the last.
        activity.findViewById(R.id.subdown01).performClick();
        assertEquals("(1/1ページ)\n大喜利なぞかけ(1)", text(activity, R.id.textselect01));
        activity.findViewById(R.id.subup01).performClick();
        assertEquals("(1/1ページ)\n大喜利なぞかけ(2)", text(activity, R.id.textselect01));
    }

    @Test
    public void newestFirstReversesTheOrder() {
        MainActivity activity = Start.launch();
        ((Spinner) activity.findViewById(R.id.sort01)).setSelection(1);
        // The spinner's listener runs through the main looper, hence the idle; index 1 is newest
        // first, index 0 the default order.
        shadowOf(Looper.getMainLooper()).idle();
        SQLiteDatabase db = open(activity);
        // The expected first row is read from the database because riddles from the server can
        // hold the highest number.
        String newest = android.database.DatabaseUtils.stringForQuery(db,
                "select kaitou01 from oogiri order by number desc limit 1", null);
        db.close();
        assertEquals(newest + "とかけまして・・・", text(activity, R.id.textstart01));
        ((Spinner) activity.findViewById(R.id.sort01)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("スパイとかけまして・・・", text(activity, R.id.textstart01));
    }

    @Test
    public void screenFourOpens() {
        MainActivity activity = Start.launch();
        // Screen 4 is the fragment tagged select002, a Select001Fragment subclass, so its header
        // matches.
        activity.changeview(4, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("select002").isResumed());
        assertTrue(text(activity, R.id.textselect01).startsWith("(1/1ページ)\n大喜利なぞかけ"));
    }
}
