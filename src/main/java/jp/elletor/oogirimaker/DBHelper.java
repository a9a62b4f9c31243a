/*
 * Puts a prepackaged SQLite database from the app's assets into the app's databases directory and
 * runs raw SQL on it, returning the rows as string arrays. The file's user version marks which
 * copy is installed: checkDataBaseExists accepts a file only when that version equals
 * DATABASE_VERSION, and it deletes a file whose version differs. createEmptyDataBase copies the
 * asset when no accepted file exists and then stamps the version, while executeSQL only reads a
 * file that is already in place and returns an empty list otherwise. The version and both file
 * names are static, so every DBHelper shares the values given by the most recent constructor call.
 */
package jp.elletor.oogirimaker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

//データベース制御

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Compared with the database file's user version; each new DBHelper overwrites it.
     */
    private static int DATABASE_VERSION = 2;
	private static String DATABASE_NAME;//ユーザー入力ファイル
	private static String DB_NAME_ASSET;//アセットファイル
    private final Context mContext;
    /**
     * Resolved from the name passed to the constructor, and used by every open, copy and delete
     * except copyDataBaseFromAsset2.
     */
    private final File mDatabasePath;

    // コンストラクタ
    DBHelper(Context context,int version,String in_asset,String in_DATABASE_NAME) {
		super(context, DATABASE_NAME, null, version);
        // These static assignments also change the version and asset that any DBHelper created
        // earlier will use.
        DATABASE_VERSION=version;
		DB_NAME_ASSET=in_asset;
		DATABASE_NAME=in_DATABASE_NAME;
        mContext = context;
        mDatabasePath = context.getDatabasePath(in_DATABASE_NAME);
        Log.d(">>>",""+mDatabasePath+">>");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Nothing is created here, because the schema and data come from the copied asset file.
        Log.d("debug", "onCreate(SQLiteDatabase db)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("debug", "onUpgrade(SQLiteDatabase db)");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Sending downgrades to onUpgrade replaces SQLiteOpenHelper's default onDowngrade, which
        // throws when the version goes down.
        this.onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * Copies the asset only when checkDataBaseExists returns false, then sets the copied file's
     * version so that the next check accepts it. If the first copy fails, the file is deleted and
     * the copy is retried with copyDataBaseFromAsset2; a second IOException is turned into an
     * Error.
     */
    public void createEmptyDataBase() throws IOException{
        SQLiteDatabase checkDB = null;
        boolean dbExists = checkDataBaseExists(); //データベースが存在確認する
        Log.d(">>>","createEmptyDataBase start");
        if(dbExists){
            Log.d("データベース", "：既に作成済み");
            // 既にデータベースがあるので何もしない
        }else{
            Log.d("データベース", "：今から作成する");
            this.getReadableDatabase();
            try{
                //外部からデータベースをコピー
                copyDataBaseFromAsset();
                final String path = mDatabasePath.getAbsolutePath();
                try {
                    // If the file cannot be opened, checkDB stays null and the version is left
                    // unset.
                    checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                } catch (SQLiteException e) {}
                if (checkDB != null) {
                    // データベースのバージョンを変更
                    checkDB.setVersion(DATABASE_VERSION);
                    Log.d("DATABASE_VERSION(新規設定)", "" + checkDB.getVersion());
                    // データベースを閉じる
                    checkDB.close();
                }
            }catch(IOException e){
                //失敗した場合はDB削除してしまう
                deleteDataBase();
                // FileOutputStream truncates whatever the failed copy left, so the retry always
                // writes the asset from its start.
                this.getReadableDatabase();
                try{
                    //外部からデータベースをコピー
                    Log.d(">>>>","IOException");
                    copyDataBaseFromAsset2();
                    final String path = mDatabasePath.getAbsolutePath();
                    try {
                        checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                    } catch (SQLiteException sqle) {}
                    if (checkDB != null) {
                        // データベースのバージョンを変更
                        checkDB.setVersion(DATABASE_VERSION);
                        Log.d("DATABASE_VERSION(新規設定)", "" + checkDB.getVersion());
                        // データベースを閉じる
                        checkDB.close();
                    }
                }catch(IOException rx){
                    // Error is unchecked, so this failure is not reported through the method's
                    // IOException.
                    throw new Error("Error copying database");
                }
            }

        }
        Log.d(">>>","createEmptyDataBase end");
    }



    /**
     * Returns true only when the file opens read-only and its version equals DATABASE_VERSION. For
     * example, a file at version 1 with DATABASE_VERSION 2 is closed, deleted and reported as
     * missing.
     */
    private boolean checkDataBaseExists(){
        SQLiteDatabase checkDB = null;
        //データベースがあるかチェック
        final String path = mDatabasePath.getAbsolutePath();
        try{
            checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        }catch(SQLiteException e){
            //データベースはまだ存在していない
        }
        // A file that is missing or cannot be opened ends up here, and nothing is deleted.
        if(checkDB == null){
            //DBがないので作成する
            return false;
        }
        //バージョンをチェック
        if(checkDB.getVersion()==DATABASE_VERSION){
            //DBはあるしバージョンも同じなので作成しない
            checkDB.close();
            return true;
        }else{
            //DBはあるがバージョンが異なるのでアプリ内のDBを削除。(作り直す必要が有る)
            checkDB.close();
            File f = new File(path);
            f.delete();
            return false;
        }
    }

    //アプリ内のデータベースを削除する
    public void deleteDataBase(){
        // checkDataBaseExists has already deleted a file with a different version, so this only
        // deletes a file whose version matches; a file that cannot be opened is left in place.
        boolean dbExists = checkDataBaseExists(); //データベースが存在確認する
        Log.d(">>>","deleteDataBase start:" + dbExists);

        if(dbExists){
            final String path = mDatabasePath.getAbsolutePath();
            Log.d(">>>","deleteDataBase start" + path);
            File f = new File(path);
            f.delete();
            Log.d(">>>","deleteDataBase end");
        }
    }

    //外部のデータベースファイルを、アプリ内の指定場所にコピーする
    private void copyDataBaseFromAsset() throws IOException{
        Log.d(">>>","copyDataBaseFromAsset start");
        // try-with-resources closes both streams even when read or write throws.
        try (InputStream is = mContext.getAssets().open(DB_NAME_ASSET);
             OutputStream os = new FileOutputStream(mDatabasePath)) {
            final byte [] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks, and the loop stops when read returns 0 or -1.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
        }
        Log.d(">>>","copyDataBaseFromAsset end");
    }


    //databasesフォルダを作成してからアセットをコピーする
    private void copyDataBaseFromAsset2() throws IOException{
        Log.d(">>>","copyDataBaseFromAsset2 start");
        File f = mContext.getDatabasePath(DATABASE_NAME);
        // Creates the databases directory before the FileOutputStream needs it.
        new File(f.getParent()).mkdirs();//databasesフォルダが存在しない場合、作っておく。
        //Asset内のファイルのInputStreamを取得。
        try (InputStream is = mContext.getAssets().open(DB_NAME_ASSET);
             OutputStream os = new FileOutputStream(f)) {
            byte[] buf = new byte[1024];
            int len;
            // The loop runs until read returns -1 at the end of the stream, and a 0-length read
            // writes nothing.
            while ((len = is.read(buf)) >= 0) {
                os.write(buf, 0, len);
            }
            os.flush();
        }
        Log.d(">>>","copyDataBaseFromAsset2 end");
    }



    //SQL文を発行して戻り値をListに入れて渡す。
    public ArrayList<String[]> executeSQL(String inString){
        ArrayList<String[]> outputList = new ArrayList<>();
        // A missing file or a file with a different version gives an empty list, and the second
        // case also deletes the file.
        if(checkDataBaseExists()){
            final String path = mDatabasePath.getAbsolutePath();
            SQLiteDatabase db = null;
            try{
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                Cursor cursor = db.rawQuery(inString, null);
                cursor.moveToFirst();
                // One array per row, sized to the column count, with SQL nulls stored as "" so
                // that callers can compare and slice every entry.
                for (int i = 0; i < cursor.getCount(); i++) {
                    String[] inputArray=new String[cursor.getColumnCount()];
                    for (int j = 0; j < cursor.getColumnCount(); j++) {
                        if (cursor.getString(j)!= null) {
                            inputArray[j]=cursor.getString(j);
                        }else{
                            inputArray[j]="";
                        }
                    }
                    cursor.moveToNext();
                    outputList.add(inputArray.clone());
                }
                cursor.close();
            }catch(SQLiteException sqle){
            }
            if(db != null){
                db.close();
            }
        }

        return outputList;
    }
}
