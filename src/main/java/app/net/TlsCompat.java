/*
 * Wraps an HTTPS connection's socket factory on pre-Lollipop devices so that each socket it makes
 * has all its supported protocols enabled. Cipher suites and all other work pass to the original
 * factory. configure only affects sockets created after it runs, so it belongs before the
 * connection connects.
 */
package app.net;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Android 4.1 to 4.4 support TLS 1.1 and 1.2 but leave them off; there every protocol that the
 * socket supports is turned on. Later versions need nothing.
 */
public class TlsCompat {
  public static void configure(HttpsURLConnection connection) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      // The connection's current factory becomes the delegate, so a factory set earlier still
      // creates the sockets underneath.
      connection.setSSLSocketFactory(new AllProtocolsFactory(connection.getSSLSocketFactory()));
    }
  }

  private static class AllProtocolsFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    AllProtocolsFactory(SSLSocketFactory delegate) {
      this.delegate = delegate;
    }

    private static Socket enableAll(Socket socket) {
      // Only SSLSocket results are changed; any other socket comes back as the delegate made it.
      if (socket instanceof SSLSocket) {
        ((SSLSocket) socket).setEnabledProtocols(((SSLSocket) socket).getSupportedProtocols());
      }
      return socket;
    }

    /**
     * Cipher suite lists come straight from the delegate; only the protocols differ.
     */
    @Override
    public String[] getDefaultCipherSuites() {
      return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
      return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
      // This overload layers TLS over an already connected socket, and its result is widened like
      // every other overload's.
      return enableAll(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
      return enableAll(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
      return enableAll(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
      return enableAll(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
      return enableAll(delegate.createSocket(address, port, localAddress, localPort));
    }
  }
}
