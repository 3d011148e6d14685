package meldetec.acuity.cordova.plugins.analytics.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored analytics event. The id is given by the database on insert; metadata is kept
 * Base64-encoded and occurred as the ISO 8601 text of AnalyticsAdapterImpl.getFormattedDate.
 */
@Entity
public class Events {
    @PrimaryKey(autoGenerate = true)
    private Long eventId;
    private String name;
    private String feature;
    private int version;
    private String eventMetaData;
    private String occurred;

    public Events(String name, String feature, int version, String eventMetaData, String occurred) {
        this.name = name;
        this.feature = feature;
        this.version = version;
        this.eventMetaData = eventMetaData;
        this.occurred = occurred;
    }

    public Long getEventId() {
        return eventId;
    }

    public String getEventMetaData() {
        return eventMetaData;
    }

    public String getFeature() {
        return feature;
    }

    public String getName() {
        return name;
    }

    public String getOccurred() {
        return occurred;
    }

    public int getVersion() {
        return version;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }
}
