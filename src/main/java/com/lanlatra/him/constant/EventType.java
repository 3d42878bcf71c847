/*
 * Event type labels read from string resources once, when the class is first used.
 */
package com.lanlatra.him.constant;

import com.lanlatra.him.R;
import com.lanlatra.him.utils.App;

public class EventType {
    public static final String TEXT    = App.getString(R.string.event_type_text);
    public static final String PICTURE = App.getString(R.string.event_type_picture);
    public static final String POI     = App.getString(R.string.event_type_poi);
}
