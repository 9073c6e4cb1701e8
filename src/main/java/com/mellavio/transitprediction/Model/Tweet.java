/*
 * Holds one social post for display: its author, text, profile image address, creation time and a
 * ready-made relative time string. Nothing here links timeAgo to createdAt, so the two stay in
 * step only if whoever fills the object sets both.
 */
package com.mellavio.transitprediction.Model;

import java.util.Date;

public class Tweet {
    /**
     * The Date is stored and returned as the same mutable object, so changing it outside also
     * changes this tweet.
     */
    private Date createdAt;
    private String profileImageUrl;
    private String text;
    private String timeAgo;
    private String userName;

    public Date getCreatedAt() {
        return createdAt;
    }
    public String getProfileImageUrl() {
        return profileImageUrl;
    }
    public String getText() {
        return text;
    }

    public String getTimeAgo() {
        return timeAgo;
    }
    public String getUserName() {
        return userName;
    }
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }
    public void setText(String text) {
        this.text = text;
    }
    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }

}
