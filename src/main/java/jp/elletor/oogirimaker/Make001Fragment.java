/*
 * Builds the screen where a user writes a four-part riddle, previews it, sends it to a server and
 * then copies rows the server returns into the local oogiri SQLite table. onViewCreated wires the
 * buttons, and the preview's confirm button calls update(), which reloads the local rows through
 * initialize() and starts the first ExecTask. Every listener from createListener() reads and
 * advances the shared AsyncState field. In state 0 it chains a second request carrying the local
 * row count; in state 1 it parses that reply, inserts each row, refreshes any select001 fragment
 * and resets the form. The user name and id come from the "DataSave" preferences, which the name
 * dialog also writes.
 */
package jp.elletor.oogirimaker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class Make001Fragment extends Fragment {

    /**
     * Obtained after the views are wired and used only by the four Enter-key listeners to close
     * the soft keyboard.
     */
    private InputMethodManager inputMethodManager;

    ImageButton return01;
    Button name01;
    Button enter01;

    /**
     * The riddle parts, sent to the server in this order: kaitou01 is the thing posed, kaitou02
     * what it is solved as, and kaitou03 plus kaitou04 form the shared reason. kaitou03 alone is
     * shown as the answer, with its character count.
     */
    EditText kaitou01,kaitou02,kaitou03,kaitou04;
    EditText inputname;

    // SQLite
    private DBHelper helper;
    /**
     * Database settings read from string resources in initialize() and passed to DBHelper.
     */
    String DBasset;
    String DBinsert;
    private int DBversion;

    private ExecTask extask01;

    SharedPreferences data;
    SharedPreferences.Editor editor;
    AlertDialog alertDialog;
    String username;

    /**
     * Local oogiri rows loaded by initialize(); only the count is used here, as the value sent in
     * the second request.
     */
    ArrayList<String[]> list;
    /**
     * Rows parsed from the second server reply, one String[] per row, each later turned into an
     * insert.
     */
    ArrayList<String[]> updateData = new ArrayList<String[]>();

    /**
     * Request chain step: 0 while waiting for the registration reply, 1 while waiting for the
     * update reply, 2 once that reply is being handled; a callback arriving in state 2 does
     * nothing.
     */
    int AsyncState = 0;
    int userid = 0;

    @Override public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater,container,savedInstanceState);
        return inflater.inflate(
                R.layout.fragment_make001, container, false);
    }

    @Override public void onViewCreated(
            @NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        return01 = view.findViewById(R.id.return01);
        name01 = view.findViewById(R.id.name01);
        enter01 = view.findViewById(R.id.enter01);
        kaitou01 = view.findViewById(R.id.kaitou01);
        kaitou02 = view.findViewById(R.id.kaitou02);
        kaitou03 = view.findViewById(R.id.kaitou03);
        kaitou04 = view.findViewById(R.id.kaitou04);

        data = getActivity().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        // One editor shared by the name dialog; apply() saves in the background without blocking
        // the UI.
        editor = data.edit();

        // Loads the database before any button can trigger update(), which reads list.
        initialize();

        data = getActivity().getSharedPreferences("DataSave", Context.MODE_PRIVATE);

        return01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not cancelable, so the user must pick a button; the message warns that typed
                // text is lost while registered riddles stay.
                alertDialog = new AlertDialog
                        .Builder(getActivity())
                        .setTitle("確認")
                        .setCancelable(false)
                        .setMessage("入力中の記載は全て削除されます。よろしいですか？\n\n(登録したものは消えません)")
                        .setPositiveButton("いいよ", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                final MainActivity f = (MainActivity) getActivity();
                                // getActivity() returns null once the fragment is detached, so the
                                // view switch is skipped then.
                                if(f != null)
                                    f.changeview(1,0);
                            }
                        })
                        .setNegativeButton("だめ", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                alertDialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        name01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to "名無しさん" when no name is saved; update() uses the same default.
                username = data.getString("USERNAME","名無しさん");

                // A new EditText on each tap, since the previous one belongs to the previous
                // dialog.
                inputname = new EditText(getActivity());
                inputname.setInputType(InputType.TYPE_CLASS_TEXT);
                inputname.setMaxLines(1);
                inputname.setText(username);
                alertDialog = new AlertDialog
                        .Builder(getActivity())
                        .setTitle("名前設定")
                        .setCancelable(false)
                        .setView(inputname)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Saves whatever was typed, an empty name included; there is no
                                // cancel button, so closing the dialog always saves.
                                editor.putString("USERNAME",inputname.getText().toString());
                                editor.apply();
                            }
                        })
                        .show();
            }
        });

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // On Enter key-down the keyboard is hidden and true consumes the event, so the field
        // handles no Enter itself; other keys and Enter key-up return false and behave normally.
        kaitou01.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // イベントを取得するタイミングには、ボタンが押されてなおかつエンターキーだったときを指定
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    inputMethodManager.hideSoftInputFromWindow(kaitou01.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        kaitou02.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // イベントを取得するタイミングには、ボタンが押されてなおかつエンターキーだったときを指定
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    inputMethodManager.hideSoftInputFromWindow(kaitou02.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        kaitou03.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // イベントを取得するタイミングには、ボタンが押されてなおかつエンターキーだったときを指定
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    inputMethodManager.hideSoftInputFromWindow(kaitou03.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        kaitou04.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // イベントを取得するタイミングには、ボタンが押されてなおかつエンターキーだったときを指定
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    inputMethodManager.hideSoftInputFromWindow(kaitou04.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        enter01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each of the four fields must hold at least one character; spaces alone count as
                // filled.
                if (kaitou01.getText().toString().length() != 0
                        && kaitou02.getText().toString().length() != 0
                        && kaitou03.getText().toString().length() != 0
                        && kaitou04.getText().toString().length() != 0
                ) {


                    // Example: kaitou01 "A", kaitou02 "B", kaitou03 "かみ", kaitou04 "がある" gives
                    // "【問題】", then "Aとかけまして", "Bと解きます", "その心は？" and "どちらもかみがある" on separate lines,
                    // then a blank line, "【答え】" and "かみ(2文字)"; the count is the String length in
                    // UTF-16 units.
                    String previewmessage = "";
                    previewmessage = "【問題】" + "\n";
                    previewmessage = previewmessage + kaitou01.getText().toString();
                    previewmessage = previewmessage + "とかけまして" + "\n";
                    previewmessage = previewmessage + kaitou02.getText().toString();
                    previewmessage = previewmessage + "と解きます" + "\n" + "その心は？" + "\n" + "どちらも";
                    previewmessage = previewmessage + kaitou03.getText().toString();
                    previewmessage = previewmessage + kaitou04.getText().toString();
                    previewmessage = previewmessage + "\n\n" + "【答え】" + "\n";
                    previewmessage = previewmessage + kaitou03.getText().toString();
                    previewmessage = previewmessage + "(" + kaitou03.getText().toString().length() + "文字)";

                    alertDialog = new AlertDialog
                            .Builder(getActivity())
                            .setTitle("確認:以下で登録しますか？")
                            .setCancelable(false)
                            .setMessage(previewmessage)
                            .setPositiveButton("登録する", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Hiding the button stops a second registration while requests
                                    // run; it becomes visible again only when the second reply is
                                    // handled, on success or in the catch.
                                    enter01.setVisibility(View.INVISIBLE);
                                    update();
                                }
                            })
                            .setNegativeButton("やり直し", new DialogInterface.OnClickListener() {
                                // Does nothing, so the dialog just closes and every field keeps
                                // its text.
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            })
                            .show();
                }else{
                    alertDialog = new AlertDialog
                            .Builder(getActivity())
                            .setTitle("確認")
                            .setCancelable(false)
                            .setMessage("入力抜けがあります")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            })
                            .show();
                }
            }
        });
    }//onViewCreated

    @Override
    public void onResume() {
        super.onResume();

        // Clears the form each time the fragment resumes, including a return from the background.
        kaitou01.setText("");
        kaitou02.setText("");
        kaitou03.setText("");
        kaitou04.setText("");
    }

    private void initialize(){

        // parseInt throws NumberFormatException if the db_version resource is not a whole number.
        DBversion = Integer.parseInt(getString(R.string.db_version));
        DBasset = getString(R.string.db_asset);
        DBinsert = getString(R.string.db_insert);

        // The helper is made once per fragment and reused; the application context keeps it from
        // holding the activity.
        if (helper == null) {
            helper = new DBHelper(getActivity().getApplicationContext(), DBversion, DBasset,DBinsert);
        }

        // CAST sorts number numerically, so 2 comes before 10 even if the column holds text.
        list = helper.executeSQL("select * from oogiri order by CAST(number AS int) asc;");
    }

    private void update(){

        // An unset id is sent as 0.
        userid = data.getInt("USERID", 0);
        username = data.getString("USERNAME","名無しさん");
        // 件数は登録のたびに読み直し、前回の追加分は持ち越さない
        initialize();
        updateData.clear();

        // Resetting makes the first reply of this run go down the state-0 branch.
        AsyncState = 0;

        extask01 = new ExecTask();
        extask01.setListener(createListener());
        // Arguments after the address are the four fields, then name and id; + "" turns each into
        // a String.
        extask01.execute("https://api.example/regist_oogiri.html",
                kaitou01.getText().toString(),
                kaitou02.getText().toString(),
                kaitou03.getText().toString(),
                kaitou04.getText().toString(),
                username + "",
                userid + "");
    }

    private ExecTask.Listener createListener(){

        // Each task gets a fresh listener, but all of them share the fragment's AsyncState, so the
        // step survives across tasks.
        return new ExecTask.Listener(){

            @Override
            public void onSuccess(String requestListener) {
                // The registration reply is only logged; its content is not checked before the
                // second request.
                if(AsyncState == 0) {
                    Log.d("LOG0-0:", "->" + requestListener);

                    AsyncState = 1;

                    extask01 = new ExecTask();
                    extask01.setListener(createListener());
                    // The row count, taken from list as reloaded in update(), is sent as text.
                    extask01.execute("https://api.example/update_oogiri.html",
                            ""+list.size());

                }else if(AsyncState == 1){
                    AsyncState = 2;
                    try {
                        String trimstr = "";

                        int numbernum = 0,countnum = 0,columnnum = 0;

                        // Keeps the text between <body> and </body>; 6 is the length of "<body>".
                        // A missing tag makes substring throw, which the catch below reports.
                        trimstr = requestListener.substring(
                                requestListener.indexOf("<body>")+6,
                                requestListener.indexOf("</body>"));

                        // The number before the first <p> is the column count per row, e.g.
                        // "6<p>...</p>" gives 6.
                        numbernum = Integer.parseInt(trimstr.substring(0,
                                trimstr.indexOf("<p>")));	//1件あたりの列数

                        String[] columndata = new String[numbernum];

                        // Each pass reads one <p>...</p> block and then drops it, until the text
                        // is used up.
                        while(trimstr.length() > 0){
                            // <p>と</p>で囲まれるのがデータ。その中で、","の分、繰り返す！
                            String center = trimstr.substring
                                    (trimstr.indexOf("<p>")+3,
                                            trimstr.indexOf("</p>"));

                            // Each column is the text up to the next comma, so every value needs a
                            // trailing comma; "1,a,b," with 4 columns gives "1", "a", "b", "". A
                            // value with a comma inside is split, and a missing trailing comma
                            // makes substring throw.
                            for(columnnum = 0;columnnum < numbernum;columnnum++){
                                if(center.length() > 0){
                                    columndata[columnnum] = center.substring(0,center.indexOf(","));
                                    center = center.substring(center.indexOf(",")+1);
                                }else{
                                    // 残りが空の場合、つまりデータが無い場合。
                                    columndata[columnnum] = "";
                                }
                            }

                            // columndata is refilled for every row, so without clone() every list
                            // entry would be the same array holding the last row.
                            updateData.add(columndata.clone());

                            // 4 is the length of "</p>".
                            trimstr = trimstr.substring(trimstr.indexOf("</p>")+4);
                        }

                        String message = "";
                        String addcolumn = "";

                        for(countnum = 0;countnum < updateData.size();countnum++) {
                            // Builds one insert per row with every value in double quotes and
                            // inner quotes doubled, e.g. {"3","a\"b"} gives insert into oogiri
                            // VALUES("3","a""b"); the value count equals the parsed column count.
                            message = "insert into oogiri VALUES(";
                            // Stops one short of the last column so that column can be added
                            // without a trailing comma.
                            for (columnnum = 0; columnnum < updateData.get(countnum).length - 1; columnnum++) {
                                addcolumn = "\"" + updateData.get(countnum)[columnnum].replace("\"", "\"\"") + "\",";
                                message = message + addcolumn;
                            }
                            addcolumn = "\"" + updateData.get(countnum)
                                    [updateData.get(countnum).length - 1].replace("\"", "\"\"") + "\"";
                            message = message + addcolumn;
                            message = message + ");";
                            helper.executeSQL(message);
                            Log.d("謎かけ追加No.",""+updateData.get(countnum)[0]);
                        }

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        // Finds the list fragment by its "select001" tag; getDB() is called only
                        // when it exists and is a Select001Fragment, so it reloads and shows the
                        // new rows.
                        Fragment fragment = fragmentManager.findFragmentByTag("select001");

                        if(fragment != null) {
                            if (fragment instanceof Select001Fragment) {
                                // キャスト
                                Select001Fragment cf = (Select001Fragment) fragment;
                                cf.getDB();
                            }
                        }

                        Toast toast = Toast.makeText(getActivity().getApplicationContext(),"登録しました。",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0,0);
                        toast.show();

                        // The form is cleared only on this path; the catch keeps the input for a
                        // retry.
                        kaitou01.setText("");
                        kaitou02.setText("");
                        kaitou03.setText("");
                        kaitou04.setText("");
                        enter01.setVisibility(View.VISIBLE);


                    } catch (Exception e) {
                        // Covers parsing, SQL and UI failures alike; inserts run before the
                        // failure are not undone.
                        Log.d("Exception0",""+e);
                        // 失敗を知らせ、入力を残したまま登録し直せるようにする
                        Toast toast = Toast.makeText(enter01.getContext(),"通信に失敗しました。",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0,0);
                        toast.show();
                        enter01.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }
}
