package com.dorsarex.music.bean;

/**
 * 主页上方 分类 Tab
 *
 */

public class TabHomepageListInfo {
}
