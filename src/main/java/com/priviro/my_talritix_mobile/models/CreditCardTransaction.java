/*
 * Holds a record of a card ID, four generic spare string fields and a lastUsed value, and parcels
 * it for transfer between Android components. writeToParcel writes canID, the four spare fields
 * and lastUsed in that order, and the Parcel constructor, invoked by CREATOR, reads them in the
 * same order. No code here gives the spare fields a meaning, so that is set entirely by whoever
 * fills them.
 */
package com.priviro.my_talritix_mobile.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class CreditCardTransaction implements Parcelable {
    /**
     * The public static creator the framework uses to rebuild instances and arrays of this class
     * from a Parcel.
     */
    public static final Creator<CreditCardTransaction> CREATOR = new Creator<CreditCardTransaction>() {
        @Override
        public CreditCardTransaction createFromParcel(Parcel in) {
            Log.i("-CreditCardClass-", "createFromParcel");
            return new CreditCardTransaction(in);
        }

        @Override
        public CreditCardTransaction[] newArray(int size) {
            Log.i("-CreditCardClass-", "newArray");
            return new CreditCardTransaction[size];
        }
    };
    private String canID;
    /**
     * The four spare fields are carried as plain strings; their getters and setters only store and
     * return them.
     */
    private String spareField1;
    private String spareField2;
    private String spareField3;
    private String spareField4;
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

    public String getSpareField1() {
        return spareField1;
    }

    public void setSpareField1(String spareField1) {
        this.spareField1 = spareField1;
    }

    public String getSpareField2() {
        return spareField2;
    }

    public void setSpareField2(String spareField2) {
        this.spareField2 = spareField2;
    }

    public String getSpareField3() {
        return spareField3;
    }

    public void setSpareField3(String spareField3) {
        this.spareField3 = spareField3;
    }

    public String getSpareField4() {
        return spareField4;
    }

    public void setSpareField4(String spareField4) {
        this.spareField4 = spareField4;
    }


    /**
     * Parameters follow the parcel order: canID, spare fields one to four, then lastUsed.
     */
    public CreditCardTransaction(String canID, String spareField1, String spareField2,
                                 String spareField3, String spareField4, String lastUsed) {
        this.canID = canID;
        this.spareField1 = spareField1;
        this.spareField2 = spareField2;
        this.spareField3 = spareField3;
        this.spareField4 = spareField4;
        this.lastUsed = lastUsed;
    }

    public CreditCardTransaction() {
    }

    /**
     * Six reads in writeToParcel's order; changing the layout on one side only makes every later
     * field take its neighbour's value.
     */
    public CreditCardTransaction(Parcel in) {
        Log.i("-CreditCardClass-", "Parcel constructor");
        this.canID = in.readString();
        this.spareField1 = in.readString();
        this.spareField2 = in.readString();
        this.spareField3 = in.readString();
        this.spareField4 = in.readString();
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
        dest.writeString(this.spareField1);
        dest.writeString(this.spareField2);
        dest.writeString(this.spareField3);
        dest.writeString(this.spareField4);
        dest.writeString(this.lastUsed);
    }


}
