/*
 * Finds out whether a longitude/latitude pair falls in the country whose id the code checks for.
 * It does this by mapping the pair onto a 65536 by 65536 grid and querying the bundled country
 * table. Each call opens its own CountryDBHelper and closes the cursor, database and helper before
 * returning. Exceptions are printed and the result stays false.
 */
package meldetec.acuity.mobile.geodb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class LocationInZA {
    private static final String TAG="LocationInZA";

    public static boolean locateCoordinates(Context context, double longitude, double latitude) {

        //caller will provide coordinates in decimal format
        //<cast_function>((<decimal_format> + <half_interval>) / <interval> * <grid_resolution> as int)
        //Assumes the globe is divided into tiles of equal width/height (rectangular) with the number of tiles in each direction to be 65536.
        boolean isLocationZA=false;

        CountryDBHelper cdb = null;
        SQLiteDatabase lOdb = null;
        Cursor lCrsr = null;

        try {
            Log.d(TAG, "latitude/longitude=" + latitude + "/" + longitude);
            // For longitude 28.0 and latitude -26.0, x = (208/360)*65536 ≈ 37865.24, which
            // truncates to 37865. The grid y = (64/180)*65536 ≈ 23301.69, which truncates to
            // 23301. A row matches when its x equals that x and its y1 to y2 span covers that y.
            String lSQL = "select id from country where"
                    + " x = cast((" + longitude + " + 180) / 360 * 65536 as int) and"
                    + " y1 <= cast((" + latitude + " + 90) / 180 * 65536 as int) and"
                    + " y2 >= cast((" + latitude + " + 90) / 180 * 65536 as int) limit 1;";
            Log.d(TAG, "SQL=" + lSQL);

            cdb = new CountryDBHelper(context);
            lOdb = cdb.getReadableDatabase();
            lCrsr = lOdb.rawQuery(lSQL, null);
            // Because of "limit 1" there is at most one row, so the loop runs zero or one time.
            // With no matching row the result stays false.
            if(lCrsr != null){
                lCrsr.moveToFirst();
                while(!lCrsr.isAfterLast()){
                    int id=lCrsr.getInt(0);
                    Log.d(TAG, "id="+id);
                    if(id==87565){
                        //87565 is South Africa
                        isLocationZA=true;
                    }
                    Log.d(TAG, "ZA? = "+isLocationZA);
                    lCrsr.moveToNext();
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            // Resources are released in the reverse order they were opened. Each check allows for
            // a failure that happened before that resource was created.
            if(lCrsr!=null&&!lCrsr.isClosed()){
                lCrsr.close();
            }
            if(lOdb!=null&&lOdb.isOpen()){
                lOdb.close();
            }
            if(cdb!=null){
                cdb.close();
            }
        }
        return isLocationZA;
    }
}
