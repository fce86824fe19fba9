/*
 * A single AsyncHttpClient that SimpleHttpRequester posts through, shared across requests.
 */
package com.dravibex.pipihappy.core.http;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 全局共用的http客户端
 */
public class HttpRequester {

    public static final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
}
