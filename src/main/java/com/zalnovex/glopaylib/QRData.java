/*
 * Decodes QR payload text at construction time: the input is Base64-decoded into bytes, turned
 * into a string, URL-decoded and split. The first six parts fill the payment fields, and
 * decodeSuccess records whether this worked. The static testMode flag changes that path for every
 * instance, so it must be set before constructing. The getters only read the fields afterwards,
 * and nothing parses the data again.
 */
package com.zalnovex.glopaylib;

import android.util.Base64;
import android.util.Log;

import java.net.URLDecoder;

public class QRData {
    /*
     * When true, null QR data is accepted and the decoded fields are neither
     * assigned nor checked.
     */
    public static boolean testMode  ;

    private String rawData;
    private String merchantName;
    private String userId;
    private String refNo;
    private String amount;
    private String paymentId;
    private String signature;
    private Boolean decodeSuccess = false;

    /**
     * Both are filled once by the static initialiser through unmask. parseQrData draws its log
     * tags, log messages and the two encoding names passed to String and URLDecoder from strings.
     */
    private static final String label;
    private static final String[] strings;
    static {
        String[] decoded = new String[6];
        label = unmask("");
        decoded[0] = unmask("");
        decoded[1] = unmask("");
        decoded[2] = unmask("");
        decoded[3] = unmask("");
        decoded[4] = unmask("");
        decoded[5] = unmask("");
        strings = decoded;
    }

    // Strings are stored XOR-masked with a mask that repeats every five characters
    private static String unmask(String masked) {
        // The mask for each character is chosen by its position modulo 5, e.g. index 7 uses 35.
        // Because XOR undoes itself, the same routine both masks and unmasks.
        char[] chrs = masked.toCharArray();
        for (int i = 0; i < chrs.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 7;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 35;
                    break;
                case 3:
                    mask = 17;
                    break;
                default:
                    mask = 32;
                    break;
            }
            chrs[i] = (char) (mask ^ chrs[i]);
        }
        return new String(chrs).intern();
    }

    /**
     * Parsing runs inside the constructor, so the value of testMode at this moment decides how
     * this instance is checked.
     */
    public QRData(String rawData) {
        this.rawData = rawData;
        parseQrData(this.rawData);
    }

    private void parseQrData(final String encQrData) {
        try {
            // Outside test mode a null input fails at once. In test mode even null goes on to
            // decoding, and any exception there is caught below and sets decodeSuccess to false.
            if (testMode || encQrData != null){
                try {
                    final byte[] decoded = Base64.decode(encQrData, Base64.DEFAULT);
                    final String decodedStr = new String(decoded, strings[3]);
                    final String decodedURL = URLDecoder.decode(decodedStr, strings[2]);
                    String[] qrData = decodedURL.split("");

                    if (!testMode){
                        // Fewer than six parts is a failure, and parts past the sixth are ignored.
                        if (qrData.length < 6){
                            decodeSuccess = false;
                            return;
                        }

                        merchantName = qrData[0];
                        userId = qrData[1];
                        refNo = qrData[2];
                        amount = qrData[3];
                        paymentId = qrData[4];
                        signature = qrData[5];

                    }



                    // Only these four fields are checked; userId and signature are not.
                    if (!testMode && (amount == null || refNo == null || merchantName == null || paymentId == null)){
                        Log.e(strings[1], strings[0]);
                        decodeSuccess = false;
                        return;
                    }

                    // In test mode the check is skipped but still logged
                    if (testMode){
                        Log.e(amount, strings[0]);
                    }

                    // In test mode success is reported even though no field was assigned, so every
                    // getter then returns null.
                    decodeSuccess = true;
                } catch (Exception e) {
                    Log.e(strings[4], strings[5], e);
                    decodeSuccess = false;
                }
            }else {
                decodeSuccess = false;
            }
        }catch (Exception e2){
            throw e2;
        }
    }

    public String getAmount() {
        return amount;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getRefNo() {
        return refNo;
    }

    public String getSignature() {
        return signature;
    }

    public String getUserId() {
        return userId;
    }
    
    /**
     * The boxed flag starts false and is only ever set to true or false, so it is never null.
     */
    public Boolean isDecodeSuccess() {
        return decodeSuccess;
    }
}
