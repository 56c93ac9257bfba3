package com.pi.testing.sdktesting.bean;

/**
 * One item of the business screen's horizontal strip: the name handed to the SDK, the label
 * shown under it and the name of its drawable.
 */
public class BusinessItem {
    /**
     * All three fields stay null until their setters are called; nothing here checks them.
     */
    private String name;
    private String nickName;
    private String img;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
