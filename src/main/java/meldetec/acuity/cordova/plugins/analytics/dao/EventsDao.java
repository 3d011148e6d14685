package meldetec.acuity.cordova.plugins.analytics.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import meldetec.acuity.cordova.plugins.analytics.entity.Events;

import java.util.List;

@Dao
public interface EventsDao {

    @Insert
    void addEvents(List<Events> events);

    @Query("DELETE FROM Events")
    void deleteAll();

    /**
     * Events whose occurred day (the local date that starts the ISO 8601 text) is more than 30
     * days back.
     */
    @Query("DELETE FROM Events WHERE substr(occurred, 1, 10) < date('now', 'localtime', '-30 days')")
    void deleteStaleEvents();

    @Query("DELETE FROM Events WHERE eventId <= :eventId")
    void deleteUntilEventId(long eventId);

    @Query("SELECT * FROM Events ORDER BY eventId")
    List<Events> findAll();
}
