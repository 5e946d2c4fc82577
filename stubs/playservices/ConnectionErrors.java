// Stand-in for Google Play services' connection error names (Play services are not here).
package playservices;

public final class ConnectionErrors {
    public static String getErrorString(int code) {
        return "CONNECTION_ERROR_" + code;
    }
}
