/*
 * Turns a notification JSON string into a NotificationEntity and fills in its body and content
 * type. getNotifEntity uses the inline unicast text when there is some. Otherwise it downloads the
 * link through getBodyAndContentTypeFromExtUrl. Both fetch methods share one retry scheme of
 * growing random timeouts and return null when every attempt fails.
 */
package es.zalridex.modumapi.models.dao;

import es.zalridex.modumapi.models.entity.NotificationEntity;
import es.zalridex.modumapi.models.helpers.StreamsHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONObject;

public class NotificationDAO {
	private static final String TAG = "NotificationDAO";
	
	/**
	 * Unicast text takes priority over the link. When both are empty, the entity keeps whatever
	 * body and content type fromJSON gave it. Any exception, malformed JSON included, makes the
	 * result null.
	 */
	public static NotificationEntity getNotifEntity(String notifJSON) {
		NotificationEntity notifEntity = null;
		try {
			notifEntity = NotificationEntity.fromJSON(new JSONObject(notifJSON));
			if (!notifEntity.getUnicastText().equals("")) {
				notifEntity.setNotificationBody(notifEntity.getUnicastText());
				if (notifEntity.getNotificationBody().startsWith("http://")
						|| notifEntity.getNotificationBody().startsWith("https://")) {
					notifEntity.setNotifContentType("url/ext");
				} else {
					notifEntity.setNotifContentType("text/plain");
				}
			} else if (!notifEntity.getLink().equals("")) {
				// If every fetch attempt fails, the returned array is null, so indexing it throws
				// and the catch turns the whole result into null.
				String[] notifBodyAndContentType = getBodyAndContentTypeFromExtUrl(notifEntity.getLink());
				notifEntity.setNotificationBody(notifBodyAndContentType[0]);
				notifEntity.setNotifContentType(notifBodyAndContentType[1]);
			}
		} catch (Exception e) {
			notifEntity = null;
		}
		return notifEntity;
	}

	public static String getBodyFromExtUrl(String link) {
		Random rnd = new Random();
		// Retries with a growing random timeout until it reaches 60 seconds
		int notifTimeout = 5000 + rnd.nextInt(11001);
		String notifBody = null;
		// Each attempt adds 5000–16000 ms to the previous timeout, for example 8000, then 20000,
		// then 35000. With a 16000 start and 16000 steps there are 3 attempts (16000, 32000,
		// 48000); with a 5000 start and 5000 steps there are 11 (5000 to 55000).
		while (notifTimeout < 60000) {
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(link);
				urlConnection = (HttpURLConnection) url.openConnection();
				// The connection close header and the disconnect in finally release each attempt's
				// socket, whether it succeeded or not.
				urlConnection.setRequestProperty("connection", "close");
				urlConnection.setConnectTimeout(notifTimeout);
				urlConnection.setReadTimeout(notifTimeout);
				notifBody = StreamsHelper.readStream(urlConnection.getInputStream());
				// The first successful read ends the retries.
				break;
			} catch (Exception e) {
				notifTimeout += 5000 + rnd.nextInt(11001);
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
		return notifBody;
	}

	/**
	 * Uses the same retries as getBodyFromExtUrl and returns {body, Content-Type header}. The
	 * second element can be null when the server sends no content type.
	 */
	public static String[] getBodyAndContentTypeFromExtUrl(String link) {
		Random rnd = new Random();
		// Retries with a growing random timeout until it reaches 60 seconds
		int notifTimeout = 5000 + rnd.nextInt(11001);
		String[] notifBodyAndContentType = null;
		while (notifTimeout < 60000) {
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(link);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestProperty("connection", "close");
				urlConnection.setConnectTimeout(notifTimeout);
				urlConnection.setReadTimeout(notifTimeout);
				notifBodyAndContentType = new String[2];
				notifBodyAndContentType[0] = StreamsHelper.readStream(urlConnection.getInputStream());
				notifBodyAndContentType[1] = urlConnection.getContentType();
				break;
			} catch (Exception e) {
				// Reset so that a partly filled array from a failed attempt is never returned.
				notifBodyAndContentType = null;
				notifTimeout += 5000 + rnd.nextInt(11001);
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
		return notifBodyAndContentType;
	}	
}
