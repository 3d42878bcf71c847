/*
 * Message and content type labels loaded from resources on first use, so
 * BaseApplication.AppContext must be set before that. The fields are not final and can be
 * reassigned.
 */
package com.lanlatra.him.constant;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;

public class MessageType {
    public static String EVENT   = BaseApplication.AppContext.getString(R.string.msg_type_event);
    public static String MESSAGE = BaseApplication.AppContext.getString(R.string.msg_type_msg);

    public static class Message {
        public static String TEXT    = BaseApplication.AppContext.getString(R.string.content_type_txt);
        public static String PICTURE = BaseApplication.AppContext.getString(R.string.content_type_picture);
    }
}
