/*
 * Shows the rows of the oogiri table whose access column is 0, one at a time, and lets the user
 * step through them with left and right buttons that wrap around. onViewCreated loads every
 * matching row once through DBHelper.executeSQL into list, then updateScreen copies the row at
 * index num into the number label, four text fields, the checkbox and the time label. The enter
 * button opens a confirmation dialog listing the row's first eleven columns, and its OK button,
 * like the return button, asks MainActivity to switch views with changeview(1,0). num and list are
 * shared by every handler and by updateScreen, so num must be a valid index whenever list has
 * rows.
 */
package jp.elletor.oogirimaker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class ChangeFragment extends Fragment {

    ImageButton left01,right01,return01;
    TextView number01;
    EditText kaitou01,kaitou02,kaitou03,kaitou04;
    Button enter01;
    CheckBox checkbox01;
    //------------------------------------------------
    int num=0;
    /**
     * Holds the dialog built by the enter button so that the dialog's cancel handler can dismiss
     * it.
     */
    AlertDialog alertDialog;
    ArrayList<String[]> list;
    /**
     * Starts at 1 but is replaced by the row count in onViewCreated before any button can be
     * pressed.
     */
    int maxnum=1;
    private InputMethodManager inputMethodManager;
    TextView time01;
    /**
     * Rebuilt from "No." on every enter press, so text from an earlier row never carries over.
     */
    String str="";
    /**
     * Both are read from string resources in onViewCreated: DBinsert becomes the helper's database
     * file name and DBasset the asset file it is copied from.
     */
    String DBinsert;
    String DBasset;
    private int DBversion;
    private DBHelper helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_change, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //各ボタンのセット
        return01 = view.findViewById(R.id.return01);
        number01 = view.findViewById(R.id.number01);
        left01 = view.findViewById(R.id.left01);
        right01 = view.findViewById(R.id.right01);
        kaitou01 = view.findViewById(R.id.kaitou01);
        kaitou02 = view.findViewById(R.id.kaitou02);
        kaitou03 = view.findViewById(R.id.kaitou03);
        kaitou04 = view.findViewById(R.id.kaitou04);
        enter01 = view.findViewById(R.id.enter01);
        checkbox01 = view.findViewById(R.id.checkbox01);
        time01 = view.findViewById(R.id.time01);

        //データベースへアクセス
        DBversion=Integer.parseInt(getString(R.string.db_version));
        DBasset=getString(R.string.db_asset);
        DBinsert=getString(R.string.db_insert);
        helper = new DBHelper(getActivity().getApplicationContext(),DBversion,DBasset,DBinsert);
        // Each row is a String[] with one entry per column, and SQL nulls become "". With no row,
        // updateScreen and enter01 leave the screen as it is.
        list =helper.executeSQL("select * from oogiri where access = 0 order by number asc;");
        // This is the row count, so num stays within 0 to maxnum-1 whenever there is a row.
        maxnum=list.size();//動的

        // Shows the row at index 0 as soon as the view exists.
        updateScreen();



        //各ボタン操作
        return01.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // getActivity() returns null once the fragment is detached, and the check then
                // skips the view switch.
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.changeview(1,0);
                }
            }
        });

        enter01.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                if(list.isEmpty()){
                    return;
                }
                // For each of columns 0 to 10 the text gets one line, giving "No.<col0>", then
                // "内容：<col1>", then columns 2 to 10 on lines of their own, so every row must have
                // at least 11 columns.
                str="No.";
                str=str+list.get(num)[0]+"\n";
                str=str+"内容：";
                str=str+list.get(num)[1]+"\n";
                str=str+list.get(num)[2]+"\n";
                str=str+list.get(num)[3]+"\n";
                str=str+list.get(num)[4]+"\n";
                str=str+list.get(num)[5]+"\n";
                str=str+list.get(num)[6]+"\n";
                str=str+list.get(num)[7]+"\n";
                str=str+list.get(num)[8]+"\n";
                str=str+list.get(num)[9]+"\n";
                str=str+list.get(num)[10]+"\n";

                // setCancelable(false) means only the two buttons close the dialog, and the field
                // receives the dialog that show() returns.
                alertDialog =new AlertDialog.Builder(getActivity())
                        .setTitle("以下の内容で変更します。")
                        .setCancelable(false)
                        .setMessage(""+str)
                        .setPositiveButton("オッケー", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity activity = (MainActivity) getActivity();
                                if (activity != null) {
                                    activity.changeview(1,0);
                                }
                            }
                        })
                        .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // alertDialog already refers to this dialog here, because show()
                                // returned it before any button could be pressed.
                                alertDialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        //左ボタン操作
        left01.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Wraps backward: with maxnum 3, num 0 becomes 2. With no rows maxnum is 0 and num
                // becomes -1, which updateScreen never reads because it returns early on an empty
                // list.
                if(num<=0) {
                    num = maxnum-1;
                }else{
                    num--;
                }
                updateScreen();
            }
        });

        //右ボタン操作
        right01.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Wraps forward: with maxnum 3, num 2 becomes 0.
                if(num>=maxnum-1){
                    num=0;
                }else{
                    num++;
                }
                updateScreen();
            }
        });

        //チェックボックス操作
        checkbox01.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
            }
        });


    }

    //画面更新処理
    private void updateScreen(){
        if(list.isEmpty()){
            return;
        }
        // Column 0 and columns 7 and 8 go to the label on separate lines; the edit fields take
        // columns 1, 2, 4 and 5, and column 3 is not shown.
        number01.setText("NO."+list.get(num)[0]+"\n"+list.get(num)[7]+"\n"+list.get(num)[8]);
        kaitou01.setText(""+list.get(num)[1]);
        kaitou02.setText(""+list.get(num)[2]);
        kaitou03.setText(""+list.get(num)[4]);
        kaitou04.setText(""+list.get(num)[5]);
        // Only the exact string "0" checks the box; any other value, including "" from an SQL
        // null, clears it.
        if(list.get(num)[10].equals("0")){
            checkbox01.setChecked(true);
        }else{
            checkbox01.setChecked(false);
        }

        // Column 11 must hold at least 12 characters laid out as yyyyMMddHHmm, which become
        // "yyyy/MM/dd HH:mm"; anything shorter throws StringIndexOutOfBoundsException.
        time01.setText(list.get(num)[11].substring(0,4)+"/"+list.get(num)[11].substring(4,6)+"/"+list.get(num)[11].substring(6,8)
                +" "+list.get(num)[11].substring(8,10)+":"+list.get(num)[11].substring(10,12));
    }

}
