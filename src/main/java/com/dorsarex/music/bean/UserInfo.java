/*
 * MyApplication stores this object as a fastjson JSON string and parses it back on every read.
 * Every numeric status here is an Integer, so a field missing from the response stays null instead
 * of 0. getSexStr is the only method that derives a value.
 */
package com.dorsarex.music.bean;

import java.io.Serializable;

/**
 * The logged-in user as /api/user/login and /api/user/modify return it, kept by MyApplication.
 * sex: 1 女, 2 男, 0 保密.
 */
public class UserInfo implements Serializable {

    private String id;
    private String sysToken;
    private String phone;
    private String name;
    /**
     * This stays null when absent; getSexStr handles that case.
     */
    private Integer sex;
    private String pic;
    private String bgPic;
    private String sinature;
    /**
     * This stays null when the response leaves it out; unboxing it would throw.
     */
    private Integer isMember;
    private Integer isOpenRingback;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSysToken() {
        return sysToken;
    }

    public void setSysToken(String sysToken) {
        this.sysToken = sysToken;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    /**
     * Only 2 and 1 map to a sex. null, 0 or any other number, such as 3, returns 保密.
     */
    public String getSexStr() {
        // The null test comes before the comparison because comparing with an int unboxes the
        // Integer, and a null one would throw.
        if (sex != null && sex == 2) {
            return "男";
        } else if (sex != null && sex == 1) {
            return "女";
        }
        return "保密";
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getBgPic() {
        return bgPic;
    }

    public void setBgPic(String bgPic) {
        this.bgPic = bgPic;
    }

    public String getSinature() {
        return sinature;
    }

    public void setSinature(String sinature) {
        this.sinature = sinature;
    }

    public Integer getIsMember() {
        return isMember;
    }

    public void setIsMember(Integer isMember) {
        this.isMember = isMember;
    }

    public Integer getIsOpenRingback() {
        return isOpenRingback;
    }

    public void setIsOpenRingback(Integer isOpenRingback) {
        this.isOpenRingback = isOpenRingback;
    }
}
