/*
 * Handles the counter call's result. When response.a() holds, it turns the body into JSON text,
 * parses it and logs the "Message" value if it equals "1". Failures are ignored.
 */
package app.ads;

import app.network.DebugSettings;

import c.b.b.p;

import f.J;

import org.json.JSONException;
import org.json.JSONObject;

public final class CounterCallback implements f.d_2<Object> {
    @Override
    public void a(f.b_2<Object> call, J<Object> response) {

        if (response.a()) {
            JSONObject jsonObject = null;
            try {
                // A body without a "Message" key, or one that isn't a JSON object, throws
                // JSONException, which is printed and dropped.
                jsonObject = new JSONObject(new p().a(response.b));
                if (jsonObject.getString("Message").equals("1")) {
                    DebugSettings.logInfo("ClsCommon", "" + jsonObject.getString("Message").toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Failures, including NoInternetException from the interceptor, end here and are silently
     * ignored.
     */
    @Override
    public void a(f.b_2<Object> call, Throwable t) {

    }
}
