/*
 * Holds the fields of one notification. fromJSON fills only caption, link, topic and unicast text,
 * reading them from the single-letter keys "c", "u", "t" and "p". Title, content type, body and
 * icon are set only through their setters.
 */
package es.zalridex.modumapi.models.entity;

import org.json.JSONObject;

public class NotificationEntity {

    private String caption;
    private String link;
    private String topic;
    private String unicastText;
    /**
     * Title, content type and body have no JSON key in fromJSON, so they stay null until their
     * setters are called.
     */
    private String notifTitle;
    private String notifContentType;
    private String notificationBody;
    /**
     * A plain int, so it reads 0 until setNotificationIcon is called.
     */
    private int notifIcon;

    /**
     * Método que convierte un objeto JSONObject en la entidad de la
     * notificación.
     * @param json
     * @return la entidad de la notificación.
     */
    public static NotificationEntity fromJSON(JSONObject json) {

        // optString gives an empty string for a missing key, so each of the four fields ends up ""
        // rather than null when its key is absent.
        NotificationEntity info = new NotificationEntity();
        info.setCaption(json.optString("c"));
        info.setLink(json.optString("u"));
        info.setTopic(json.optString("t"));
        info.setUnicastText(json.optString("p"));
        return info;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getUnicastText() {
        return unicastText;
    }

    /**
     * The parameter name p matches the "p" key this field is filled from in fromJSON.
     */
    public void setUnicastText(String p) {
        this.unicastText = p;
    }

    public String getNotificationTitle() {
        return this.notifTitle;
    }

    public void setNotificationTitle(String title) {
        this.notifTitle = title;
    }

    public int getNotificationIcon() {
        return this.notifIcon;
    }

    public void setNotificationIcon(int icon) {
        this.notifIcon = icon;
    }

    public String getNotifContentType() {
        return notifContentType;
    }

    public void setNotifContentType(String notifContentType) {
        this.notifContentType = notifContentType;
    }

    public String getNotificationBody() {
        return notificationBody;
    }

    public void setNotificationBody(String notificationBody) {
        this.notificationBody = notificationBody;
    }
}
