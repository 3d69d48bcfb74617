/*
 * Holds card state as public fields, each with a getter. The constructor creates only lastTxn, so
 * every other reference field stays null and every int stays 0 until code sets it directly. The
 * getters return the field references themselves, so a caller holding txnHistory sees later
 * changes to that array.
 */
package com.talritix.nfc;

public class CardDetails {

    public String can;
    public Transaction lastTxn;
    public Transaction[] txnHistory;
    public String status;
    public String purseBalance;
    public int intPurseBalance;
    public String expiryDate;
    /**
     * Nothing in this class keeps this count in step with the length of txnHistory.
     */
    public int HistoryRecordNum;
    public String autoloadStatus;
    public String auloloadAmount;
    public String cardProfile;

    public CardDetails( ) {
      this.lastTxn = new Transaction();
    }

    public String getCan() {
        return this.can;
    }

    public Transaction[] getTxnLog() {
        return this.txnHistory;
    }

    public String getPurseBal() {
        return this.purseBalance;
    }

    public int getPurseBalInt() {
        return this.intPurseBalance;
    }

    public  String getExpiryDate() {
        return this.expiryDate;
    }

    public String getCardStatus() {
        return this.status;
    }

    public String getAutoloadStatus() {
        return this.autoloadStatus;
    }

    public String getAutoloadAmt() {
        return this.auloloadAmount;
    }

     public Transaction getLastTxn() {
        return this.lastTxn;
    }

    public int getTxnLogNum() {
        return this.HistoryRecordNum;
    }

    public String getCardProfile() {
        return this.cardProfile;
    }

}
