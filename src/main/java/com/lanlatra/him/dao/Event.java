/*
 * Holds one event record as nullable wrapper and String fields with plain getters and setters, and
 * adds copying and value equality on top. An instance can be built empty, with only _id, or with
 * every field except sendGuid, and then filled in through setters; fastjson parsing can fill it
 * too, except for _id, whose setter opts out. clone() and deepClone() both produce copies, the
 * latter through a Java serialization round trip that yields null on failure. equals and hashCode
 * look only at marks and content, so records that differ in every other field still act as the
 * same key in hash collections.
 */
package com.lanlatra.him.dao;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Every field is a Long, Integer, Double or String, all immutable and serializable, which is what
 * lets the shallow clone and the serialization-based deepClone work without extra handling.
 */
public class Event implements Serializable, Cloneable {

    /**
     * Distinct from id below; fastjson parsing never fills this field because set_id is marked
     * deserialize = false, so it only changes through the constructors or a direct set_id call.
     */
    private Long _id;
    private Long id;
    private String content;
    private Long image_id;
    private String imageOriginUrl;
    private String imageMediumUrl;
    private String imageThumbUrl;
    private Long creationTime;
    private Double longitude;
    private Double latitude;
    private Long creationUserId;
    private Long eventLifeSpan;
    private String shareUrl;
    private Long eventLifeTime;
    private Long sticker_id;
    private Long package_id;
    private Long topic_id;
    private Long activity_id;
    private Long poi_id;
    private String poi_title;
    private String poi_address;
    private String poi_category;
    private Integer poi_type;
    private String status;
    private String eventType;
    private String marks;
    private Integer attitude1Count;
    private Integer attitude2Count;
    private Integer attitude3Count;
    private Integer attitude4Count;
    private Integer attitude5Count;
    private Integer lastAttitudeCreationUserId;
    private Integer hasSendAttitude;
    private String province;
    private String city;
    private String district;
    private Long lastAttitudeCreationTime;
    private Long dueTime;
    /**
     * Not a parameter of the full constructor, so it stays null until setSendGuid is called.
     */
    private String sendGuid;

    /**
     * Leaves every field null; callers are expected to populate it through the setters.
     */
    public Event() {
    }

    /**
     * Only _id is set here; every other field, including marks and content, stays null, so any two
     * instances built this way are equal under equals regardless of their _id.
     */
    public Event(Long _id) {
        this._id = _id;
    }

    /**
     * Assigns 38 of the 39 fields positionally in declaration order, leaving sendGuid null. Many
     * neighbouring parameters share a type (for example sticker_id, package_id, topic_id,
     * activity_id and poi_id are all Long), so swapped arguments still compile and silently land
     * in the wrong field.
     */
    public Event(Long _id, Long id, String content, Long image_id, String imageOriginUrl, String imageMediumUrl, String imageThumbUrl, Long creationTime, Double longitude, Double latitude, Long creationUserId, Long eventLifeSpan, String shareUrl, Long eventLifeTime, Long sticker_id, Long package_id, Long topic_id, Long activity_id, Long poi_id, String poi_title, String poi_address, String poi_category, Integer poi_type, String status, String eventType, String marks, Integer attitude1Count, Integer attitude2Count, Integer attitude3Count, Integer attitude4Count, Integer attitude5Count, Integer lastAttitudeCreationUserId, Integer hasSendAttitude, String province, String city, String district, Long lastAttitudeCreationTime, Long dueTime) {
        this._id = _id;
        this.id = id;
        this.content = content;
        this.image_id = image_id;
        this.imageOriginUrl = imageOriginUrl;
        this.imageMediumUrl = imageMediumUrl;
        this.imageThumbUrl = imageThumbUrl;
        this.creationTime = creationTime;
        this.longitude = longitude;
        this.latitude = latitude;
        this.creationUserId = creationUserId;
        this.eventLifeSpan = eventLifeSpan;
        this.shareUrl = shareUrl;
        this.eventLifeTime = eventLifeTime;
        this.sticker_id = sticker_id;
        this.package_id = package_id;
        this.topic_id = topic_id;
        this.activity_id = activity_id;
        this.poi_id = poi_id;
        this.poi_title = poi_title;
        this.poi_address = poi_address;
        this.poi_category = poi_category;
        this.poi_type = poi_type;
        this.status = status;
        this.eventType = eventType;
        this.marks = marks;
        this.attitude1Count = attitude1Count;
        this.attitude2Count = attitude2Count;
        this.attitude3Count = attitude3Count;
        this.attitude4Count = attitude4Count;
        this.attitude5Count = attitude5Count;
        this.lastAttitudeCreationUserId = lastAttitudeCreationUserId;
        this.hasSendAttitude = hasSendAttitude;
        this.province = province;
        this.city = city;
        this.district = district;
        this.lastAttitudeCreationTime = lastAttitudeCreationTime;
        this.dueTime = dueTime;
    }

