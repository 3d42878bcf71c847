/*
 * Empty subclass of the loopj RequestParams; it behaves exactly like its parent.
 */
package com.lanlatra.him.wrapper;

import com.loopj.android.http.RequestParams;

public class MRequestParams extends RequestParams {
}
