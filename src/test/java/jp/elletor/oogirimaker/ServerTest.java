/*
 * Robolectric tests of the networked paths: the user id issued at first start, riddles pulled in
 * from the server, registration from the write screen, and a registration whose TLS handshake
 * fails. post blocks on the test thread and returns the whole page. Server state outlives each
 * test, so ids are compared with a value read first, and riddle texts carry System.nanoTime to
 * stay unique.
 */
package jp.elletor.oogirimaker;

import static jp.elletor.oogirimaker.ListScreenTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** User ids, new riddles and registration, against stubs/server.py, which must be running. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /** Posts to the stand-in with the app's own ExecTask and returns what is inside body. */
    static String post(String... urlAndValues) {
        // The 6 skips the opening body tag; a reply lacking the closing tag throws
        // StringIndexOutOfBoundsException.
        String reply = new ExecTask().doInBackground(urlAndValues);
        return reply.substring(reply.indexOf("<body>") + 6, reply.indexOf("</body>"));
    }

    static int nextId() {
        return Integer.parseInt(post("https://app-server.example/id.html", " "));
    }

    /**
     * Asserts exactly one row has that first part and returns every column as a string, so access
     * reads as "0".
     */
    static String[] row(SQLiteDatabase db, String first) {
        Cursor c = db.rawQuery("select * from oogiri where kaitou01 = ?", new String[] {first});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String[] row = new String[c.getColumnCount()];
        for (int i = 0; i < row.length; i++) {
            row[i] = c.getString(i);
        }
        c.close();
        return row;
    }

    @Test
    public void firstStartSavesTheIssuedUserIdAndLaterStartsAskForNone() {
        // Each call takes the next id: if it returns 41, the first launch saves 42, and since the
        // second launch asks for none, the next call returns 43.
        int before = nextId();
        MainActivity activity = Start.launch();
        assertEquals(before + 1, activity.data.getInt("USERID", 0));
        Start.launch();
        assertEquals(before + 2, nextId());
    }

    @Test
    public void startInsertsTheRiddlesTheServerHoldsBeyondTheLocalOnes() {
        String stamp = "" + System.nanoTime();
        // Each reply's body is the number the server gave the riddle, which becomes its local row
        // number.
        String one = post("https://api.example/regist_oogiri.html", "お題" + stamp, "二", "こたえ", "です", "名前", "7");
        String two = post("https://api.example/regist_oogiri.html", "次" + stamp, "三", "いち", "でしょう", "名前", "8");
        // A stored USERID makes this launch a later start, which asks for no new id.
        RuntimeEnvironment.getApplication().getSharedPreferences("DataSave", Context.MODE_PRIVATE)
                .edit().putInt("USERID", 3).apply();
        MainActivity activity = Start.launch();
        assertEquals("新しい大喜利が追加されました。", ShadowToast.getTextOfLatestToast());
        SQLiteDatabase db = open(activity);
        String[] first = row(db, "お題" + stamp);
        // Columns 3, 6 and 9 are empty, column 10, access, is 0 so the row is shown, and column 11
        // is a 14-digit stamp.
        assertArrayEquals(new String[] {one, "お題" + stamp, "二", "", "こたえ", "です", "", "名前", "7", "", "0"},
                java.util.Arrays.copyOf(first, 11));
        assertTrue(first[11].matches("\\d{14}"));
        assertEquals(two, row(db, "次" + stamp)[0]);
        db.close();
    }

    @Test
    public void registeringOnTheWriteScreenStoresTheRiddleAndBringsItIn() {
        MainActivity activity = Start.launch();
        ScreensTest.press(activity, R.id.make001);
        String stamp = "作" + System.nanoTime();
        // Registering twice checks the screen can register again; each pass waits for
        // make001.AsyncState to reach 2, then expects the toast and a cleared first field.
        for (String first : new String[] {stamp, stamp + "2"}) {
            ScreensTest.type(activity, R.id.kaitou01, first);
            ScreensTest.type(activity, R.id.kaitou02, "海");
            ScreensTest.type(activity, R.id.kaitou03, "なみ");
            ScreensTest.type(activity, R.id.kaitou04, "があります");
            ScreensTest.press(activity, R.id.enter01);
            ScreensTest.answer(DialogInterface.BUTTON_POSITIVE);
            Start.settle(() -> activity.make001.AsyncState == 2);
            assertEquals("登録しました。", ShadowToast.getTextOfLatestToast());
            assertEquals("", ListScreenTest.text(activity, R.id.kaitou01));
        }
        SQLiteDatabase db = open(activity);
        String[] row = row(db, stamp);
        row(db, stamp + "2");
        db.close();
        // Column 4 holds field 3's answer, column 7 the default name and column 8 the user id from
        // activity.data.
        assertEquals("なみ", row[4]);
        assertEquals("名無しさん", row[7]);
        assertEquals("" + activity.data.getInt("USERID", 0), row[8]);
    }

    @Test
    public void aFailedHandshakeIsNotRetriedOverPlainHttpAndTheUserCanTryAgain() throws Exception {
        MainActivity activity = Start.launch();
        ScreensTest.press(activity, R.id.make001);
        for (int id : new int[] {R.id.kaitou01, R.id.kaitou02, R.id.kaitou03, R.id.kaitou04}) {
            ScreensTest.type(activity, id, "未登録");
        }
        // The default factory is kept so the finally block restores it for later tests in this
        // JVM.
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        // An empty key store trusts no certificate, so every HTTPS handshake fails.
        KeyStore none = KeyStore.getInstance("PKCS12");
        none.load(null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(none);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        try {
            ScreensTest.press(activity, R.id.enter01);
            ScreensTest.answer(DialogInterface.BUTTON_POSITIVE);
            Start.settle(() -> activity.make001.AsyncState == 2);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
        assertEquals("通信に失敗しました。", ShadowToast.getTextOfLatestToast());
        // After the failure, enter01 is visible again and the typed text is kept, so the user can
        // resend.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enter01).getVisibility());
        assertEquals("未登録", ListScreenTest.text(activity, R.id.kaitou01));
    }
}
