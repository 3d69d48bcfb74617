/*
 * Holds the fields read from one purse record: header bytes, card numbers, counters, balance, the
 * buffers exchanged during a transaction, and dates stored as day numbers. Most byte setters copy
 * a fixed number of bytes, starting at an offset, into arrays created with the object, and the
 * getters return those same arrays. setClearCounterData also splits the 8-byte counter block into
 * three counters. The date checks turn a Date into whole days since 1 January 1995 and compare
 * that count with the stored creation or expiry day number; in test mode they use only whether
 * that count is odd.
 */
package com.zalnovex.glopaylib;

import java.util.Date;
import java.util.GregorianCalendar;

public class PurseEntry
{
   /**
    * Built from three bytes by setBIN(byte[], int), or set directly as text.
    */
   private String bin;
   byte[] purseData;

   //Purse Header fields
   byte pf;
   byte skf;
   byte skn;
   private byte ksi;
   private byte status;
   /**
    * Each fixed array is created here and filled in place by its setter, so a reference already
    * returned by a getter also sees later changes.
    */
   private byte[] csn = new byte[8];
   private byte[] can = new byte[8];
   private byte bksi;
   byte debitKf;
   byte debitKn;
   private byte badDebtCounter;
   private int purseCreationDateNum;
   private int purseExpiryDateNum;
   private byte[] issuerSpecificData;
   private boolean purseDisabled;
   private byte[] crcb = new byte[2];

   //Purse X-body fields
   private int autoLoadAmount;

   //Transaction record fields
   private int ptc;
   private int avc;
   private int mpc;
   private int balance;
   private byte[] challenge = new byte[8];
   private byte[] readerRandom = new byte[8];
   private byte[] clearCounterData = new byte[8];
   private byte[] encryptedCounterData = new byte[8];
   private byte[] clearSignedCert = new byte[8];
   private byte[] encryptedSignedCert = new byte[8];
   private byte[] lastTransRec = new byte[16];
   private byte[] transUserData = new byte[8];
   private byte[] trp = new byte[4];

   //Last transaction data
   private byte[] lastTRP = new byte[4];
   
   /**
    * Day zero for the stored day numbers, set in the constructor.
    */
   private Date epochDate;
   /**
    * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds in one day.
    */
   final long millisPerDay = 86400000;
   
   public PurseEntry()
   {
       // Month 0 is January, and the time is midnight in the default time zone.
       epochDate = new GregorianCalendar(1995, 0, 1).getTime();
   }
   
   public String getBIN()
   {
      return bin;
   }

   public void setBIN( String bin )
   {
      this.bin = bin;
   }

   public void setBIN( byte[] b, int offset )
   {
      // Takes the three bytes at offset to offset + 2 of b.
      bin = ByteUtil.byteToHexStr( b, offset, 3 ); 
   }

   public byte getPf()
   {
      return pf;
   }

   public void setPf( byte[] b, int offset )
   {
      pf = b[offset];
   }

   public byte getDebitKf()
   {
      return debitKf;
   }

   public void setDebitKf( byte[] b, int offset )
   {
      debitKf = b[offset];
   }

   public byte getDebitKn()
   {
      return debitKn;
   }

   public void setDebitKn( byte[] b, int offset )
   {
      debitKn = b[offset];
   }

   public byte getSkf()
   {
      return skf;
   }

   public void setSkf( byte[] b, int offset )
   {
      skf = b[offset];
   }

   public byte getSkn()
   {
      return skn;
   }

   public void setSkn( byte[] b, int offset )
   {
      skn = b[offset];
   }

   public byte getKsi()
   {
      return ksi;
   }

   public void setKsi( byte[] b, int offset )
   {
      ksi = b[offset];
   }

   public byte getStatus()
   {
      return status;
   }

   public void setStatus( byte[] b, int offset )
   {
      status = b[offset];
   }

   public byte[] getCsn()
   {
      return csn;
   }

