/*
 * Holds the state of one session as static fields that are shared by everything in the process:
 * session ids for customer and merchant, a key number, a TRP value, merchant name, balance, server
 * URL, user data and a logged-in flag. Each field has a plain getter and setter with no checks and
 * no synchronisation. The fields are package-private, so classes in this package can also read and
 * write them directly without going through the accessors.
 */
package com.zalnovex.glopaylib;

public class LoginState
{
    /**
     * Every string field starts as null and keeps its value until it is set again; nothing here
     * clears the fields in one step.
     */
    static String customerSessionId = null;
    static String merchantSessionId = null;
    static String debitKn = null;
    static String trp = null;
    static String merchantName = null;
    /**
     * False until it is set; the class attaches no meaning to it beyond storing it.
     */
    static boolean state = false;
    static String glopayServerUrl = null;
    /**
     * Kept as text; nothing here parses it or checks that it is a number.
     */
    static String balance= null;
    static String userData = null;

    public static String getUserData() 
    {
        return userData;
    }

    public static void setUserData( String mUserData ) 
    {
        userData = mUserData;
    }

    public static String getBalance() 
    {
        return balance;
    }

    public static void setBalance( String mBalance ) 
    {
        balance = mBalance;
    }

    public static String getGlopayServerUrl() 
    {
        return glopayServerUrl;
    }

    public static void setGlopayServerUrl( String mGlopayServerUrl ) 
    {
        glopayServerUrl = mGlopayServerUrl;
    }
    
    public static boolean getState() 
    {
        return state;
    }
    
    public static void setState( boolean mState ) 
    {
        state = mState;
    }

    public static String getMerchantName()
    {
        return merchantName;
    }
    
    public static void setMerchantName( String mMerchantName ) 
    {
        merchantName = mMerchantName;
    }

    public static String getTRP() 
    {
        return trp;
    }

    public static void setTRP( String mTrp ) 
    {
        trp = mTrp;
    }

    public static String getDebitKn()
    {
        return debitKn;
    }

    public static void setDebitKn( String mDebitKn ) 
    {
        debitKn = mDebitKn;
    }

    public static String getMerchantSessionId()
    {
        return merchantSessionId;
    }

    public static void setMerchantsessionId( String mMerchantSessionId ) 
    {
        merchantSessionId = mMerchantSessionId;
    }
    
    public static String getCustomerSessionId()
    {
        return customerSessionId;
    }

    public static void setCustomerSessionId( String mCustomerSessionId ) 
    {
        customerSessionId = mCustomerSessionId;
    }
}
