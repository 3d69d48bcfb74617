/*
 * Computes a 16-bit checksum over the first nBuffer bytes of an array, and turns bytes into
 * lowercase hex text. The static checksum needs no instance. The instance hex dump builds on the
 * static per-byte converter.
 */
package com.talritix.nfc;

public class Formatter extends Generic {
	
	
	// Byte-wise reflected CCITT CRC-16 with initial value 0xFFFF; the result is inverted.
	public static int ConnectionChecksumCompute(byte[] cBuffer, int nBuffer)
	{
		int	wChecksum = 0xFFFF;
		int	cRegister;
		int	bInputBitStream;
		int	nOffset;

		for (nOffset = 0; nOffset < nBuffer; ++nOffset)
		{
			// Each byte is sign-extended before the XOR, so 0x80 enters as 0xFFFFFF80. The next
			// line keeps only the low 8 bits, so the extra bits never reach the checksum.
			cRegister = (cBuffer[nOffset] ^ wChecksum) & 0xFFFF;
			bInputBitStream = (((cRegister << 4) & 0xFF) ^ cRegister) & 0xFF;

			wChecksum = ((wChecksum >> 8) & 0xFFFF)
					^ ((bInputBitStream << 8) & 0xFFFF)
					^ ((bInputBitStream << 3) & 0xFFFF)
					^ ((bInputBitStream >> 4) & 0xFFFF);
			wChecksum &= 0xFFFF;
		}

		return	(~wChecksum) & 0xFFFF;
	}
	

	public String bytesToHex(byte[] bytes,  int len) {
		StringBuffer sb = new StringBuffer();
		int i =0, count = 0;
		// A len of 0 means the whole array. A len larger than bytes.length throws
		// ArrayIndexOutOfBoundsException.
		if(len == 0)
			len = bytes.length;
			
		for ( i = 0; i < len; i++) {
				count ++;
				// A line break goes in before every 21st byte, so each line holds 20 entries, each
				// followed by a space. For example, 45 bytes give lines of 20, 20 and 5.
				if(count>20) {
					sb.append("\n");
					count = 1;
				}
				sb.append(byteToHex(bytes[i]));
				sb.append(" ");
		}
		return sb.toString();
	
	}
	
	public static String byteToHex(byte b) {
		   char[] hexDigit = {
		    '0', '1', '2', '3', '4', '5', '6', '7',
		    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
		   };
		   char[] array = { 
		    hexDigit[(b >> 4) & 0x0f], 
		    hexDigit[b & 0x0f] 
		   };
		   return new String(array);
		}		
	
		

}
