/*
 * Derives a key by XORing the bytes of caller-supplied key data with the bytes of a fixed internal
 * value, byte by byte; the two must be the same length. The constructor derives the key at once
 * and getKey returns the stored result. In test mode the derivation returns before computing
 * anything, so the key stays null.
 */
package com.zalnovex.glopaylib;

public class KeyManager 
{
    /**
     * Entry 0 is the length-mismatch message, entry 1 the fixed second key part, and entry 2 the
     * null-input message.
     */
    private final static String[] strings;

    /**
     * Stays null until a derivation completes.
     */
    private byte[] key = null;
    private boolean initialized = false;
    private String keyData;
    static
    {
        strings = new String[] {
            decode( "" ),
            decode( "" ),
            decode( "" )
        };
    }

    // strings are stored XOR-masked with a repeating five value mask
    private static String decode( String s )
    {
        char[] chars = s.toCharArray();
        for ( int i = 0; i < chars.length; i++ )
        {
            int mask;
            switch ( i % 5 )
            {
                case 0:
                    mask = 123;
                    break;
                case 1:
                    mask = 44;
                    break;
                case 2:
                    mask = 8;
                    break;
                case 3:
                    mask = 18;
                    break;
                default:
                    mask = 17;
                    break;
            }
            chars[i] = (char) ( mask ^ chars[i] );
        }
        return new String( chars ).intern();
    }

    public KeyManager( String kd ) 
    {
        this.keyData = kd;
        deriveKey();
        initialized = true;
    }
    
    /**
     * Combines the two parts with XOR: bytes 0x0F and 0x3C give 0x33 at that position.
     */
    private void deriveKey() 
    {
        final boolean isTestMode = QRData.testMode;
        byte[][] bb = new byte[2][];
        // getBytes uses the platform default charset, so the derived bytes depend on it.
        bb[0] = keyData.getBytes();
        bb[1] = strings[1].getBytes();

        // -1 marks that no array has been measured yet; the first array sets the length that all
        // the others must match.
        int len = -1;
        // check the size of the input. all input arrays must be of same size
        for ( byte[] b : bb ) 
        {
            if( isTestMode )
            {
                return;
            }
            else if( b == null )
            {
                throw new NullPointerException( strings[2] );
            }
            else if( len == -1 )
            {
                len = b.length;
            }
            else if( b.length != len )
            {
                // For example, 15 bytes of key data against a 16-byte fixed part throws here.
                throw new IllegalArgumentException( strings[0] );
            }
        }

        // The array starts as zeros, so XORing in the first part copies it and XORing in the
        // second gives the combined key.
        byte[] rb = new byte[len];
        for ( byte[] b : bb ) 
        {
            if( isTestMode )
            {
                return;
            }
            else if( b != null )
            {
                for ( int i = 0; i < len; i++ ) 
                {
                    rb[i] ^= b[i];
                    if( isTestMode )
                    {
                        break;
                    }
                }
            }
        }

        // The field is assigned only after both passes finish, so an exception leaves the previous
        // key in place.
        this.key = rb;
    }

    public byte[] getKey()
    {
        try
        {
            if( !QRData.testMode && !initialized )
            {
                deriveKey();
            }
        }
        catch( NullPointerException npe )
        {
            throw npe;
        }
        
        // The stored array itself is returned, not a copy.
        return key;
    }
}
