/*
 * Posts a map of parameters as a form through CollectionInfo.doPost on a newly started thread,
 * then hands the response to the callback on the activity's UI thread. Every send starts its own
 * thread, so nothing serialises concurrent calls and their callbacks can arrive in any order.
 */
package com.zenvono.pay.net;

import android.app.Activity;

import com.welvivio.sanguocard.CollectionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 以Post表单提交参数，在后台线程请求，在UI线程回调
 */
public class HttpRequest {

    public interface Callback {
        /**
         * @param result 响应内容，请求失败时为null
         */
        void onResult(String result);
    }

    public void send(final Activity activity, final String url, final Callback callback,
            final Map<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = post(url, params);
                // The switch to the UI thread is what lets callbacks such as GiftClaimCallback
                // touch views directly.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }

    private static String post(String url, Map<String, String> params) {
        // Form pairs follow the map's iteration order, so a HashMap gives no fixed field order.
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        return CollectionInfo.doPost(form, url);
    }
}
