/*
 * Replaces the inherited outstanding-amount check with one that sets progress 15 and amount 0 and
 * then always fails with error code 13; the constructor only passes the NFC manager to the parent.
 */
package com.talritix.nfc;

public class WSTopupHandler extends UTopupHandler
{
    public  WSTopupHandler(EzlNFCManager nfcm)
    {
        super(nfcm);
    }

    @Override
    protected void checkOutstandingAmount() throws NFCMException
    {
        try
        {
/*------------
            // outstanding amount is not checked by WS; always fails
            //------------ */
            setProgress(15);
            setAmt(0);
            throw new NFCMException(NFCMException.desc[13], null, 13);
        }
        catch (NFCMException e)
        {
            if (nfcm.isDebug) e.printStackTrace();
            throw e;
        }
        catch (Exception e)
        {
            if (nfcm.isDebug) e.printStackTrace();
            throw new NFCMException(NFCMException.desc[13], null, 13);
        }
    }
}
