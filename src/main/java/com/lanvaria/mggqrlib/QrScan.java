/*
 * Splits a dot-separated JWT, Base64-decodes its middle (claims) segment and returns it as text.
 */
package com.lanvaria.mggqrlib;

import org.apache.commons.codec.binary.Base64;

public class QrScan {
    private String qrData;
    private String jarName;
    private String packageName;
    private String className;

    private static final String TEXT = "text";

    public static String decryptJwt(String jwt)  {
        // Decoding Base64Url
        String [] base64EncodedSegments = jwt.split("\\.");
        String base64EncodedHeader = base64EncodedSegments[0];
        String base64EncodedClaims = base64EncodedSegments[1];
        // Reading index 2 means the input needs at least three dot-separated parts, or an
        // ArrayIndexOutOfBoundsException is thrown.
        String base64EncodedSignature = base64EncodedSegments[2];
        byte[] decodedBytes = Base64.decodeBase64(base64EncodedClaims.getBytes());
        String decodedString = new String(decodedBytes);
        return decodedString;
    }


}
