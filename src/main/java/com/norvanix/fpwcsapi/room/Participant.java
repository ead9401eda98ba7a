/*
 * Represents a room member who may have one playback stream. play stops any current stream, then
 * builds a new one from the room manager's session with the member's stream name and the given
 * renderer; play and stop share one lock on the stream field. sendMessage addresses text to the
 * member through the room's sendMessage app command.
 */
package com.norvanix.fpwcsapi.room;

import com.norvanix.fpwcsapi.session.Session;
import com.norvanix.fpwcsapi.session.Stream;
import com.norvanix.fpwcsapi.session.StreamOptions;

import org.webrtc.SurfaceViewRenderer;

public class Participant {
    private Stream stream;
    private String name;
    private String streamName;
    private Room room;

    public Participant(String name, Room room) {
        this.name = name;
        this.room = room;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public Stream getStream() {
        return stream;
    }

    /**
     * Returns null and leaves any current stream alone when no stream name is set.
     */
    public synchronized Stream play(SurfaceViewRenderer remoteRenderer) {
        if (streamName != null) {
            stop();
            Session session = room.getRoomManager().getSession();
            StreamOptions so = new StreamOptions(streamName);
            so.setRenderer(remoteRenderer);
            stream = session.createStream(so);
            stream.play();
            return stream;
        } else {
            return null;
        }
    }

    public synchronized void stop() {
        if (stream != null) {
            stream.stop();
            // Cleared so that a second stop call does nothing.
            stream = null;
        }
    }

    public void sendMessage(String text) {
        Message message = new Message();
        message.setTo(name);
        message.setText(text);
        message.getRoomConfig().put("name", room.getName());
        room.sendAppCommand("sendMessage", message, null);
    }
}
