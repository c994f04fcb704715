package com.wellara.luban.comm.push.platform.inke;

/**
 * 映客自有推送的通知数据
 */
public class InkePushModel {
    private final int notifyId;
    private String aggType;
    private String title;
    private String content;
    private String subContent;
    private String channelId;
    private String image;
    private String smallImageUrl;
    private String json;

    public InkePushModel(int notifyId) {
        this.notifyId = notifyId;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public String getAggType() {
        return aggType;
    }

    public void setAggType(String aggType) {
        this.aggType = aggType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSubContent() {
        return subContent;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
