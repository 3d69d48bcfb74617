/*
 * Plain message record of six string fields, all starting null, made Serializable so it can be
 * passed whole in an Intent or Bundle.
 */
package com.priviro.my_talritix_mobile.models;

import java.io.Serializable;

public class Message implements Serializable {
    private String title = null;
    /**
     * id and messageID are separate fields with separate accessors; setting one leaves the other
     * unchanged.
     */
    private String id = null;
    private String messageID = null;
    private String campaignID = null;
    private String sources = null;
    private String date = null;

    public String getID() {
        return id;
    }

    /**
     * Unlike the other setters, this returns the value just stored, so a caller can set the id and
     * use it in one expression.
     */
    public String setID(String id) {
        this.id = id;
        return this.id;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String id) {
        this.messageID = id;
    }

    public String getCampaignID() {
        return campaignID;
    }

    public void setCampaignID(String camid) {
        this.campaignID = camid;
    }


    public String getSources() {
        return sources;
    }

    public void setSources(String source) {
        this.sources = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void add(Message messagelist) {
    }
}
