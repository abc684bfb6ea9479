/*
 * POSTs form parameters to a path under one fixed service base address through one shared
 * asynchronous client, and hands the response to the given handler.
 */
package de.fennenex.helper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class RequestSender
{
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void sendRequest(String url, RequestParams params, ResponseHandlerInterface responseHandler)
    {
        client.post("https://www.alert-service.example/app/" + url, params, responseHandler);
    }


}
