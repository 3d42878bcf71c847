/*
 * Converts discover-page JSON into DiscoverBean rows. getRefreshDiscovers builds the first page:
 * the hot marks, then one divider row of type 1 with all other fields null, then the not-hot
 * marks. getLoadDiscovers builds later pages from the not-hot marks only, with no divider. Each
 * mark row has type 0, the use count as text, and the parsed Mark itself.
 */
package com.lanlatra.him.adapter.control;

import com.alibaba.fastjson.JSON;
import com.lanlatra.him.adapter.bean.DiscoverBean;
import com.lanlatra.him.dao.Mark;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现Mark列表管理类，用于在JSON中解析标签集合的信息
 */
public class DiscoverManager {

    /**
     * Both hotMarks and notHotMarks must be present or JSONException is thrown. The divider is
     * added even when both arrays are empty, so the list has at least one row; for example, 2 hot
     * and 3 not-hot marks give 6 rows with the divider at index 2.
     */
    public List<DiscoverBean> getRefreshDiscovers(JSONObject jsonObject) throws JSONException {
        JSONArray jsonHots = jsonObject.getJSONArray("hotMarks");
        JSONArray jsonNoHots = jsonObject.getJSONArray("notHotMarks");
        List<DiscoverBean> discoverBeans = new ArrayList<>();
        Mark mark;
        JSONObject object;
        //解析HotMark
        for (int i = 0; i < jsonHots.length(); i++) {
            object = jsonHots.getJSONObject(i);
            //转化成mark
            mark = JSON.parseObject(object.toString(), Mark.class);
            DiscoverBean discover = new DiscoverBean(0, mark.getIconThumbUrl(),
                    mark.getTitle(), String.valueOf(mark.getUseCount()), mark.getColor(), mark);
            discoverBeans.add(discover);
        }
        //中间的标签布局位Label
        DiscoverBean discover = new DiscoverBean(1, null, null, null, null, null);
        discoverBeans.add(discover);
        //解析NotHotMark
        for (int i = 0; i < jsonNoHots.length(); i++) {
            object = jsonNoHots.getJSONObject(i);
            //转化成mark
            mark = JSON.parseObject(object.toString(), Mark.class);
            discover = new DiscoverBean(0, mark.getIconThumbUrl(),
                    mark.getTitle(), String.valueOf(mark.getUseCount()), mark.getColor(), mark);
            discoverBeans.add(discover);
        }
        return discoverBeans;
    }

    /**
     * A missing notHotMarks key throws JSONException; an empty array gives an empty list.
     */
    public List<DiscoverBean> getLoadDiscovers(JSONObject jsonObject) throws JSONException {
        JSONArray jsonNoHots = jsonObject.getJSONArray("notHotMarks");
        List<DiscoverBean> discoverBeans = new ArrayList<>();
        Mark mark;
        JSONObject object;
        DiscoverBean discover;
        //解析NotHotMark
        for (int i = 0; i < jsonNoHots.length(); i++) {
            object = jsonNoHots.getJSONObject(i);
            //转化成mark
            mark = JSON.parseObject(object.toString(), Mark.class);
            discover = new DiscoverBean(0, mark.getIconThumbUrl(),
                    mark.getTitle(), String.valueOf(mark.getUseCount()), mark.getColor(), mark);
            discoverBeans.add(discover);
        }
        return discoverBeans;
    }
}
