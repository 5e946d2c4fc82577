/*
 * Builds one process-wide SessionIdentity when the class loads. It holds an identity store, a
 * RequestHelper wired with five creator objects, a VersionInfo and a Random.
 */
package ads.client;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

import ads.internal.DelegateCreator;
import ads.internal.IdentityStore;
import ads.internal.OverlayCreator;
import ads.internal.VersionInfo;

public final class SessionIdentity {

    public static final SessionIdentity INSTANCE;
    public final IdentityStore identityStore;
    public final RequestHelper requestHelper;
    public final VersionInfo version;
    public final Random random;

    static {
        try {
            INSTANCE = new SessionIdentity();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public SessionIdentity() throws NoSuchAlgorithmException {
        // Implicitly calls Object(), so this is not needed.
        super();
        this.identityStore = new IdentityStore();
        this.requestHelper = new RequestHelper(new ClientCreator(), new LoaderCreator(), new SettingsCreator(), new DelegateCreator(), new OverlayCreator());
        UUID uuid = UUID.randomUUID();
        // toByteArray returns the minimal two's-complement bytes of each UUID half, so an array
        // can be shorter than 8 bytes or carry an extra sign byte.
        byte[] leastSigByte = BigInteger.valueOf(uuid.getLeastSignificantBits()).toByteArray();
        byte[] mostSigByte = BigInteger.valueOf(uuid.getMostSignificantBits()).toByteArray();
        // Signum 1 reads the bytes as an unsigned value. A half equal to -1 gives the single byte
        // 0xFF, which becomes 255 here.
        String uuuid = new BigInteger(1, leastSigByte).toString();

        final int MAX_ATTEMPTS = 2;
        for(int i = 0; i < MAX_ATTEMPTS; i++) {
            byte[] truncated;
            MessageDigest md5;

            try {
                md5 = MessageDigest.getInstance("MD5");
                md5.update(leastSigByte);
                md5.update(mostSigByte);

                // Keep the first 8 bytes of the hash.
                truncated = new byte[8];
                System.arraycopy(md5.digest(), 0, truncated, 0, 8);
                new BigInteger(1, truncated).toString();
            } catch (NoSuchAlgorithmException e) {
            }
        }

        this.version = new VersionInfo(0, 230500000);
        this.random = new Random();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
