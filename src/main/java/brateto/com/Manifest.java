package brateto.com;

/**
 * Permission name for receiving GCM messages, prefixed with the app package brateto.com.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "brateto.com.permission.C2D_MESSAGE";
    }
}
