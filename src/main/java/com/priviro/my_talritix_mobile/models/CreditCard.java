/*
 * Models a stored card payment record of seven string fields and makes it Parcelable for passing
 * between Android components. The seven-argument constructor, the Parcel constructor and
 * writeToParcel all use the same field order, from canID to lastUsed, so a parcel written by one
 * instance rebuilds the same field values through CREATOR. The write and read steps log under one
 * tag, so the two sides of a transfer appear together in the log.
 */
package com.priviro.my_talritix_mobile.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class CreditCard implements Parcelable {
    /**
     * Named CREATOR so the Android framework can find it when it unparcels a CreditCard.
     */
    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            Log.i("-CreditCardClass-", "createFromParcel");
            return new CreditCard(in);
        }

        @Override
        public CreditCard[] newArray(int size) {
            Log.i("-CreditCardClass-", "newArray");
            return new CreditCard[size];
        }
    };

    /**
     * No value is validated; expiry and timestamp fields keep whatever string format the caller
     * supplied, and unset fields stay null.
     */
    private String canID;
    private String partialPAN;
    private String recurrentID;
    private String paymentType;
    private String ccExpiryDate;
    private String lastTick;
    private String lastUsed;

    public String getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(String lastUsed) {
        this.lastUsed = lastUsed;
    }

    public String getCanID() {
        return canID;
    }

    public void setCanID(String canID) {
        this.canID = canID;
    }

    public String getPartialPAN() {
        return partialPAN;
    }

    public void setPartialPAN(String partialPAN) {
        this.partialPAN = partialPAN;
    }

    public String getRecurrentID() {
        return recurrentID;
    }

    public void setRecurrentID(String recurrentID) {
        this.recurrentID = recurrentID;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getCcExpiryDate() {
        return ccExpiryDate;
    }

    public void setCcExpiryDate(String ccExpiryDate) {
        this.ccExpiryDate = ccExpiryDate;
    }

    public String getLastTick() {
        return lastTick;
    }

    public void setLastTick(String lastTick) {
        this.lastTick = lastTick;
    }


    /**
     * The argument order matches the parcel order, so values passed here survive a parcel round
     * trip in the same fields.
     */
    public CreditCard(String canID, String partialPAN, String recurrentID, String paymentType,
                      String ccExpiryDate, String lastTick, String lastUsed) {
        this.canID = canID;
        this.partialPAN = partialPAN;
        this.recurrentID = recurrentID;
        this.paymentType = paymentType;
        this.ccExpiryDate = ccExpiryDate;
        this.lastTick = lastTick;
        this.lastUsed = lastUsed;
    }

    public CreditCard() {
    }

    /**
     * Must read exactly seven strings in writeToParcel's order; a mismatch would put, for example,
     * recurrentID into partialPAN without any error.
     */
    public CreditCard(Parcel in) {
        Log.i("-CreditCardClass-", "Parcel constructor");
        this.canID = in.readString();
        this.partialPAN = in.readString();
        this.recurrentID = in.readString();
        this.paymentType = in.readString();
        this.ccExpiryDate = in.readString();
        this.lastTick = in.readString();
        this.lastUsed = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Log.i("-CreditCardClass-", "writeToParcel");
        dest.writeString(this.canID);
        dest.writeString(this.partialPAN);
        dest.writeString(this.recurrentID);
        dest.writeString(this.paymentType);
        dest.writeString(this.ccExpiryDate);
        dest.writeString(this.lastTick);
        dest.writeString(this.lastUsed);
    }


}
