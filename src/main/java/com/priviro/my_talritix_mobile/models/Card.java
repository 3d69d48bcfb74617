/*
 * Holds a card's details as nine strings and lets them cross Android component or process
 * boundaries inside a Parcel. writeToParcel flattens the fields in one fixed order, and the Parcel
 * constructor, reached through CREATOR.createFromParcel, reads them back in that same order, so
 * both lists must change together or values land in the wrong fields. Getters and setters read and
 * write each field directly, with no checking or conversion.
 */
package com.priviro.my_talritix_mobile.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Card implements Parcelable {
    /**
     * Android finds this public static field by name to rebuild Card objects from a Parcel, so it
     * must keep this name and stay public.
     */
    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            Log.i("-CardClass-", "createFromParcel");
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            Log.i("-CardClass-", "newArray");
            return new Card[size];
        }
    };

    /**
     * All values are kept as text, so balances and dates hold whatever string the caller set; any
     * field never set stays null.
     */
    private String nric;
    private String name;
    private String canid;
    private String cardBal;
    private String lastUpdate;
    private String cardExpiry;
    private String trans;
    private String ezReload;
    private String cardStatus;

    public String getNric() {
        return nric;
    }

    public void setNric(String nric) {
        this.nric = nric;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCanid() {
        return canid;
    }

    public void setCanid(String canid) {
        this.canid = canid;
    }

    public String getCardBal() {
        return cardBal;
    }

    public void setCardBal(String cardBal) {
        this.cardBal = cardBal;
    }

    public String getCardExpiry() {
        return cardExpiry;
    }

    public void setCardExpiry(String cardExpiry) {
        this.cardExpiry = cardExpiry;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getEzReload() {
        return ezReload;
    }

    public void setEzReload(String ezReload) {
        this.ezReload = ezReload;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }

    /**
     * The last three parameters are trans, cardStatus, ezReload, while the Parcel order puts
     * ezReload before cardStatus; callers follow this signature, e.g. passing (..., "T", "S", "E")
     * sets cardStatus to "S" and ezReload to "E".
     */
    public Card(String nric, String name,String canid,String cardBal,
                String lastUpdate, String cardExpiry, String trans, String cardStatus, String ezReload) {
        this.nric = nric;
        this.name = name;
        this.canid = canid;
        this.cardBal = cardBal;
        this.ezReload = ezReload;
        this.cardStatus = cardStatus;
        this.lastUpdate = lastUpdate;
        this.cardExpiry = cardExpiry;
        this.trans = trans;
    }

    public Card() {
    }

    /**
     * Reads the strings in exactly the sequence writeToParcel wrote them; a null that was written
     * comes back as null.
     */
    public Card(Parcel in) {
        Log.i("-CardClass-", "Parcel constructor");
        this.nric = in.readString();
        this.name = in.readString();
        this.canid = in.readString();
        this.cardBal = in.readString();
        this.lastUpdate = in.readString();
        this.cardExpiry = in.readString();
        this.trans = in.readString();
        this.ezReload = in.readString();
        this.cardStatus = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Log.i("-CardClass-", "writeToParcel");
        dest.writeString(this.nric);
        dest.writeString(this.name);
        dest.writeString(this.canid);
        dest.writeString(this.cardBal);
        dest.writeString(this.lastUpdate);
        dest.writeString(this.cardExpiry);
        dest.writeString(this.trans);
        dest.writeString(this.ezReload);
        dest.writeString(this.cardStatus);
    }


}
