/*
 * Hosts the app's screens and, at startup, prepares the local SQLite data and syncs it with a web
 * server. onCreate starts the ad banner, prepares the database through DBHelper, loads every row
 * of oogiri into list, and starts an ExecTask. A user with no stored id first asks the server for
 * one, and the reply handler then sends the local row count as an update request. AsyncState tells
 * the shared listener which reply it is handling. The update reply is parsed into rows, inserted,
 * and the attached select001 fragment reloads. changeview swaps the fragment shown in the
 * container by a numeric code.
 */
package jp.elletor.oogirimaker;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * These fragment objects are created once and reused each time changeview shows them.
     */
    Select001Fragment select001 = new Select001Fragment();
    Select002Fragment select002 = new Select002Fragment();
    Mondai001Fragment mondai001 = new Mondai001Fragment();
    ChangeFragment changeFragment = new ChangeFragment();
    Make001Fragment make001 = new Make001Fragment();
    private DBHelper helper;
    private int DBversion;
    String DBasset;
    String DBinsert;

    private ExecTask extask01;
    /**
     * Holds the oogiri rows ordered by numeric number; its size is sent to the server as the count
     * of rows held locally.
     */
    ArrayList<String[]> list;//Activity　DBのクエリ
    ArrayList<String[]> updateData = new ArrayList<String[]>(); //WEBのクエリ
    String yournumber = "";
    int userid = 0;
    // ここから共通情報
    SharedPreferences data;
    SharedPreferences.Editor editor;
    /**
     * Listener state: 0 means waiting for the id reply, 1 means waiting for the update reply, and
     * 2 means done. It is set before each execute because the listener reads it when the reply
     * arrives.
     */
    int AsyncState = 0;

    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //アドモブ
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                mAdView = findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        });


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // DB前処理
        DBversion = Integer.parseInt(getString(R.string.db_version));
        DBasset = getString(R.string.db_asset);
        DBinsert = getString(R.string.db_insert);
        helper = new DBHelper(getApplicationContext(), this.DBversion, this.DBasset,this.DBinsert);
        try {
            // An IOException shows a toast and startup continues, and the query below still runs.
            helper.createEmptyDataBase();
        } catch (IOException e) {
            Toast.makeText(MainActivity.this, "データベースが作成できませんでした。", Toast.LENGTH_SHORT).show();
        } catch (SQLException sqle) {
            throw sqle;
        }
        data = getSharedPreferences("DataSave", MODE_PRIVATE);
        editor = data.edit();
        // 0 is the default and means no user id has been stored yet.
        userid = data.getInt("USERID",0);
        Log.d("USERID:",""+userid);
        if (helper == null){
            helper = new DBHelper(getApplicationContext(), this.DBversion, this.DBasset,this.DBinsert);
        }
        list = helper.executeSQL("select * from oogiri order by CAST(number AS int) asc;");//ここで、全件を抽出＆リストに格納
        Log.d("list.size()>>>",""+list.size());

        if (userid == 0){
            AsyncState = 0;
            extask01 = new ExecTask();
            extask01.setListener(createListener());
            extask01.execute("https://app-server.example/id.html", " ");
        }else{
            // listの件数をリクエストとして飛ばす
            AsyncState = 1;
            extask01 = new ExecTask();
            extask01.setListener(createListener());
            // The extra empty argument makes the body "params=N,", for example "params=12," for 12
            // rows, while the listener's request sends "params=12".
            extask01.execute("https://app-server.example/update.html", "" + list.size(),"");
        }

        // The first screen is shown at once, without waiting for any network reply.
        changeview(1,0);
    }
    /**
     * Each task gets a new listener, but all of them read and write the activity's AsyncState, so
     * that field decides how a reply is handled.
     */
    private ExecTask.Listener createListener(){
        return new ExecTask.Listener() {
            @Override
            public void onSuccess(String result) {
                if (AsyncState == 0){
                    Log.d("ASync",""+result);
                    // body部分を取り出す
                    if (result.length() > 13){
                        try{
                            // The text between the body tags must be an integer; for example,
                            // "<body>42</body>" stores 42. On any failure the id stays 0, so the
                            // next launch asks again.
                            int useridtmp = Integer.parseInt(result.substring(result.indexOf("<body>")+6,result.indexOf("</body>")));
                            editor.putInt("USERID",useridtmp);
                            editor.apply();
                            Log.d("USERID",""+useridtmp);
                        }catch (Exception e3){
                            Log.d("Exception0",""+e3);
                        }

                    }
                    // The update request is sent whether or not an id was stored.
                    AsyncState = 1;
                    // list(SQLDB)の件数を送信すると、多い場合は、追加分をWEB側から送信してくる
                    extask01 = new ExecTask();
                    extask01.setListener(createListener());
                    extask01.execute("https://app-server.example/update.html", "" + list.size());
                }else if (AsyncState == 1){
                    // Set to 2 before parsing, so later replies are ignored even if parsing
                    // throws.
                    AsyncState = 2;
                    //取り出し
                    try{
                        String bodytmp = result.substring(result.indexOf("<body>")+6,result.indexOf("</body>"));
                        // 先頭の数値が1件あたりの項目数
                        int arraynum = Integer.parseInt(bodytmp.substring(0, bodytmp.indexOf("<p>")));
                        String[] stmp = new String[arraynum];

                        while (bodytmp.length() > 0){
                            String atmp = bodytmp.substring(bodytmp.indexOf("<p>")+3,bodytmp.indexOf("</p>"));
                            for (int i = 0; i < arraynum; i++) {
                                // Once a row's text is used up, the remaining columns are filled
                                // with "".
                                if (atmp.length() > 0){
                                    stmp[i] = atmp.substring(0, atmp.indexOf(","));
                                    atmp = atmp.substring(atmp.indexOf(",") + 1);
                                }else {
                                    stmp[i] = "";
                                }
                            }
                            // stmp is reused for every row, so a copy is stored.
                            updateData.add(stmp.clone());//ここで、完成系を追加。
                            bodytmp = bodytmp.substring(bodytmp.indexOf("</p>") + 4);
                        }

                        // UPDATE時の処理　insert 文の作成
                        for (int i = 0; i < updateData.size(); i++) {
                            String sqlins = "insert into oogiri VALUES(";
                            for (int j = 0; j < updateData.get(i).length - 1; j++) {
                                sqlins += ("\"" + updateData.get(i)[j].replace("\"", "\"\"") + "\",");
                            }
                            sqlins += ("\"" + updateData.get(i)[(updateData.get(i).length - 1)].replace("\"", "\"\"") + "\"");
                            sqlins += (");");
                            helper.executeSQL(sqlins);
                            Log.d("謎かけ追加No.",""+updateData.get(i)[0]);
                        }
                        Toast toast = Toast.makeText(getApplicationContext() ,"新しい大喜利が追加されました。", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();


                        // If select001 is attached under its tag, getDB reloads it so the new rows
                        // appear; the list field itself is not refreshed.
                        FragmentManager manager2 = getSupportFragmentManager();
                        Fragment myfragment = manager2.findFragmentByTag("select001");
                        if (myfragment != null && (myfragment instanceof Select001Fragment )) {
                            Select001Fragment f = (Select001Fragment)myfragment;
                            f.getDB();
                        }

                    }catch (Exception e5){
                        Log.d("Exception0",""+e5);
                    }

                }
            }
        };
    }

    /**
     * firstnum selects the screen: 1 is select001, 2 is mondai001 with tappednum passed as
     * "number", 3 is make001, 4 is select002 and 5 is changeFragment; any other value does
     * nothing.
     */
    public void changeview(int firstnum,int tappednum){
        if(firstnum==1){  //最初のviwe
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            // onBackPressed is empty in this class, so the back button does not pop these entries.
            ft.addToBackStack(null);//ここで前のフラグメントが保存される
            ft.replace(R.id.container, select001,"select001");
            ft.commit();
        }else if(firstnum==2){
            Bundle bundle = new Bundle();//フラグメントにデータを渡す準備
            bundle.putInt("number",tappednum);// この中に入れるものは現在のIDを入れる
            // The same mondai001 instance is reused, so each call replaces the previous number.
            mondai001.setArguments(bundle);

            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(null);//ここで前のフラグメントが保存される
            ft.replace(R.id.container, mondai001,"mondai001");
            ft.commit();
        }else if(firstnum==3){
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(null);//ここで前のフラグメントが保存される
            ft.replace(R.id.container, make001,"make001");
            ft.commit();
        }else if(firstnum==4){
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(null);//ここで前のフラグメントが保存される
            ft.replace(R.id.container, select002,"select002");
            ft.commit();
        }else if(firstnum==5){
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(null);//ここで前のフラグメントが保存される
            ft.replace(R.id.container, changeFragment,"changeFragment");
            ft.commit();
        }
    }


    // 何もしない
    @Override
    public void onBackPressed() {
    }
}
