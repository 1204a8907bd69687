package com.sellano.fitday;

import com.sellano.fitday.billing.TestStore;
import com.sellano.fitday.domain.UserProfile;
import com.sellano.fitday.utils.CaloriesUtils;
import com.sellano.fitday.utils.Constants;
import com.sellano.fitday.utils.prefs.AppSharePreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.TestLifecycleApplication;

/**
 * The application under Robolectric, which creates it by this name ("Test" + the manifest's
 * FitdayApplication) for every test and for the start. It first gives the JVM what a device has
 * and the JVM lacks, then starts FitdayApplication as a device does. Static state that a process
 * start would clear is cleared too, since Robolectric runs the tests in one JVM, and after each test
 * the app's AsyncTasks are let finish, so that none reaches the next test.
 */
public class TestFitdayApplication extends FitdayApplication implements TestLifecycleApplication {

    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void onCreate() {
        installAndroidCryptoProviders();
        // the handler that the app hands on to is the process's, not that of the previous test's app
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
        clearStatic(AppSharePreferences.class, "instance");
        clearStatic(UserProfile.class, "stored");
        CaloriesUtils.init();
        Constants.TIME = 0;
        TestStore.reset();
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        AppDriver.settle();
    }

    /**
     * FitdayApplication encrypts its connection store with AndroidEncryptors, which asks for two
     * providers that Android has: SHA1PRNG of "Crypto" and BouncyCastle's
     * PBEWITHSHA256AND256BITAES-CBC-BC.
     */
    private static void installAndroidCryptoProviders() {
        if (Security.getProvider("Crypto") == null) {
            Provider crypto = new Provider("Crypto", "1.0", "SHA1PRNG as Android names it") {
            };
            crypto.put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
            Security.addProvider(crypto);
        }
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static class Sha1Prng extends SecureRandomSpi {
        private final SecureRandom random;

        public Sha1Prng() throws NoSuchAlgorithmException {
            random = SecureRandom.getInstance("SHA1PRNG");
        }

        @Override
        protected void engineSetSeed(byte[] seed) {
            random.setSeed(seed);
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            random.nextBytes(bytes);
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return random.generateSeed(numBytes);
        }
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
