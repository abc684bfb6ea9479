package de.fennenex.helper;

import b.e.a.a.A;

public class RequestSender
{
    private static b.e.a.a.e_2 client = new b.e.a.a.e_2();

    public static void sendRequest(String url, A params, b.e.a.a.h responseHandler)
    {
        client.a("http://www.alert-service.example/app/" + url, params, responseHandler);
    }


}
