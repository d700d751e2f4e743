/*
 * Sends a JSON body by HTTP POST off the main thread and acts on the server's reply back on the
 * main thread. PostTask is executed with two strings, the URL and the body. doInBackground returns
 * the reply text, and AsyncTask passes it to onPostExecute. There, the Context given to the
 * constructor opens the private "IsDebug" preferences.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FilterOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugReporter {

    public static class PostTask extends AsyncTask<String, Void, String> {

        public Context context;

        public PostTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strings) {
            // The strings array must hold at least two values. Fewer throws
            // ArrayIndexOutOfBoundsException before the try block is reached.
            String urlString = strings[0]; // URL to call
            String data = strings[1]; //data to post
            // Stays empty unless a 200 reply is read. Lines are joined without separators, so a
            // multi-line reply arrives as one string.
            String response = "";
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Only the read is bounded, at 60 seconds. The connect timeout keeps the
                // connection's default.
                urlConnection.setReadTimeout(60000);
                urlConnection.setRequestMethod("POST");
                // Android's connection sends a POST body without this; the JDK's refuses to.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                FilterOutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                writer.write(data);
                writer.flush();
                // Closing the writer flushes the body and closes the streams beneath it, so the
                // request body is complete before the status is asked for.
                writer.close();
                out.close();
                int responseCode = urlConnection.getResponseCode();
                // Any other status, such as 201 or 500, leaves response empty, and onPostExecute
                // then fails to parse it.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                    br.close();
                }
            } catch (Exception e) {
            } finally {
                // Runs after success and after any caught failure, so the connection is released
                // either way.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return response;
        }

        // Clears the debug flag once the server answers with message 200.
        @Override
        public void onPostExecute(String result) {
            int message = 0;
            try {
                // An empty or non-JSON result throws JSONException here; it is caught and the
                // preference stays unchanged.
                JSONObject object = new JSONObject(result);
                // A missing or non-numeric "message" key also throws JSONException before the
                // check below.
                message = object.getInt("message");

                if (message == 200) {
                    SharedPreferences data = context.getSharedPreferences("IsDebug", Context.MODE_PRIVATE);
                    // apply writes to disk asynchronously, but later reads in this process see
                    // false at once.
                    data.edit().putBoolean("isdebug", false).apply();
                }
            } catch (JSONException e) {
            }
            super.onPostExecute(result);
        }

    }

}
