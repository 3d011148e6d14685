package meldetec.acuity.cordova.plugins.geolocation;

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

/**
 * Read-only helper around a prebuilt country.db that is copied from the app assets to
 * <dataDir>/databases/country.db on first use.
 */
public class CountryDBHelper extends SQLiteOpenHelper {
  private static final String TAG = "CountryDBHelper";
  private static final int DB_VERSION = 1;
  private static final String DB_NAME = "country.db";

  //The Android's default system path of your application database.
  private static String DB_PATH = "";

  private static final String  ASSETS_PATH  = "databases";
  private static final String  DB_SUB_PATH  = "/"+ASSETS_PATH+"/"+DB_NAME;

  private SQLiteDatabase dataBase;

  private final Context context;

  private boolean createDb = false;
  private boolean upgradeDb = false;

  private boolean needUpdate = false;

  public CountryDBHelper(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
    this.context = context;
    // The path is static, so every instance shares the path set by the latest construction.
    DB_PATH = context.getApplicationInfo().dataDir + "/" + ASSETS_PATH + "/";
    Log.d(TAG, "constructor: DB_PATH="+DB_PATH);
    copyDataBase();
    this.getReadableDatabase();
  }

  //Nothing to create here; the database is copied from the assets.
  @Override
  public void onCreate(SQLiteDatabase db){
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // mark the database for replacement by the bundled copy

    if (newVersion > oldVersion)
      needUpdate = true;
  }

  //Check if the database already exist to avoid re-copying the file each time you open the application.
  //return true if it exists, false if it doesn't
  private boolean checkDataBase(){
    return (new File(DB_PATH + DB_NAME).exists());
  }

  //Copies your database from your local assets-folder to the just created empty database in the
  //system folder, from where it can be accessed and handled.
  //This is done by transfering bytestream.
  private void copyDBFile() throws IOException{
    Log.d(TAG, "copyDBFile to: "+DB_PATH + DB_NAME);

    InputStream assetDB = context.getAssets().open(DB_NAME);
    OutputStream newdb = null;
    boolean copied = false;
    try {
      newdb = new FileOutputStream(DB_PATH + DB_NAME);
      byte[] buffer = new byte[1024];
      int length;
      while ((length = assetDB.read(buffer))>0){
        newdb.write(buffer, 0, length);
      }
      newdb.flush();
      newdb.close();
      copied = true;
    } finally {
      if (!copied) {
        if (newdb != null) {
          try {
            newdb.close();
          } catch (IOException ignored) {
          }
        }
        new File(DB_PATH + DB_NAME).delete();
      }
      assetDB.close();
    }
  }

  /**
   * Opening and closing first lets SQLiteOpenHelper create the databases directory, which
   * FileOutputStream needs. An existing file is never recopied here.
   */
  private void copyDataBase(){
    if(!checkDataBase()){
      //make sure create call has been triggered
      this.getReadableDatabase();
      //then close it
      this.close();
      try {
        //copy the file
        copyDBFile();
      } catch (IOException e){
        // This is an Error rather than an exception, so ordinary catch blocks do not absorb a
        // failed copy and construction aborts.
        throw new Error("Error Copying DataBase: " + e.getLocalizedMessage());
      }
    }
  }

  @Override
  public synchronized void close() {
    if(dataBase != null)
      dataBase.close();
    super.close();
  }

  @Override
  public SQLiteDatabase getWritableDatabase() {
    // Write access always throws; the copied file is only read.
    throw new SQLException("The database is not writable.");
  }

  public boolean openDataBase() throws SQLException{
    dataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);

    return (dataBase != null);
  }

  /**
   * Acts only after onUpgrade has set needUpdate. The file is then deleted and copied afresh from
   * the assets.
   */
  public void updateDataBase() throws IOException {
    if (needUpdate){
      File dbFile = new File(DB_PATH + DB_NAME);
      if (dbFile.exists())
        dbFile.delete();

      copyDataBase();

      needUpdate = false;
    }
  }

}