    public Long get_id() {
        return _id;
    }

    /**
     * With deserialize = false, fastjson skips this setter when parsing, so an incoming value for
     * _id is dropped and the field keeps whatever the constructor gave it.
     */
    @JSONField(deserialize = false)
    public void set_id(Long _id) {
        this._id = _id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    /**
     * content feeds equals and hashCode, so changing it on an Event already stored in a HashSet or
     * used as a HashMap key leaves it filed under its old hash, where lookups no longer find it.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public Long getImage_id() {
        return image_id;
    }

    public void setImage_id(Long image_id) {
        this.image_id = image_id;
    }

    public String getImageOriginUrl() {
        return imageOriginUrl;
    }

    public void setImageOriginUrl(String imageOriginUrl) {
        this.imageOriginUrl = imageOriginUrl;
    }

    public String getImageMediumUrl() {
        return imageMediumUrl;
    }

    public void setImageMediumUrl(String imageMediumUrl) {
        this.imageMediumUrl = imageMediumUrl;
    }

    public String getImageThumbUrl() {
        return imageThumbUrl;
    }

    public void setImageThumbUrl(String imageThumbUrl) {
        this.imageThumbUrl = imageThumbUrl;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Long getCreationUserId() {
        return creationUserId;
    }

    public void setCreationUserId(Long creationUserId) {
        this.creationUserId = creationUserId;
    }

    public Long getEventLifeSpan() {
        return eventLifeSpan;
    }

    public void setEventLifeSpan(Long eventLifeSpan) {
        this.eventLifeSpan = eventLifeSpan;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Long getEventLifeTime() {
        return eventLifeTime;
    }

    public void setEventLifeTime(Long eventLifeTime) {
        this.eventLifeTime = eventLifeTime;
    }

    public Long getSticker_id() {
        return sticker_id;
    }

    public void setSticker_id(Long sticker_id) {
        this.sticker_id = sticker_id;
    }

    public Long getPackage_id() {
        return package_id;
    }

    public void setPackage_id(Long package_id) {
        this.package_id = package_id;
    }

    public Long getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(Long topic_id) {
        this.topic_id = topic_id;
    }

    public Long getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(Long activity_id) {
        this.activity_id = activity_id;
    }

    public Long getPoi_id() {
        return poi_id;
    }

    public void setPoi_id(Long poi_id) {
        this.poi_id = poi_id;
    }

    public String getPoi_title() {
        return poi_title;
    }

    public void setPoi_title(String poi_title) {
        this.poi_title = poi_title;
    }

    public String getPoi_address() {
        return poi_address;
    }

    public void setPoi_address(String poi_address) {
        this.poi_address = poi_address;
    }

    public String getPoi_category() {
        return poi_category;
    }

    public void setPoi_category(String poi_category) {
        this.poi_category = poi_category;
    }

    public Integer getPoi_type() {
        return poi_type;
    }

    public void setPoi_type(Integer poi_type) {
        this.poi_type = poi_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getMarks() {
        return marks;
    }

    /**
     * Same caveat as setContent: marks is the other field that equals and hashCode read, so it
     * should not change while the object sits in a hash-based collection.
     */
    public void setMarks(String marks) {
        this.marks = marks;
    }

    public Integer getAttitude1Count() {
        return attitude1Count;
    }

    public void setAttitude1Count(Integer attitude1Count) {
        this.attitude1Count = attitude1Count;
    }

    public Integer getAttitude2Count() {
        return attitude2Count;
    }

    public void setAttitude2Count(Integer attitude2Count) {
        this.attitude2Count = attitude2Count;
    }

    public Integer getAttitude3Count() {
        return attitude3Count;
    }

    public void setAttitude3Count(Integer attitude3Count) {
        this.attitude3Count = attitude3Count;
    }

    public Integer getAttitude4Count() {
        return attitude4Count;
    }

    public void setAttitude4Count(Integer attitude4Count) {
        this.attitude4Count = attitude4Count;
    }

    public Integer getAttitude5Count() {
        return attitude5Count;
    }

    public void setAttitude5Count(Integer attitude5Count) {
        this.attitude5Count = attitude5Count;
    }

    public Integer getLastAttitudeCreationUserId() {
        return lastAttitudeCreationUserId;
    }

    public void setLastAttitudeCreationUserId(Integer lastAttitudeCreationUserId) {
        this.lastAttitudeCreationUserId = lastAttitudeCreationUserId;
    }

    public Integer getHasSendAttitude() {
        return hasSendAttitude;
    }

    public void setHasSendAttitude(Integer hasSendAttitude) {
        this.hasSendAttitude = hasSendAttitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public Long getLastAttitudeCreationTime() {
        return lastAttitudeCreationTime;
    }

    public void setLastAttitudeCreationTime(Long lastAttitudeCreationTime) {
        this.lastAttitudeCreationTime = lastAttitudeCreationTime;
    }

    public Long getDueTime() {
        return dueTime;
    }

    public void setDueTime(Long dueTime) {
        this.dueTime = dueTime;
    }

    public String getSendGuid() {
        return sendGuid;
    }

    public void setSendGuid(String sendGuid) {
        this.sendGuid = sendGuid;
    }

    /**
     * Object.clone copies each field reference; because every field holds an immutable value, the
     * copy shares no mutable state with the original. The class implements Cloneable, so
     * super.clone() does not throw here, but callers still have to handle the declared checked
     * exception.
     */
    @Override
    public Event clone() throws CloneNotSupportedException {
        return (Event)super.clone();
    }

    /**
     * Writes this object into an in-memory byte array with Java serialization and reads it back as
     * a new instance. If either step throws IOException or ClassNotFoundException, the stack trace
     * is printed and null is returned, so callers must check the result before using it.
     */
    public Event deepClone(){
        Object copy = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // Serialization succeeds only because every field type is Serializable; adding a field
            // of a non-serializable type would make this line throw NotSerializableException,
            // sending deepClone down its null-returning path.
            oos.writeObject(this);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            copy = ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Casting a null copy gives null, not an exception.
        return (Event)copy;
    }

    /**
     * Two events are equal when both their marks and their content match.
     */
    @Override
    public boolean equals(Object obj) {
        // A null argument or another type is never equal.
        if (obj instanceof Event) {
            Event other = (Event)obj;
            // Each side reduces to a null-aware match: when this.marks is null,
            // other.getMarks().equals(null) is false for a String, so only a null other.marks
            // matches. For example, marks "x" and content "hi" on both objects gives true even if
            // their ids differ, while marks "x" against null gives false.
            return ((this.marks != null ?
                    this.marks.equals(other.getMarks()) : (other.getMarks() == null) || other.getMarks().equals(this.marks))
                    && ((this.content != null ?
                    this.content.equals(other.getContent()) : (other.getContent() == null) || other.getContent().equals(this.content))));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, mapping null to 0, which keeps equal
        // objects on equal hashes. For example, marks null and content "a" gives 0 * 31 + 97 = 97.
        // Large string hashes simply wrap around in int arithmetic.
        return (marks == null ? 0 : marks.hashCode()) * 31 + (content == null ? 0 : content.hashCode());
    }
}
