/*
 * Holds fixed English error texts as public string constants, covering network and HTTP failures,
 * file errors, request limits, Safe Browsing cancellation and a missing Google Play. Each value is
 * a compile-time constant, so code that reads one has the text copied in when it is compiled, and
 * changing a message only takes effect there after that code is rebuilt.
 */
package talretra;

/**
 * Class containing error messages
 */
public class ErrorMessages {
    public static final String GENERIC_ERROR = "Generic error.";
    public static final String HOST_RESOLUTION_FAILED = "Server or proxy hostname lookup failed";
    public static final String UNSUPPORTED_AUTH_SCHEME = "Unsupported authentication scheme (not basic or digest).";
    public static final String SERVER_AUTH_FAILED = "User authentication failed on server.";
    public static final String PROXY_AUTH_FAILED = "User authentication failed on proxy.";
    public static final String CONNECT_FAILED = "Failed to connect to the server.";
    public static final String IO_FAILED = "Failed to read or write to the server.";
    public static final String CONNECTION_TIMEOUT = "Connection timed out.";
    public static final String TOO_MANY_REDIRECTS = "Too many redirects.";
    public static final String UNSUPPORTED_URI_SCHEME = "Unsupported URI scheme.";
    public static final String SSL_HANDSHAKE_FAILED = "Failed to perform SSL handshake.";
    public static final String MALFORMED_URL = "Malformed URL.";
    public static final String FILE_ERROR = "Generic file error.";
    public static final String FILE_NOT_FOUND = "File not found.";
    public static final String TOO_MANY_REQUESTS = "Too many requests during this load.";
    public static final String SAFE_BROWSING_CANCELED = "Resource load was canceled by Safe Browsing.";

    /**
     * Set apart from the network and file messages above.
     */
    public static final String GOOGLE_PLAY_NOT_FOUND = "Not found Google Play.";
}