   public void setCsn( byte[] b, int offset )
   {
      System.arraycopy( b, offset, csn, 0, 8 );
   }

   public byte[] getCan()
   {
      return can;
   }

   public void setCan( byte[] b, int offset )
   {
      System.arraycopy( b, offset, can, 0, 8 );
   }

   public byte getBKSI()
   {
      return bksi;
   }

   public void setBKSI( byte[] b, int offset )
   {
      bksi = b[offset];
   }

   public byte getBadDebtCounter()
   {
      return badDebtCounter;
   }

   public void setBadDebtCounter( byte badDebtCounter )
   {
      this.badDebtCounter = badDebtCounter;
   }

   public int getPurseCreationDateNum()
   {
      return purseCreationDateNum;
   }

   public void setPurseCreationDateNum( int purseCreationDateNum )
   {
      this.purseCreationDateNum = purseCreationDateNum;
   }

   public int getPurseExpiryDateNum()
   {
      return purseExpiryDateNum;
   }

   public void setPurseExpiryDateNum( int purseExpiryDateNum )
   {
      this.purseExpiryDateNum = purseExpiryDateNum;
   }

   public byte[] getIssuerSpecificData()
   {
      return issuerSpecificData;
   }

   public void setIssuerSpecificData( byte[] issuerSpecificData )
   {
      // A new array is made, so later changes to the caller's array do not reach this object; a
      // null argument throws NullPointerException.
      this.issuerSpecificData = new byte[issuerSpecificData.length];
      System.arraycopy( issuerSpecificData, 0, this.issuerSpecificData, 0, issuerSpecificData.length );
   }

   public boolean isIsPurseDisabled()
   {
      return purseDisabled;
   }

   public void setIsPurseDisabled( boolean isPurseDisabled )
   {
      this.purseDisabled = isPurseDisabled;
   }

   public byte[] getCRCB()
   {
      return crcb;
   }

   public void setCRCB( byte[] b, int offset )
   {
      // Copies exactly 2 bytes; the source needs at least offset + 2 bytes.
      System.arraycopy( b, offset, crcb, 0, crcb.length );
   }

   public int getAutoLoadAmount()
   {
      return autoLoadAmount;
   }

   public void setAutoLoadAmount( int autoLoadAmount )
   {
      this.autoLoadAmount = autoLoadAmount;
   }
   
   public int getPtc()
   {
      return ptc;
   }

   public void setPtc( byte[] data )
   {
      // Reads bytes 0 to 2 of the counter block and parses the text as a base-16 number.
      ptc = Integer.parseInt( ByteUtil.byteToHexStr( data, 0,
            3 ), 16 );
   }

   public int getAvc()
   {
      return avc;
   }

   public void setAvc( byte[] data)
   {
      // Reads bytes 3 to 5 of the same block.
      avc = Integer.parseInt( ByteUtil.byteToHexStr( data, 3,
            3 ), 16 );
   }

   public int getMpc()
   {
      return mpc;
   }

   public void setMpc( byte[] data)
   {
      // Reads bytes 6 and 7, the last two of the 8-byte block.
      mpc = Integer.parseInt( ByteUtil.byteToHexStr( data, 6,
            2 ), 16 );
   }

   public int getBalance()
   {
      return balance;
   }

   public void setBalance( int balance )
   {
      this.balance = balance;
   }

   public byte[] getChallenge()
   {
      return challenge;
   }

   public void setChallenge( byte[] challenge )
   {
      // Copies only the first 8 bytes; a shorter source throws ArrayIndexOutOfBoundsException.
      System.arraycopy( challenge, 0, this.challenge, 0, 8 );
   }

   public byte[] getReaderRandom()
   {
      return readerRandom;
   }

   public void setReaderRandom( byte[] readerRandom )
   {
      System.arraycopy( readerRandom, 0, this.readerRandom, 0, 8);
   }

   public byte[] getClearCounterData()
   {
      return clearCounterData;
   }

