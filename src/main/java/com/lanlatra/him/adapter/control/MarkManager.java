/*
 * Turns a server JSONArray of marks into MarkBean objects by writing it back to JSON text and
 * letting fastjson map each element.
 */
package com.lanlatra.him.adapter.control;

import com.alibaba.fastjson.JSON;
import com.lanlatra.him.adapter.bean.MarkBean;

import org.json.JSONArray;

import java.util.List;

/**
 * 标签列表管理类，用于在JSON中解析标签集合的信息
 */
public class MarkManager {

    /**
     * Each object of the array becomes one MarkBean, in the same order.
     */
    public List<MarkBean> getMarkBeans(JSONArray jsonMarks) {
        // A null array throws NullPointerException on toString, and an empty array gives an empty
        // list.
        return JSON.parseArray(jsonMarks.toString(), MarkBean.class);
    }
}
