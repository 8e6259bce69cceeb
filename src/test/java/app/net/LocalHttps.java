package app.net;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * An HTTPS server on 127.0.0.1 (HttpHelper speaks HTTPS only), with a certificate made by keytool
 * for this run that the JVM's HTTPS connections then trust. For tests and UnityHost scripts.
 */
public class LocalHttps {
    /**
     * One password protects both the store and the key, since keytool gets it for both and the
     * KeyStore and KeyManagerFactory calls need it again.
     */
    private static final char[] PASSWORD = "local-only".toCharArray();

    public static HttpsServer start(HttpHandler handler) throws Exception {
        // A fresh temp directory per call, so keytool never meets an existing store or alias from
        // an earlier start.
        File store = new File(Files.createTempDirectory("local-https").toFile(), "local.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "local", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so a full pipe cannot stall keytool; it
        // becomes the exception message on a non-zero exit.
        String output = new String(keytool.getInputStream().readAllBytes());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore is the trust source, so the self-signed certificate is its own trusted
        // root.
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        // This replaces the default for the whole JVM, not only for this server's clients.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        // Port 0 lets the system pick a free port, which callers read from the returned server's
        // address; backlog 0 uses the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The "/" context matches every request path.
        server.createContext("/", handler);
        server.start();
        return server;
    }
}
