/*
 * Mutable data holder for one analytics event: its name, feature, version, metadata, id and
 * occurrence time, with getters and setters.
 */
package meldetec.acuity.cordova.plugins.analytics.model;

public class AppEvent {
    /**
     * Stays null after construction until setEventId is called.
     */
    private Long eventId;
    /**
     * occurred is not set by the constructor, only through setOccurred.
     */
    private String name, feature, occurred, metaData;
    private Integer version;

    /**
     * Sets four of the six fields, so eventId and occurred start as null.
     */
    public AppEvent(String name, String feature, Integer version, String metaData){
        this.name = name;
        this.feature = feature;
        this.version = version;
        this.metaData = metaData;
    }

    @Override
    public String toString() {
        // Unset fields print as null, for example "eventId=null".
        return "AppEvent{" +
                "eventId=" + eventId +
                ", name='" + name + '\'' +
                ", feature='" + feature + '\'' +
                ", version=" + version +
                ", metaData='" + metaData + '\'' +
                ", occurred='" + occurred + '\'' +
                '}';
    }

    public Long getEventId() {
        return eventId;
    }

    public String getFeature() {
        return feature;
    }

    public String getMetaData() {
        return metaData;
    }

    public String getName() {
        return name;
    }

    public String getOccurred() {
        return occurred;
    }

    public Integer getVersion() {
        return version;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOccurred(String occurred) {
        this.occurred = occurred;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
