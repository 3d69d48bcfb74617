/*
 * Four callbacks a listener implements: a method-named result, an exception, request start and
 * request end.
 */
package com.priviro.my_talritix_mobile.ws;

public interface IWsdl2CodeEvents
{
    public void Wsdl2CodeFinished(String methodName, Object Data);

    public void Wsdl2CodeFinishedWithException(Exception ex);

    public void Wsdl2CodeStartedRequest();

    public void Wsdl2CodeEndedRequest();
}
