/*
 * Shared base giving each SOAP type KvmSerializable and one namespace.
 */
package com.talritix.nfc.ws.cepas_common;

import org.ksoap2.serialization.KvmSerializable;

public abstract class BaseObject implements KvmSerializable {

    protected static final String NAMESPACE = "http://tempuri.org/";

}
