/*
 * Shows a paged list of rows read from the oogiri table through DBHelper, 18 rows to a sub-page,
 * each drawn as a button whose tap hands the row's first column to MainActivity.changeview(2,
 * ...). The fields list, pages, subpage, submaxpage and sortid are shared state: getDB fills list,
 * and setpages and selectbutton read it, so getDB must run before either of them. initialize
 * counts the sub-pages of each stage, then loads and draws the current one. The spinner reloads
 * the rows in a new order, and the arrow buttons step through sub-pages with wraparound. The share
 * button either switches view in debug mode or posts a random message through a matching app or a
 * web intent.
 */
package jp.elletor.oogirimaker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Select001Fragment extends Fragment {
    /**
     * Opened as the private "DataSave" preferences in onViewCreated; editor writes the TODAY key
     * after a share.
     */
    SharedPreferences data;
    SharedPreferences.Editor editor;
    /**
     * Created lazily by the first getDB call and reused by every later query.
     */
    private DBHelper helper;
    /**
     * DBversion, DBasset and DBinsert are read from string resources in initialize, before its
     * first getDB call, because the DBHelper constructor needs all three.
     */
    private int DBversion;
    String DBasset;
    String DBinsert;
    /**
     * Holds one name per top-level page; maxpages is its length, so subpage and submaxpage get one
     * slot per stage.
     */
    String[] stagename ={"大喜利なぞかけ"};
    /**
     * Order matters: the selected position becomes sortid, where 0 loads rows in ascending number
     * order and 1 in descending order.
     */
    String[] spinnerItems = {"ソートなし", "新着順"};
    /**
     * pages is 1-based, so every per-stage array is indexed with pages-1.
     */
    int pages = 1;
    int maxpages=stagename.length;
    /**
     * Saves pages while initialize temporarily points pages at each stage in turn.
     */
    int pages2;
    /**
     * subpage is the 1-based current sub-page of each stage; 0 means unset, and initialize raises
     * it to 1. submaxpage holds the sub-page count for each stage.
     */
    int[] subpage=new int[maxpages];
    int[] submaxpage=new int[maxpages];
    int sortid=0;

    /**
     * Matches the 18 start buttons; sub-page k covers list indices (k-1)*18 to (k-1)*18+17.
     */
    private final int maxnum= 18;
    Random rand = new Random();

    /**
     * Rows returned by executeSQL; setpages shows element 1 of each row, and selectbutton parses
     * element 0 as an int.
     */
    ArrayList<String[]> list;
    Button make001;
    ImageButton right01,left01,twitter01,subup01,subdown01;
    ImageView select01;
    /**
     * start01..start18 pair with textstart01..textstart18 by number; slot n shows list row
     * (subpage-1)*18 + n-1.
     */
    ImageButton start01, start02, start03, start04, start05
            , start06, start07, start08, start09, start10
            , start11, start12, start13, start14, start15
            , start16, start17, start18;
    TextView textselect01, textstart01, textstart02,   textstart03,textstart04,textstart05
            , textstart06, textstart07, textstart08, textstart09, textstart10
            , textstart11, textstart12, textstart13, textstart14, textstart15
            , textstart16, textstart17, textstart18;
    Spinner sort01;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_select001, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        make001 = view.findViewById(R.id.make001);
        left01 = view.findViewById(R.id.left01);
        twitter01 = view.findViewById(R.id.twitter01);
        subup01= view.findViewById(R.id.subup01);
        right01 = view.findViewById(R.id.right01);
        subdown01= view.findViewById(R.id.subdown01);
        select01 = view.findViewById(R.id.select01);
        start01 = view.findViewById(R.id.start01);
        start02 = view.findViewById(R.id.start02);
        start03 = view.findViewById(R.id.start03);
        start04 = view.findViewById(R.id.start04);
        start05 = view.findViewById(R.id.start05);
        start06 = view.findViewById(R.id.start06);
        start07 = view.findViewById(R.id.start07);
        start08 = view.findViewById(R.id.start08);
        start09 = view.findViewById(R.id.start09);
        start10 = view.findViewById(R.id.start10);
        start11 = view.findViewById(R.id.start11);
        start12 = view.findViewById(R.id.start12);
        start13 = view.findViewById(R.id.start13);
        start14 = view.findViewById(R.id.start14);
        start15 = view.findViewById(R.id.start15);
        start16 = view.findViewById(R.id.start16);
        start17 = view.findViewById(R.id.start17);
        start18 = view.findViewById(R.id.start18);

        textselect01 = view.findViewById(R.id.textselect01);
        textstart01 = view.findViewById(R.id.textstart01);
        textstart02 = view.findViewById(R.id.textstart02);
        textstart03 = view.findViewById(R.id.textstart03);
        textstart04 = view.findViewById(R.id.textstart04);
        textstart05 = view.findViewById(R.id.textstart05);
        textstart06 = view.findViewById(R.id.textstart06);
        textstart07 = view.findViewById(R.id.textstart07);
        textstart08 = view.findViewById(R.id.textstart08);
        textstart09 = view.findViewById(R.id.textstart09);
        textstart10 = view.findViewById(R.id.textstart10);
        textstart11 = view.findViewById(R.id.textstart11);
        textstart12 = view.findViewById(R.id.textstart12);
        textstart13 = view.findViewById(R.id.textstart13);
        textstart14 = view.findViewById(R.id.textstart14);
        textstart15 = view.findViewById(R.id.textstart15);
        textstart16 = view.findViewById(R.id.textstart16);
        textstart17 = view.findViewById(R.id.textstart17);
        textstart18 = view.findViewById(R.id.textstart18);

        sort01=view.findViewById(R.id.sort01);

        // Done here rather than as a field initializer because it needs the hosting activity.
        data = getActivity().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        editor = data.edit();

        // Must run after every findViewById above, because initialize changes arrow visibility and
        // setpages writes into the text views.
        initialize();
        ArrayAdapter spinnerAdapter= new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A Spinner normally reports its initial selection once it is laid out, so getDB and
        // setpages usually run again with sortid 0 right after initialize.
        sort01.setAdapter(spinnerAdapter);
        sort01.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View spinnerView, int position, long id) {
                // ArrayAdapter uses the position as the item id, so position 0 gives sortid 0
                // (ascending) and position 1 gives sortid 1 (descending). The current sub-page is
                // kept across a re-sort, so the same slots now show different rows.
                sortid=(int)spinner.getSelectedItemId();
                getDB();
                setpages();

            }
            @Override
            public void onNothingSelected(AdapterView<?> spinner) {

            }
        });
        make001.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // getActivity returns null once the fragment is detached, so each handler checks
                // for null before calling changeview.
                MainActivity main = (MainActivity) getActivity();
                if (main != null) {
                    main.changeview(3,0);
                 }
            }
        });
        twitter01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // When the debug resource parses to a nonzero integer, the button opens view 5
                // instead of sharing; parseInt throws if the resource is not an integer.
                if( Integer.parseInt(getString(R.string.debug)) != 0){
                    MainActivity main = (MainActivity) getActivity();
                    if (main != null) {
                        main.changeview(5,0);
                    }
                } else {
                    // メッセージを取得
                    String message = getMessage();
                    //　ツイッターへのシェア処理
                    shareWith("twitter", "大喜利", message);
                    // 文字数確認用ログ
                    Log.d("message>>",message+"\n"+message.length()+"/140文字");
                    // getToday returns 14 digits in yyyyMMddHHmmss form; substring(0,8) keeps only
                    // the year, month and day digits. It is stored after the share activity has
                    // been started.
                    editor.putString("TODAY", getToday().substring(0,8));
                    editor.apply();
                }
            }
        });
        // Both side arrows open view 4, but initialize hides them, so these handlers only matter
        // if they are made visible elsewhere.
        left01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity main = (MainActivity) getActivity();
                if (main != null) {
                    main.changeview(4,0);
                }
            }
        });
        right01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity main = (MainActivity) getActivity();
                if (main != null) {
                    main.changeview(4,0);
                }
            }
        });
        subup01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                    // Steps back one sub-page and wraps from 1 to the last; for example, with
                    // submaxpage 3, subpage 1 becomes 0, which the check turns into 3. setpages
                    // hides this button on sub-page 1, so the wrap is reached only if the button
                    // is visible there.
                    subpage[pages-1]--;
                    if(subpage[pages-1]<1) {
                        subpage[pages-1] = submaxpage[pages-1];
                    }
                    setpages();
            }
        });
        subdown01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                    // Steps forward one sub-page and wraps past the last one back to 1; for
                    // example, with submaxpage 3, subpage 3 becomes 4, which the check turns into
                    // 1.
                    subpage[pages-1]++;
                    if(subpage[pages-1]>submaxpage[pages-1]) {
                        subpage[pages-1] = 1;
                    }
                    setpages();
            }
        });
        // Each start button passes its own 1-based slot number, which selectbutton turns into a
        // list index.
        start01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(1);
            }
        });
        start02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(2);
            }
        });
        start03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(3);
            }
        });
        start04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(4);
            }
        });
        start05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(5);
            }
        });
        start06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(6);
            }
        });
        start07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(7);
            }
        });
        start08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(8);
            }
        });
        start09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(9);
            }
        });
        start10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(10);
            }
        });
        start11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(11);
            }
        });
        start12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(12);
            }
        });
        start13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(13);
            }
        });
        start14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(14);
            }
        });
        start15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(15);
            }
        });
        start16.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(16);
            }
        });
        start17.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(17);
            }
        });
        start18.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectbutton(18);
            }
        });
    }

        /**
         * For each stage it defaults subpage to 1, points pages at that stage, and loads its rows
         * to compute submaxpage as (size-1)/18+1. For example, 40 rows give 39/18+1 = 3, 18 rows
         * give 1, and 0 rows give -1/18+1 = 1, because Java integer division truncates toward
         * zero. It then restores pages, reloads the current stage and draws it.
         */
        public void initialize(){
            left01.setVisibility(View.INVISIBLE);
            right01.setVisibility(View.INVISIBLE);
            // parseInt throws NumberFormatException if the db_version resource is not an integer.
            DBversion= Integer.parseInt(getString(R.string.db_version));
            DBasset=getString(R.string.db_asset);
            DBinsert=getString(R.string.db_insert);
            pages2=pages;
            for(int i = 0; i<maxpages; i++){
                Log.d(">>>?>>>",""+ subpage[i]);
                if(subpage[i]==0){
                    subpage[i]=1;
                }
                pages=i+1;
                getDB();
                submaxpage[i]=((list.size()-1)/maxnum)+1;
            }
            pages=pages2;
            getDB();
            setpages();
        }

    /**
     * Only stage 1 has queries: rows whose access is "-1" are excluded, and the rest are ordered
     * by number. For any other pages or sortid value, list keeps its previous contents.
     */
    public void getDB(){
        if(helper==null) {
            // Uses the application context so the helper does not hold on to the activity.
            helper = new DBHelper(getActivity().getApplicationContext(), DBversion, DBasset, DBinsert);
        }
        if(pages==1) {
            switch (sortid) {
                case 0:
                    // CAST(number AS int) makes the order numeric rather than text order, so for
                    // example 9 comes before 10 instead of after it.
                    list = helper.executeSQL("select * from oogiri where access != \"-1\"  order by CAST(number AS int) asc;");
                    break;
                case 1:
                    list = helper.executeSQL("select * from oogiri where access != \"-1\"  order by CAST(number AS int) desc;");
                    break;
            }
        }
    }

        /**
         * Maps a slot to a list index as (subpage-1)*18 + (slot-1); for example, sub-page 2, slot
         * 3 gives 18+2 = 20. It passes that row's element 0, parsed as an int, to changeview(2,
         * n). setpages makes slots past the end of the list invisible, and invisible views receive
         * no clicks, so only indices below list.size() reach here.
         */
        private void selectbutton(int i){
            MainActivity main = (MainActivity) getActivity();
            Log.d(">>>",""+(((subpage[pages-1]-1)*maxnum)+(i-1)));
            if(pages==1) {
                if(main != null) {
                    main.changeview(2, Integer.parseInt(list.get(((subpage[pages-1]-1)*maxnum) + (i - 1))[0]));
                }
            }
        }


        /**
         * Redraws the header, the 18 slots and the sub-page arrows from list, pages and subpage;
         * getDB must already have filled list for the current stage.
         */
        private void setpages() {
            // 大見出し
            if(submaxpage[pages-1]==1) {
                // The sub-page number in parentheses is added only when the stage has more than
                // one sub-page.
                textselect01.setText( "("+pages +"/" + maxpages + "ページ)\n" + stagename[pages - 1]);
            } else {
                textselect01.setText( "("+pages +"/" + maxpages + "ページ)\n" + stagename[pages - 1]+"("+subpage[pages-1]+")");
            }
            // 中見出し(1-18)
            if( list.size() >= (subpage[pages-1]-1)*maxnum +1)  {
                textstart01.setText( list.get((subpage[pages-1]-1)*maxnum)[1]+"とかけまして・・・");
                start01.setVisibility(View.VISIBLE);
            } else {
                textstart01.setText("");
                start01.setVisibility(View.INVISIBLE);
            }
            if( list.size() >= (subpage[pages-1]-1)*maxnum +2)  {
                textstart02.setText( list.get((subpage[pages-1]-1)*maxnum+1)[1]+"とかけまして・・・");
                start02.setVisibility(View.VISIBLE);
            } else {
                textstart02.setText("");
                start02.setVisibility(View.INVISIBLE);
            }
            if( list.size() >= (subpage[pages-1]-1)*maxnum +3)  {
                textstart03.setText( list.get((subpage[pages-1]-1)*maxnum+2)[1]+"とかけまして・・・");
                start03.setVisibility(View.VISIBLE);
            } else {
                textstart03.setText("");
                start03.setVisibility(View.INVISIBLE);
            }
            if( list.size() >= (subpage[pages-1]-1)*maxnum +4)  {
                textstart04.setText( list.get((subpage[pages-1]-1)*maxnum+3)[1]+"とかけまして・・・");
                start04.setVisibility(View.VISIBLE);
            } else {
                textstart04.setText("");
                start04.setVisibility(View.INVISIBLE);
            }
            if( list.size() >= (subpage[pages-1]-1)*maxnum + 5)  {
                textstart05.setText( list.get((subpage[pages-1]-1)*maxnum+4)[1]+"とかけまして・・・");
                start05.setVisibility(View.VISIBLE);
            } else {
                textstart05.setText("");
                start05.setVisibility(View.INVISIBLE);
            }
            if( list.size() >= (subpage[pages-1]-1)*maxnum +6)  {
                textstart06.setText( list.get((subpage[pages-1]-1)*maxnum+5)[1]+"とかけまして・・・");
                start06.setVisibility(View.VISIBLE);
            } else {
                textstart06.setText("");
                start06.setVisibility(View.INVISIBLE);
            }
            if( list.size() >= (subpage[pages-1]-1)*maxnum +7)  {
                textstart07.setText( list.get((subpage[pages-1]-1)*maxnum+6)[1]+"とかけまして・・・");
                start07.setVisibility(View.VISIBLE);
            } else {
                textstart07.setText("");
                start07.setVisibility(View.INVISIBLE);
            }
            if( list.size() >= (subpage[pages-1]-1)*maxnum +8)  {
                textstart08.setText( list.get((subpage[pages-1]-1)*maxnum+7)[1]+"とかけまして・・・");
                start08.setVisibility(View.VISIBLE);
            } else {
                textstart08.setText("");
                start08.setVisibility(View.INVISIBLE);
            }
            if( list.size() >= (subpage[pages-1]-1)*maxnum +9)  {
                textstart09.setText( list.get((subpage[pages-1]-1)*maxnum+8)[1]+"とかけまして・・・");
                start09.setVisibility(View.VISIBLE);
            } else {
                textstart09.setText("");
                start09.setVisibility(View.INVISIBLE);
            }
            if( list.size() >= (subpage[pages-1]-1)*maxnum +10)  {
                textstart10.setText( list.get((subpage[pages-1]-1)*maxnum+9)[1]+"とかけまして・・・");
                start10.setVisibility(View.VISIBLE);
            } else {
                textstart10.setText("");
                start10.setVisibility(View.INVISIBLE);
            }
            if( list.size() >= (subpage[pages-1]-1)*maxnum +11)  {
                textstart11.setText( list.get((subpage[pages-1]-1)*maxnum+10)[1]+"とかけまして・・・");
                start11.setVisibility(View.VISIBLE);
            } else {
                textstart11.setText("");
                start11.setVisibility(View.INVISIBLE);
            }
            if( list.size() >= (subpage[pages-1]-1)*maxnum +12)  {
                textstart12.setText( list.get((subpage[pages-1]-1)*maxnum+11)[1]+"とかけまして・・・");
                start12.setVisibility(View.VISIBLE);
            } else {
                textstart12.setText("");
                start12.setVisibility(View.INVISIBLE);
            }
            if( list.size() >= (subpage[pages-1]-1)*maxnum +13)  {
                textstart13.setText( list.get((subpage[pages-1]-1)*maxnum+12)[1]+"とかけまして・・・");
                start13.setVisibility(View.VISIBLE);
            } else {
                textstart13.setText("");
                start13.setVisibility(View.INVISIBLE);
            }
            if( list.size() >= (subpage[pages-1]-1)*maxnum +14)  {
                textstart14.setText( list.get((subpage[pages-1]-1)*maxnum+13)[1]+"とかけまして・・・");
                start14.setVisibility(View.VISIBLE);
            } else {
                textstart14.setText("");
                start14.setVisibility(View.INVISIBLE);
            }
            if( list.size() >= (subpage[pages-1]-1)*maxnum +15)  {
                textstart15.setText( list.get((subpage[pages-1]-1)*maxnum+14)[1]+"とかけまして・・・");
                start15.setVisibility(View.VISIBLE);
            } else {
                textstart15.setText("");
                start15.setVisibility(View.INVISIBLE);
            }
            if( list.size() >= (subpage[pages-1]-1)*maxnum +16)  {
                textstart16.setText( list.get((subpage[pages-1]-1)*maxnum+15)[1]+"とかけまして・・・");
                start16.setVisibility(View.VISIBLE);
            } else {
                textstart16.setText("");
                start16.setVisibility(View.INVISIBLE);
            }
            if( list.size() >= (subpage[pages-1]-1)*maxnum +17)  {
                textstart17.setText( list.get((subpage[pages-1]-1)*maxnum+16)[1]+"とかけまして・・・");
                start17.setVisibility(View.VISIBLE);
            } else {
                textstart17.setText("");
                start17.setVisibility(View.INVISIBLE);
            }
            if( list.size() >= (subpage[pages-1]-1)*maxnum +18)  {
                textstart18.setText( list.get((subpage[pages-1]-1)*maxnum+17)[1]+"とかけまして・・・");
                start18.setVisibility(View.VISIBLE);
            } else {
                textstart18.setText("");
                start18.setVisibility(View.INVISIBLE);
            }
            // subup/subdown(<>)
            if(subpage[pages-1]==1) {
                subup01.setVisibility(View.INVISIBLE);
            } else {
                subup01.setVisibility(View.VISIBLE);
            }
            if(subpage[pages-1]==submaxpage[pages-1]) {
                subdown01.setVisibility(View.INVISIBLE);
            } else {
                subdown01.setVisibility(View.VISIBLE);
            }
        }


    /**
     * SNSへのシェア
     * @param packageKeyword SNSの種類を分けるパッケージの一部
     * @param chooserTitle 共有先を選択するタイトル
     * @param url シェアする文字列
     */
    public void shareWith(String packageKeyword, String chooserTitle, String url){
        // 戻り値となる対象パッケージのインテント(リスト)
        List<Intent> targetInit = new ArrayList<Intent>();
        // まずPackageManagerを経由して、PNG形式のメディアや、ACTION_SENDなアクティビティすべてを取得します
        PackageManager pm = getActivity().getPackageManager();
        // Finds every activity that accepts ACTION_SEND with an image/png type, then keeps only
        // the ones whose package matches the keyword.
        Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("image/png");
        List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);
        // ここから、目的のアクティビティをフィルタして行きます
        for (ResolveInfo resInfo : resInfos) {
            // A fresh intent is built for each match so that each one carries its own setPackage
            // target. Only the package name is lowercased, so packageKeyword must already be
            // lowercase to match.
            Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png");
            String packageName = resInfo.activityInfo.packageName;
            // TIPS: パッケージ名にsharekeywordが含まれているかどうか
            if (packageName.toLowerCase().contains(packageKeyword)){
                // インテントにURLを格納します
                intent.putExtra(Intent.EXTRA_TEXT, url);
                // パッケージを絞り込み
                intent.setPackage(packageName);
                // インテントを格納
                targetInit.add(intent);
            }
        }
        // The first matching intent is removed to become the chooser's base, and the rest are
        // offered as extra initial intents; removing it stops the first app from being listed
        // twice.
        if(!targetInit.isEmpty()){
            // 一番最初の要素を取り除き、それを基準に選択ダイアログを作成する
            Intent chooser = Intent.createChooser(targetInit.remove(0), chooserTitle);
            // 絞り込んだアプリケーションを選択先に表示するために、Intentの配列に変換した上で、
            // 今回の取得先であるアプリケーションを追加します
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetInit.toArray(new Parcelable[]{}));
            // For keywords other than "twitter", nothing happens when no package matches.
            startActivity(chooser);
        } else if( packageKeyword.equals("twitter")){
            ////////////////////
            // ツイッターへのシェア
            ////////////////////
            // シェアしたい文字列
            String beforeEncode = "" + url;
            // シェアしたい文字列の事前調整(改行/#)
            beforeEncode = beforeEncode.replace("\n","%0a");
            // Newlines and '#' are percent-encoded by hand so they survive in the query string;
            // the text is otherwise added to the URL as it is, because Uri.parse does not encode
            // it.
            beforeEncode = beforeEncode.replace("#","%23");
            // This web intent is used only when no installed package matched "twitter"; it opens
            // the tweet URL with ACTION_VIEW.
            Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + beforeEncode);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }



    /**
     * Shuffling each three-item list and taking element 0 picks one phrase and one hashtag line at
     * random, then appends the store link, each followed by a newline.
     */
    public String getMessage(){
        ArrayList<String> text01 = new ArrayList<String>();
        ArrayList<String> hashtag = new ArrayList<String>();
        String message = "";
        text01.add("大喜利面白い！！");
        text01.add("懐かしの大喜利！！");
        text01.add("自分で作る大喜利！！");
        Collections.shuffle(text01);
        hashtag.add("#大喜利 #自作 #スッキリ");
        hashtag.add("#大喜利 #自作 #スッキリ #楽しい #自作できる");
        hashtag.add("#大喜利 #自作 #投稿できる");
        Collections.shuffle(hashtag);
        message = message + text01.get(0) + "\n";
        message = message + hashtag.get(0) + "\n";
        message = message + getURL() + "\n";
        return(message);
    }


    /**
     * Formats the current time in the default time zone and locale as 14 digits; the share handler
     * keeps only the first 8.
     */
    private String getToday(){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Returns a fixed store listing address, which getMessage appends as the last line of the
     * shared message.
     */
    public String getURL() {
        return  "https://play.google.com/store/apps/details?id=jp.elletor.oogirimaker";
    }

    public void onBackPressed(){
    }
}
