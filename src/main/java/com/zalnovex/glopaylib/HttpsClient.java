/*
 * Builds an HTTP client whose connection manager has a plain scheme on port 80 and an SSL scheme
 * on port 443, with the same 5000 ms limits on connecting, reading and waiting for a connection.
 * Outside test mode, when a CA certificate stream was given, the SSL scheme uses a socket factory
 * backed by a key store holding only that one certificate and checks host names strictly;
 * otherwise it uses the platform's default SSL factory. The stream and the built key store are
 * static, so they are shared by every instance, and the key store is built at most once once it
 * succeeds. The constructor must store the stream before the base client asks for its connection
 * manager, because that step is the first to read it.
 */
package com.zalnovex.glopaylib;

import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The org.apache.http classes used here are deprecated on Android, so the class turns off those
 * warnings.
 */
@SuppressWarnings("deprecation")
public class HttpsClient extends DefaultHttpClient
{
    /**
     * Filled once in the static block; the code uses its entries as log tags, the certificate
     * type, the key store alias, the scheme names and the content charset.
     */
    private final static String[] strings;

    /**
     * One limit, in milliseconds, applied three ways: to opening a socket, to waiting for data on
     * it, and to waiting for a free connection from the manager.
     */
    static final int timeoutMillis = 5000;
    /**
     * Cached across all instances; once it is non-null, loadCaKeyStore returns it without reading
     * the stream again.
     */
    private static KeyStore keyStore;
    /**
     * Static, so each new HttpsClient replaces the stream that every instance will use.
     */
    private static InputStream caCertStream;
    private static final String tag;
    static
    {
        tag = decode( "" );
        strings = new String[] {
            decode( "" ),
            decode( "" ),
            decode( "" ),
            decode( "" ),
            decode( "" ),
            decode( "" ),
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
            // The mask depends on the position modulo 5: indexes 0 to 4 use 84, 61, 77, 122 and
            // 66, then the cycle repeats, so index 7 uses 77.
            switch ( i % 5 )
            {
                case 0:
                    mask = 84;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 77;
                    break;
                case 3:
                    mask = 122;
                    break;
                default:
                    mask = 66;
                    break;
            }
            chars[i] = (char) ( mask ^ chars[i] );
        }
        // intern returns the canonical instance, so equal decoded values share one String object.
        return new String( chars ).intern();
    }

    /**
     * Only stores the stream; nothing is read until the connection manager is built.
     */
    public HttpsClient( InputStream caCertificateStream ) 
    {
        caCertStream = caCertificateStream;
    }

    /**
     * Returns null when any step fails, and logs the exception instead of throwing it.
     */
    private SSLSocketFactory createSslSocketFactory() 
    {
        SSLSocketFactory sf = null;
        try 
        {
            final KeyStore trustStore = loadCaKeyStore();
            sf = new SSLSocketFactory( trustStore );
            // Strict verification rejects a server certificate whose names do not strictly match
            // the requested host.
            sf.setHostnameVerifier( SSLSocketFactory.STRICT_HOSTNAME_VERIFIER );
        } 
        catch ( Exception ex )
        {
            Log.e( strings[4], ex.getMessage(), ex );
        }
        
        return sf;
    }
    
    /**
     * In test mode, or once a store is cached, this returns the cached value unchanged, which is
     * null if no load has ever run.
     */
    private static KeyStore loadCaKeyStore() 
    {
        if( !QRData.testMode && keyStore == null ) 
        {
            try 
            {
                // load CA certificate to KeyStore
                CertificateFactory cf = CertificateFactory.getInstance( strings[2] );
                Certificate cert = cf.generateCertificate( caCertStream );
                // Create a KeyStore containing our trusted CAs
                keyStore = KeyStore.getInstance( KeyStore.getDefaultType() );
                // A KeyStore has to be initialised with load before entries can be added; passing
                // null creates an empty store.
                keyStore.load( null, null );
                keyStore.setCertificateEntry( strings[1], cert );
                // clean up
                caCertStream.close();
            } 
            catch ( Exception ex ) 
            {
                // The failure is logged and not rethrown, so callers must be ready for a null
                // result.
                Log.e( strings[0], strings[3], ex );
            }
        }
        
        return keyStore;
    }
    
    /**
     * Overrides the base client's factory method, so the schemes and parameters set here apply to
     * every request the client makes.
     */
    protected ClientConnectionManager createClientConnectionManager() 
    {
        // Test mode is read once here, so the choice at the branch below uses the value as it was
        // when the manager was built.
        final boolean isTestMode = QRData.testMode;
        SchemeRegistry registry = new SchemeRegistry();

        // plain socket scheme on port 80
        registry.register( new Scheme( strings[6], PlainSocketFactory.getSocketFactory(), 80 ) );

        // connection parameters
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion( params, HttpVersion.HTTP_1_1 );
        HttpProtocolParams.setContentCharset( params, strings[8] );
        HttpConnectionParams.setConnectionTimeout( params, timeoutMillis );
        HttpConnectionParams.setSoTimeout( params, timeoutMillis );
        ConnManagerParams.setTimeout( params, timeoutMillis );

        // Both conditions must hold; if either fails, port 443 falls back to the default factory.
        if( !isTestMode && caCertStream != null ) 
        {
            // scheme on port 443 trusting the supplied CA certificate
            registry.register( new Scheme( strings[5], createSslSocketFactory(), 443 ) );
        }
        else
        {
            // default SSL socket factory on port 443
            registry.register( new Scheme( strings[7], SSLSocketFactory.getSocketFactory(), 443 ) );
        }
        
        // This manager hands out one connection at a time, so requests on one client should run
        // one after another.
        return new SingleClientConnManager( params, registry );
    }
}
