/*
 * Sends one HTTP POST on a background thread and hands the response body to a listener on the main
 * thread. doInBackground takes the URL as the first argument, joins the rest into one form body
 * "params=a,b,c", posts it as UTF-8 and, on a 200 reply, returns the reply text with its line
 * breaks dropped. If the TLS handshake fails, it opens a fresh connection to the same URL and
 * tries once more. An IO failure or a status other than 200 gives an empty string, which
 * onPostExecute still passes to the listener.
 */
package jp.elletor.oogirimaker;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;

public class ExecTask extends AsyncTask<String, Void, String> {

    /**
     * Receives the reply body on the main thread; it is called with "" when nothing was read.
     */
    interface Listener {
        void onSuccess(String str);
    }

    /**
     * Set through setListener before execute; if it is still null when the task ends, the result
     * is dropped.
     */
    private Listener listener;

    @Override
    protected String doInBackground(String... params) {
        // At least two arguments are required, or params[1] throws; for example, execute(url, "5",
        // "") builds "params=5" and then appends "," + "" to give "params=5,".
        String requestUrl = params[0];
        String requestParam = "params=" + params[1];//POSTするデータ
        for (int i = 2; i < params.length; i++) {
            requestParam += (","  + params[i]);
        }
        StringBuilder stringBuilder = new StringBuilder();
        HttpURLConnection connection = null;

        try{
            URL url = new URL(requestUrl);
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("POST");
            // Redirects are not followed, so a 3xx reply counts as non-200 and yields an empty
            // result.
            connection.setInstanceFollowRedirects(false);
            connection.setDoOutput(true);
            // Both timeouts are in milliseconds: 10 s to read and 20 s to connect.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(20000);
            connection.connect(); // 接続

            // POSTするとき
            OutputStream outputStream = null;
            // A failed write is only logged; the status code is still read below.
            try {
                outputStream = connection.getOutputStream();
                //POSTデータ送信
                outputStream.write(requestParam.getBytes("UTF-8"));
                outputStream.flush();
            } catch(IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null)
                    outputStream.close();
            }

            if(connection.getResponseCode() == 200) {
                //getInputStreamで取得する。
                InputStream is = connection.getInputStream();

                // The reader uses the platform default charset, and lines are appended without
                // separators.
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = in.readLine()) != null) {
                    stringBuilder.append(line);
                }

                is.close();
            }
        }catch (SSLHandshakeException e){
            Log.d("SSLHandshakeException","発生！！");
            // SSLで失敗した場合はhttpsのまま一度だけ再接続する(httpには落とさない)
            connection.disconnect();
            try {
                URL url = new URL(requestUrl);
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");
                connection.setInstanceFollowRedirects(false);
                connection.setDoOutput(true);
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(20000);
                connection.connect(); // 接続

                // POSTするとき
                OutputStream outputStream = null;
                try {
                    outputStream = connection.getOutputStream();
                    //POSTデータ送信
                    outputStream.write(requestParam.getBytes("UTF-8"));
                    outputStream.flush();
                    Log.d("debug", "flush"+params[1]);
                } catch(IOException e2) {
                    e2.printStackTrace();
                } finally {
                    if (outputStream != null)
                        outputStream.close();
                }

                if(connection.getResponseCode() == 200) {
                    //getInputStreamで取得する。
                    InputStream is = connection.getInputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = in.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    is.close();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }catch(IOException e4) {
            e4.printStackTrace();
        } finally {
            // Disconnects whichever connection is current, which is the retry connection if the
            // handshake path replaced it.
            if (connection != null) connection.disconnect();
        }
        return stringBuilder.toString();
    }
    /**
     * Reads the stream as UTF-8, joins lines without separators and closes the stream, logging any
     * error from close instead of throwing it.
     */
    public String readInputStream(InputStream is) throws IOException, UnsupportedEncodingException {

        StringBuffer sb = new StringBuffer();
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String st;
        while ((st = br.readLine()) != null) {
            sb.append(st);
        }
        try {
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The result is delivered even when it is empty, so the listener must handle "".
        if (listener != null)
            listener.onSuccess(result);
    }

    /**
     * Must be called before execute, because onPostExecute reads the field when the task finishes.
     */
    void setListener(Listener listener) {
        this.listener = listener;
    }
}
