/*
 * Shows one stored riddle, chosen by the "number" argument, and lets the user guess its answer.
 * onViewCreated reads the argument, and initialize() then loads every oogiri row ordered by number
 * and builds the question from columns 1, 2 and 5 of the row at position number-1, with the answer
 * hidden as "〇〇". The hint button works through hintlevel: first it shows the answer's length and
 * sets it as the input hint, and after that each press shows column 4, the answer. The check
 * button compares the input with column 4.
 */
package jp.elletor.oogirimaker;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class Mondai001Fragment extends Fragment {
    TextView textquestion001,title001;
    AlertDialog alertDialog;
    // SQLite
    private DBHelper helper;
    String DBasset;
    String DBinsert;
    private int DBversion;
    private InputMethodManager inputMethodManager;
    ArrayList<String[]> list;
    /**
     * Built once in initialize() and drawn by updateScreen().
     */
    String question = "";
    Data001 data001 = new Data001();
    int pages = 0;
    int maxpages = 0;
    int number = 0;
    String inputdata = "";
    String result = "";
    /**
     * 1 before the first hint, 2 from then on; initialize() resets it.
     */
    int hintlevel = 1;

    ImageButton return01;
    EditText kaitou01;
    Button hint001,answer001;



    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater,container,savedInstanceState);
        return inflater.inflate(
                R.layout.fragment_mondai001, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(ContentValues.TAG, "Fragment-onResume");

        // Clears the typed guess on every resume; onViewCreated runs first, so kaitou01 is already
        // set.
        kaitou01.setText("");
    }

    @Override
    public void onViewCreated(
            @NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);

        Bundle bundle = getArguments();
        // number is a 1-based position in the sorted list, not a lookup on the number column;
        // getInt returns 0 when the key is absent, and list.get(-1) then throws.
        number = bundle.getInt("number");

        Log.d("Monda001","number->" + number);

        textquestion001 = view.findViewById(R.id.textquestion001);
        textquestion001.setMovementMethod(ScrollingMovementMethod.getInstance());

        return01 = view.findViewById(R.id.return01);
        kaitou01 = view.findViewById(R.id.kaitou01);
        hint001 = view.findViewById(R.id.hint001);
        answer001 = view.findViewById(R.id.answer001);

        // Must come after textquestion001 is found, because initialize() ends by writing the
        // question into it.
        initialize();

        return01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final MainActivity f = (MainActivity) getActivity();

                if(f != null)
                    f.changeview(1,0);
            }
        });

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Same Enter handling as in the riddle form: key-down hides the keyboard and is consumed.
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

        hint001.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: answer "かみ" shows "答えの文字数は、ひらがな2文字です。", sets the hint "ひらがな2文字" and
                // relabels the button "答えを見る".
                if(hintlevel == 1)
                {
                    alertDialog = new AlertDialog
                            .Builder(getActivity())
                            .setTitle("ヒント")
                            .setCancelable(false)
                            .setMessage("答えの文字数は、ひらがな" + list.get(number-1)[4].length() + "文字です。")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            })
                            .show();

                    Log.d("答え：", "" + list.get(number-1)[4]);

                    kaitou01.setHint("ひらがな" + list.get(number-1)[4].length() + "文字");
                    hint001.setText("答えを見る");
                    hintlevel = 2;
                }
                else if(hintlevel == 2)
                {
                    alertDialog = new AlertDialog
                            .Builder(getActivity())
                            .setTitle("答え")
                            .setCancelable(false)
                            .setMessage("" + list.get(number-1)[4])
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            })
                            .show();

                    Log.d("答え：", "" + list.get(number-1)[4]);
                }
            }
        });

        answer001.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                inputdata = kaitou01.getText().toString();

                // Exact match only: no trimming, so an extra space or a katakana spelling counts
                // as wrong.
                if(inputdata.equals(list.get(number-1)[4]))
                {
                    result = "正解です";
                }
                else
                {
                    result = "間違っています";
                }

                alertDialog = new AlertDialog
                        .Builder(getActivity())
                        .setTitle("チェック")
                        .setCancelable(false)
                        .setMessage(result)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        })
                        .show();
            }
        });
    }//onViewCreated

    /**
     * The argument is not read; the screen is just redrawn from question.
     */
    private void selectbutton(int selnumber){
        updateScreen();
    }

    private void initialize(){

        hintlevel = 1;

        DBversion = Integer.parseInt(getString(R.string.db_version));
        DBasset = getString(R.string.db_asset);
        DBinsert = getString(R.string.db_insert);

        if (helper == null) {
            helper = new DBHelper(getActivity().getApplicationContext(), DBversion, DBasset,DBinsert);
        }

        list = helper.executeSQL("select * from oogiri order by CAST(number AS int) asc;");

        // Example: columns 1 "A", 2 "B" and 5 "がある" give "Aとかけまして", "Bと解きます", "その心は・・・" and
        // "どちらも〇〇がある" on separate lines.
        question = list.get(number-1)[1];
        question = question + "とかけまして" + "\n";
        question = question + list.get(number-1)[2];
        question = question + "と解きます" + "\n" + "その心は・・・" + "\n";
        question = question + "どちらも〇〇" + list.get(number-1)[5];

        updateScreen();
    }

    private void  updateScreen(){
        textquestion001.setText(question);
    }
}
