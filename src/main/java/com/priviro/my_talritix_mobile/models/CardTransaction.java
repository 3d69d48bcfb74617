/*
 * Carries one transaction's five text fields and makes them Parcelable so they can be passed
 * between Android components. writeToParcel writes the fields in declaration order, and the Parcel
 * constructor, called from CREATOR, reads them back in that same order, so the two must stay
 * aligned. Amounts and date-times stay as strings; nothing here parses them.
 */
package com.priviro.my_talritix_mobile.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class CardTransaction implements Parcelable {

    /**
     * The framework looks up this public static creator by name; createFromParcel hands the Parcel
     * straight to the Parcel constructor.
     */
    public static final Parcelable.Creator<CardTransaction> CREATOR = new Parcelable.Creator<CardTransaction>() {
        @Override
        public CardTransaction createFromParcel(Parcel source) {
            return new CardTransaction(source);
        }

        @Override
        public CardTransaction[] newArray(int size) {
            Log.i("-CardClass-", "newArray");
            return new CardTransaction[size];
        }
    };
    private String txnUserData;
    private String txnType;
    private String txnAmount;
    private String txnDateTime;
    private String txnAutoReloadAmount;

    public String getTxnAutoReloadAmount() {
        return txnAutoReloadAmount;
    }

    public void setTxnAutoReloadAmount(String txnAutoReloadAmount) {
        this.txnAutoReloadAmount = txnAutoReloadAmount;
    }

    public String getTxnUserData() {
        return txnUserData;
    }

    public void setTxnUserData(String txnUserData) {
        this.txnUserData = txnUserData;
    }

    public String getTxnType() {
        return txnType;
    }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }

    public String getTxnAmount() {
        return txnAmount;
    }

    public void setTxnAmount(String txnAmount) {
        this.txnAmount = txnAmount;
    }

    public String getTxnDateTime() {
        return txnDateTime;
    }

    public void setTxnDateTime(String txnDateTime) {
        this.txnDateTime = txnDateTime;
    }


    /**
     * Arguments follow the same order as the parcel layout, so a constructed object and one
     * rebuilt from a parcel fill the same fields.
     */
    public CardTransaction(String txnUserData, String txnType, String txnAmount,
                           String txnDateTime, String txnAutoReloadAmount) {
        this.txnUserData = txnUserData;
        this.txnType = txnType;
        this.txnAmount = txnAmount;
        this.txnDateTime = txnDateTime;
        this.txnAutoReloadAmount = txnAutoReloadAmount;
    }

    public CardTransaction() {
    }

    /**
     * The order must match writeToParcel: user data, type, amount, date-time, then auto-reload
     * amount. Reading one field too few or too many shifts every later value.
     */
    public CardTransaction(Parcel in) {
        this.txnUserData = in.readString();
        this.txnType = in.readString();
        this.txnAmount = in.readString();
        this.txnDateTime = in.readString();
        this.txnAutoReloadAmount = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.txnUserData);
        dest.writeString(this.txnType);
        dest.writeString(this.txnAmount);
        dest.writeString(this.txnDateTime);
        dest.writeString(this.txnAutoReloadAmount);

    }
}
