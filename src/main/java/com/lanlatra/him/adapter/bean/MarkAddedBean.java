package com.lanlatra.him.adapter.bean;

/**
 * 标签列表页面已经添加的Mark的显示类
 */
public class MarkAddedBean {

}
