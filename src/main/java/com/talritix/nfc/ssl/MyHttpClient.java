/*
 * Sets up an Apache HttpClient whose HTTPS connections trust the certificates in a BKS keystore
 * bundled as a raw resource. The client framework calls createClientConnectionManager when it
 * needs a connection manager. That method registers plain HTTP on port 80 and HTTPS on 443, with
 * HTTPS backed by newSslSocketFactory. The factory loads the keystore through the stored Context
 * and attaches MyHostVerifier. isProdMode, set in the constructor, picks both the keystore
 * resource and its password.
 */
package com.talritix.nfc.ssl;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

public class MyHttpClient extends DefaultHttpClient {

    /**
     * Supplies the resources and package name used to find the keystore, so it must be non-null
     * before the first connection is made.
     */
    final Context context;
    boolean isProdMode = false;

    public MyHttpClient(Context context, boolean isProd) {
        this.context = context;
        this.isProdMode = isProd;
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", newSslSocketFactory(), 443));
        // Both schemes share one SingleClientConnManager built from this client's parameters.
        return new SingleClientConnManager(getParams(), registry);
    }

    private SSLSocketFactory newSslSocketFactory() {
        try {
            KeyStore trusted = KeyStore.getInstance("BKS");
            // getIdentifier returns 0 when no raw resource has the name, and openRawResource(0)
            // then throws; that exception ends up in the AssertionError below.
            int rsID = 0;
            Resources rs = context.getResources();

            Log.d("HTTPs", "packageName: " + context.getPackageName());


            if (isProdMode)
                rsID = rs.getIdentifier("store_prod_ms", "raw", context.getPackageName());
            else
                rsID = rs.getIdentifier("mystore3", "raw", context.getPackageName());

            Log.d("HTTPS", "my store rs ID is: " + rsID);
            InputStream in = context.getResources().openRawResource(rsID);
            try {
                if (isProdMode)
                    trusted.load(in, "PROD_KEYSTORE_PASSWORD".toCharArray());
                else
                    trusted.load(in, "TEST_KEYSTORE_PASSWORD".toCharArray());

                Log.d("HTTPS", "load cert");
            } finally {
                in.close();
            }
            SSLSocketFactory mySslFact = new SSLSocketFactory(trusted);

            mySslFact.setHostnameVerifier(new MyHostVerifier());

            return mySslFact;
        } catch (Exception e) {
            // Any failure, such as an unknown keystore type, a missing resource or a bad password,
            // is rethrown as an AssertionError; because that is an Error, callers' catch
            // (Exception) blocks do not catch it.
            throw new AssertionError(e);
        }
    }


    // Accepts only connections to the listed server addresses.
    public class MyHostVerifier extends AbstractVerifier {

        /**
         * Entries are compared as plain strings with the host given to the connection, so a host
         * name that resolves to one of these addresses does not match.
         */
        String[] allowHost = {"203.0.113.1","203.0.113.2","203.0.113.3", "203.0.113.3"};

        @Override
        public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {

            // The result depends only on host: the first entry equal to it, ignoring case, returns
            // normally, and no match throws SSLException, which aborts the connection.
            for (int i = 0; i < allowHost.length; i++)
            {
                if (host.equalsIgnoreCase(allowHost[i])) return;
            }
            throw new SSLException("error");
        }
    }
}