   public void setClearCounterData( byte[] b, int offset )
   {
      // The block has to be copied first, because the three parsers below read the stored copy and
      // not b.
      System.arraycopy( b, offset, clearCounterData, 0, clearCounterData.length );
      setPtc( clearCounterData );
      setAvc( clearCounterData );
      setMpc( clearCounterData );
   }

   public byte[] getEncryptedCounterData()
   {
      return encryptedCounterData;
   }

   public void setEncryptedCounterData( byte[] b, int offset )
   {
      System.arraycopy( b, offset, encryptedCounterData, 0, encryptedCounterData.length );
   }

   public byte[] getClearSignedCert()
   {
      return clearSignedCert;
   }

   public void setClearSignedCert( byte[] b, int offset )
   {
      System.arraycopy( b, offset, clearSignedCert, 0, clearSignedCert.length );
   }

   public byte[] getEncryptedSignedCert()
   {
      return encryptedSignedCert;
   }

   public void setEncryptedSignedCert( byte[] b, int offset )
   {
      System.arraycopy( b, offset, encryptedSignedCert, 0, encryptedSignedCert.length);
   }

   public byte[] getLastTransRec()
   {
      return lastTransRec;
   }

   public void setLastTransRec( byte[] b, int offset )
   {
      System.arraycopy( b, offset, lastTransRec, 0, lastTransRec.length );
   }

   public byte[] getLastTRP()
   {
      return lastTRP;
   }

   public void setLastTRP( byte[] b, int offset )
   {
      System.arraycopy( b, offset, lastTRP, 0, lastTRP.length );
   }

   public void setTransUserData( byte[] transUserData )
   {
      // Copies exactly 8 bytes from index 0.
      System.arraycopy( transUserData, 0, this.transUserData, 0, this.transUserData.length );
   }

   public byte[] getTransUserData()
   {
      return transUserData;
   }

   public void setTrp( byte[] trp )
   {
      // Copies exactly 4 bytes from index 0.
      System.arraycopy( trp, 0, this.trp, 0, this.trp.length );
   }

   public byte[] getTrp()
   {
      return trp;
   }

   public void setPurseData( byte[] purseData )
   {
      // Makes a full copy of whatever length is passed.
      this.purseData = new byte[purseData.length];
      System.arraycopy( purseData, 0, this.purseData, 0, purseData.length );
   }

   public byte[] getPurseData()
   {
      return purseData;
   }
   
   public boolean isPurseExpired( Date date )
   {
       // A null date leaves this as true, so a missing date counts as expired.
       boolean isPurseExpired = true;
       int numpurseDays;  
       
       if( date != null )
       {
           
           long millis = date.getTime() - epochDate.getTime();
           // Integer division drops any part of a day: a date 10.7 days after the epoch gives 10.
           numpurseDays = (int) ( millis / millisPerDay );
           if( QRData.testMode )
           {
               // In test mode only parity counts: day 11 is expired and day 12 is not.
               isPurseExpired = (( numpurseDays & 0x01) != 0);
           }
           else
           {
               // The expiry day itself is still valid: with an expiry day number of 10, day 10
               // gives false and day 11 gives true.
               isPurseExpired = numpurseDays > purseExpiryDateNum;
           }
       }
           
       return isPurseExpired;
   }
   
   public boolean isPurseFutureDated( Date date )
   {
       // As in isPurseExpired, a null date gives true.
       boolean isPurseFutureDated = true;
       int numpurseDays;
       
       if( date != null )
       {
           long millis = date.getTime() - epochDate.getTime();
           numpurseDays = (int) ( millis / millisPerDay );
           if( QRData.testMode )
           {
               isPurseFutureDated = ( ( numpurseDays & 0x01) != 0 );
           }
           else
           {
               // With a creation day number of 100, day 99 counts as future-dated and day 100 does
               // not.
               isPurseFutureDated = numpurseDays < purseCreationDateNum;
           }
       }
       
       return isPurseFutureDated;
   }
}
