package com.talritix.nfc.ws;

/**
 * Named by WSATUHandler's imports; nothing installs it, so the SOAP calls keep the platform's trust checks.
 */
public class _FakeX509TrustManager {
}
