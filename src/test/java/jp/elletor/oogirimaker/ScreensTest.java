/*
 * Robolectric tests that open each screen from the list and drive it as a user would: solving with
 * hints, writing, sharing, and reviewing stored rows. press and answer idle the main looper after
 * each click, so fragment changes and dialogs are in place before assertions. dialog reads the
 * most recently shown dialog, so each check must follow the click that opened it. ServerTest
 * reuses press, answer and type.
 */
package jp.elletor.oogirimaker;

import static jp.elletor.oogirimaker.ListScreenTest.open;
import static jp.elletor.oogirimaker.ListScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The solve, write, share and review screens, each started from the list screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void press(MainActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void answer(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(MainActivity activity, int viewId, String text) {
        ((EditText) activity.findViewById(viewId)).setText(text);
    }

    /**
     * Throws NullPointerException when no fragment has the tag; it is true only for the fragment
     * currently resumed.
     */
    static boolean shown(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).isResumed();
    }

    @Test
    public void solvingWithHintsAndAnswers() {
        MainActivity activity = Start.launch();
        // The third entry is the 紅葉 riddle, shown with its answer masked as 〇〇.
        press(activity, R.id.start03);
        assertEquals("紅葉とかけまして\n恥じらいの顔と解きます\nその心は・・・\nどちらも〇〇に染まります",
                text(activity, R.id.textquestion001));

        type(activity, R.id.kaitou01, "あか");
        press(activity, R.id.answer001);
        assertEquals("間違っています", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        type(activity, R.id.kaitou01, "まっか");
        press(activity, R.id.answer001);
        assertEquals("正解です", message());

        // The first hint press gives the answer's length, 3 for まっか, and copies it into the
        // field's hint; the second press reveals the answer.
        press(activity, R.id.hint001);
        assertEquals("答えの文字数は、ひらがな3文字です。", message());
        assertEquals("ひらがな3文字", ((EditText) activity.findViewById(R.id.kaitou01)).getHint().toString());
        press(activity, R.id.hint001);
        assertEquals("まっか", message());

        press(activity, R.id.return01);
        assertTrue(shown(activity, "select001"));
    }

    @Test
    public void writingScreenChecksPreviewsNamesAndAsksBeforeLeaving() {
        MainActivity activity = Start.launch();
        press(activity, R.id.make001);
        type(activity, R.id.kaitou01, "雪");
        type(activity, R.id.kaitou02, "冬");
        type(activity, R.id.kaitou03, "しろ");
        // With the fourth field empty, the check stops before any preview.
        press(activity, R.id.enter01);
        assertEquals("入力抜けがあります", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        type(activity, R.id.kaitou04, "です");
        press(activity, R.id.enter01);
        // The preview builds the riddle from fields 1, 2 and 4, uses field 3 as the answer and
        // counts it: しろ is 2 characters. Negative closes it, where ServerTest's positive goes on
        // to register.
        assertEquals("【問題】\n雪とかけまして\n冬と解きます\nその心は？\nどちらもしろです\n\n【答え】\nしろ(2文字)", message());
        answer(DialogInterface.BUTTON_NEGATIVE);

        press(activity, R.id.name01);
        // The name field starts at the default name; the positive button stores the typed name
        // under USERNAME in activity.data.
        assertEquals("名無しさん", activity.make001.inputname.getText().toString());
        activity.make001.inputname.setText("太郎");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("太郎", activity.data.getString("USERNAME", ""));

        // Leaving the write screen asks first: negative stays on make001, positive returns to the
        // list.
        press(activity, R.id.return01);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shown(activity, "make001"));
        press(activity, R.id.return01);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(activity, "select001"));
    }

    @Test
    public void sharingGoesToTwitterAppsElseToTheWebForm() {
        MainActivity activity = Start.launch();
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        // With no app for an image/png ACTION_SEND, sharing opens a web tweet URL with line breaks
        // and # percent-encoded as %0a and %23, and records today under TODAY as yyyyMMdd.
        press(activity, R.id.twitter01);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        String tweet = web.getData().toString();
        assertTrue(tweet, tweet.startsWith("https://twitter.com/intent/tweet?text="));
        assertTrue(tweet, tweet.contains("%0a#大喜利".replace("#", "%23")));
        assertFalse(tweet, tweet.contains("\n") || tweet.contains("#"));
        assertEquals(today, activity.data.getString("TODAY", ""));

        // Registering two apps for that send intent makes the next press open a chooser. Its send
        // intent targets only the second package, it offers no extra intents, and its text ends
        // with the app's store line.
        Intent probe = new Intent(Intent.ACTION_SEND).setType("image/png");
        for (String app : new String[] {"com.example.mail", "com.twitter.android"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(probe, info);
        }
        press(activity, R.id.twitter01);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=jp.elletor.oogirimaker\n"));
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
    }

    @Test
    public void reviewScreenShowsShownRowsAndWrapsAtBothEnds() {
        MainActivity activity = Start.launch();
        SQLiteDatabase db = open(activity);
        // Hiding row 2 sets up the skip below; the last shown number is read from the database
        // because start can add server riddles.
        db.execSQL("update oogiri set access = -1 where number = 2");
        String last = DatabaseUtils.stringForQuery(db, "select max(number) from oogiri where access = 0", null);
        db.close();
        // Screen 5 opens on row 1: number01 starts with its number, the four parts fill kaitou01
        // to kaitou04, the checkbox is ticked and the time shows as year/month/day hour:minute.
        activity.changeview(5, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NO.1\n運営\n0", text(activity, R.id.number01));
        assertEquals("スパイ", text(activity, R.id.kaitou01));
        assertEquals("漫画家", text(activity, R.id.kaitou02));
        assertEquals("かくしごと", text(activity, R.id.kaitou03));
        assertEquals("が得意です。", text(activity, R.id.kaitou04));
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox01)).isChecked());
        assertEquals("2020/04/01 01:00", text(activity, R.id.time01));

        // Left from row 1 wraps to the last shown row; right twice goes last, then 1, then 3,
        // skipping hidden row 2.
        press(activity, R.id.left01);
        assertTrue(text(activity, R.id.number01).startsWith("NO." + last + "\n"));
        press(activity, R.id.right01);
        press(activity, R.id.right01);
        assertEquals("紅葉", text(activity, R.id.kaitou01));

        // Enter shows a summary of row 3 with its answer; negative keeps changeFragment, positive
        // returns to the list.
        press(activity, R.id.enter01);
        assertTrue(message().startsWith("No.3\n内容：紅葉\n恥じらいの顔\n\nまっか\n"));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shown(activity, "changeFragment"));
        press(activity, R.id.enter01);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(activity, "select001"));

        db = open(activity);
        // With every row hidden the screen still opens, and right then enter leave it on
        // changeFragment.
        db.execSQL("update oogiri set access = -1");
        db.close();
        activity.changeview(5, 0);
        shadowOf(Looper.getMainLooper()).idle();
        press(activity, R.id.right01);
        press(activity, R.id.enter01);
        assertTrue(shown(activity, "changeFragment"));
    }
}
