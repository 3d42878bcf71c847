package com.lanlatra.him.adapter.bean;

/**
 * Adapter中的Item需要显示的字符串信息，此类为规范对象
 */
public interface BaseBean {

}
