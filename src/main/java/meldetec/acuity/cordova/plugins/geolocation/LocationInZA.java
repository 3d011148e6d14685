/*
 * Checks whether a longitude/latitude point falls in the area whose row id is 87565 in a country
 * grid table. It scales both coordinates onto a 0–65536 grid, queries for one matching row through
 * CountryDBHelper, and always closes the cursor, database and helper before returning.
 */
package meldetec.acuity.cordova.plugins.geolocation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class LocationInZA {

    private static final String TAG = "LocationInZA";

    public static boolean locateCoordinates(Context context, double longitude, double latitude) {

        Log.d(TAG, "latitude/longitude="+latitude+"/"+longitude);

        int countryNumber;
        boolean locationInZA;
        CountryDBHelper helper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        locationInZA = false;

        // Longitude picks a grid column x, and latitude must fall within that column's stored span
        // y1..y2. For example, longitude 0 gives (0+180)/360*65536 = 32768, and latitude 0 gives
        // 90/180*65536 = 32768.
        String sql = "select id from country "+
                "where x = cast((" + longitude + " + 180) / 360 * 65536 as int) "+
                "and y1 <= cast((" + latitude + " + 90) / 180 * 65536 as int) "+
                "and y2 >= cast((" + latitude  + " + 90) / 180 * 65536 as int) "+
                "limit 1;";

        Log.d(TAG, "SQL="+sql);

        try {

            helper = new CountryDBHelper(context);
            db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);

            if (cursor != null) {

                cursor.moveToFirst();
                locationInZA = false;

                // Because of limit 1, the loop reads at most one row; when nothing matches, the
                // body never runs and the result stays false.
                while (!cursor.isAfterLast()) {

                    countryNumber = cursor.getInt(0);
                    Log.d(TAG, "id="+countryNumber);

                    if (countryNumber == 87565) {
                        // South Africa!
                        locationInZA = true;
                    }

                    Log.d(TAG, "ZA? = "+locationInZA);
                    cursor.moveToNext();
                }
            }

        } catch(Exception ex) {
            // A failure while opening or querying the database is only printed, so the method
            // returns false unless a matching row was already read.
            ex.printStackTrace();
        } finally {
            // close cursor and database.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (db != null && db.isOpen()) {
                db.close();
            }

            if (helper != null) {
                helper.close();
            }
        }
        return locationInZA;
    } // locateCoordinates
}
