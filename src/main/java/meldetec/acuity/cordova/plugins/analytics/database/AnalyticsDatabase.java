/*
 * Provides one process-wide Room database for Events, encrypted with SQLCipher. getInstance builds
 * it lazily under double-checked locking. On the first run it creates a random passphrase,
 * encrypts it with a keystore key and stores the result in SecureDataStorage. Later runs decrypt
 * the stored value instead. The plain passphrase bytes go to SupportOpenHelperFactory, and Room
 * opens the database named "events" through it.
 */
package meldetec.acuity.cordova.plugins.analytics.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import meldetec.acuity.cordova.plugins.analytics.crypto.KeyStoreManager;
import meldetec.acuity.cordova.plugins.analytics.dao.EventsDao;
import meldetec.acuity.cordova.plugins.analytics.entity.Events;
import meldetec.acuity.mobile.security.storage.SecureDataStorage;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zetetic.database.sqlcipher.SupportOpenHelperFactory;

import org.koin.java.KoinJavaComponent;

@Database(entities = { Events.class }, version = 1, exportSchema = false)
public abstract class AnalyticsDatabase extends RoomDatabase {
    private static final String PREFERENCE_KEY = "eventDBPhassphrase";
    private static String TAG = "AnalyticsDatabase";
    public static final String DATABASE_ENCRYPTION_KEY_ALIAS = "db_passphrase";
    public abstract EventsDao eventsDao();

    // volatile makes sure a thread that passes the unlocked null check sees a fully built
    // instance.
    private static volatile AnalyticsDatabase INSTANCE;
    private static final int NUMBER_OF_THREADS = 4;
    // Fixed pool of NUMBER_OF_THREADS threads, created when the class loads and visible across the
    // package.
    static final ExecutorService databaseWriteExecutor = Executors.newFixedThreadPool(NUMBER_OF_THREADS);

    public static AnalyticsDatabase getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (AnalyticsDatabase.class) {
                if (INSTANCE == null) {
                    SecureDataStorage secureDataStorage = KoinJavaComponent.get(SecureDataStorage.class);
                    SupportOpenHelperFactory factory;

                    String passphrase = secureDataStorage.get(PREFERENCE_KEY);

                    // Runs before any encryptData or decryptData call below.
                    KeyStoreManager.init(context);

                    // The database passphrase is stored encrypted with a key held in the keystore
                    if (passphrase == null || passphrase.length() == 0) {
                        // A null or empty stored value counts as no passphrase yet, so a fresh one
                        // is created, and only its encrypted form is persisted.
                        passphrase = KeyStoreManager.getNewRandomPhrase(5);
                        String encrypted = KeyStoreManager.encryptData(passphrase, DATABASE_ENCRYPTION_KEY_ALIAS);
                        secureDataStorage.set(PREFERENCE_KEY, encrypted);
                    } else {
                        String decrypted = KeyStoreManager.decryptData(passphrase, DATABASE_ENCRYPTION_KEY_ALIAS);
                        passphrase = decrypted;
                    }

                    // The native SQLCipher library is loaded before the factory that needs it is
                    // created.
                    System.loadLibrary("sqlcipher");

                    // UTF-8 encoding gives the same key bytes on each run for the same decrypted
                    // passphrase.
                    byte[] passphraseBytes = passphrase.getBytes(StandardCharsets.UTF_8);
                    factory = new SupportOpenHelperFactory(passphraseBytes);
                    // The application context keeps the singleton from holding on to the caller's
                    // activity.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            AnalyticsDatabase.class, "events")
                            .openHelperFactory(factory)
                            .build();
                }
            }
        }

        return INSTANCE;
    }
}
