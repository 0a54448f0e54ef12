/*
 * A plain holder for the about-us fields, with one getter and setter pair for each.
 */
package com.dorsarex.music.bean;

/**
 * 关于我们：更新时间（毫秒）、简介、客服QQ、邮箱
 */
public class AboutUsInfo {
    /**
     * A primitive long, so it reads 0 until it is set.
     */
    private long updatetime;
    private String detail;
    private String servicQq;
    private String email;

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getServicQq() {
        return servicQq;
    }

    public void setServicQq(String servicQq) {
        this.servicQq = servicQq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
