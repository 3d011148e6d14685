/*
 * Supplies a prebuilt country.db that is shipped in the app assets. The constructor sets the
 * shared target directory, copies the asset into place if the file is missing, and then opens it
 * through the helper. If a version rise triggers onUpgrade, it sets a flag, and updateDataBase
 * then deletes the file and copies it again. Write access through getWritableDatabase is refused,
 * so the helper is only used to read the copied data.
 */
package meldetec.acuity.mobile.geodb;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CountryDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "CountryDBHelper";

    /**
     * This is static and is reassigned by every constructor, and all the methods build the file
     * path from it. It must be set before copyDataBase or openDataBase runs.
     */
    private static String DB_PATH ="";
    private static final String ASSETS_PATH ="databases";
    private static final String DB_NAME ="country.db";

    private static final String DB_SUB_PATH ="/"+ ASSETS_PATH +"/"+ DB_NAME;
    private SQLiteDatabase dataBase;
    private final Context context;

    private boolean createDb = false;
    private boolean upgradeDb = false;
    /**
     * onUpgrade sets this when the stored version is lower than DB_VERSION, and updateDataBase
     * clears it after copying the file again.
     */
    private boolean needUpdate = false;

    private static final int DB_VERSION =1;

    public CountryDBHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
        this.context =context;
        DB_PATH =context.getApplicationInfo().dataDir+"/"+ ASSETS_PATH +"/";
        Log.d(TAG, "constructor: DB_PATH="+ DB_PATH);
        // The copy runs before getReadableDatabase so that the helper opens the asset's tables
        // instead of a new empty file.
        copyDataBase();
        getReadableDatabase();
    }

    /**
     * This does nothing unless onUpgrade raised needUpdate. Deleting the file first makes
     * checkDataBase report it missing, so copyDataBase writes a fresh copy.
     */
    public void updateDataBase() throws IOException{
        if(needUpdate){
            File dbFile = new File(DB_PATH + DB_NAME);
            if(dbFile.exists())
                dbFile.delete();

            copyDataBase();
            needUpdate = false;
        }
    }
    /**
     * This checks only that the file exists. A file that exists but has wrong contents still
     * counts as present.
     */
    private boolean checkDataBase(){

        File dbFile = new File(DB_PATH + DB_NAME);

        return dbFile.exists();
    }

    private void copyDataBase(){

        if(!checkDataBase()){
            // creates the databases directory before the asset is copied into it
            this.getReadableDatabase();
            // This closes the handle on the file that was just created, so the copy overwrites it
            // while it is not open.
            this.close();
            try
            {
                copyDBFile();
            }
            catch (IOException mIOException)
            {
                // The IOException is turned into an Error, which is unchecked and escapes from the
                // constructor.
                throw new Error("Error Copying DataBase: " + mIOException.getLocalizedMessage());
            }
        }

    }

    /**
     * The asset is read from the root of assets under DB_NAME and streamed in 1024-byte chunks. If
     * the copy does not finish, the partial file is deleted so the next checkDataBase does not
     * accept a truncated file. The asset stream is closed on every path.
     */
    private void copyDBFile() throws IOException {
        Log.d(TAG, "copyDBFile to: "+DB_PATH + DB_NAME);
        InputStream mInput = context.getAssets().open(DB_NAME);

        OutputStream mOutput = null;
        boolean copied = false;
        try {
            mOutput = new FileOutputStream(DB_PATH + DB_NAME);
            byte[] mBuffer = new byte[1024];

            int mLength;

            // read returns -1 at end of stream, which ends the loop.
            while ((mLength = mInput.read(mBuffer))>0)
                mOutput.write(mBuffer, 0, mLength);

            mOutput.flush();
            mOutput.close();
            copied = true;
        } finally {
            if (!copied) {
                if (mOutput != null) {
                    try {
                        mOutput.close();
                    } catch (IOException ignored) {
                    }
                }
                new File(DB_PATH + DB_NAME).delete();
            }
            mInput.close();
        }
    }

    /**
     * This opens a second handle, kept in dataBase and separate from the helper's own. With
     * CREATE_IF_NECESSARY, a missing file is created empty instead of copied.
     */
    public boolean openDataBase() throws SQLException
    {
        String mPath = DB_PATH + DB_NAME;
        dataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);

        return dataBase != null;
    }

    @Override
    public synchronized void close() {

        if(dataBase != null)
            dataBase.close();

        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(newVersion > oldVersion){
            needUpdate = true;
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        throw new SQLException("The database is not writable.");
    }

}
