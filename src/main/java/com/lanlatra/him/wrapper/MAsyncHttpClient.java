/*
 * Empty subclass of the loopj AsyncHttpClient; it adds and overrides nothing, so it behaves
 * exactly like its parent.
 */
package com.lanlatra.him.wrapper;

import com.loopj.android.http.AsyncHttpClient;

public class MAsyncHttpClient extends AsyncHttpClient {
}
