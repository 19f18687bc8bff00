package com.lanralin.snapmobileandroid.objects;

import com.google.gson.reflect.TypeToken;
import meeting.VideoMeeting;

/**
 * Gson type token for {@link VideoMeeting}.
 */
class VideoMeetingTypeToken1 extends TypeToken<VideoMeeting> {
    /**
     * Anonymous-style subclass so that Gson keeps the generic type.
     */
    public VideoMeetingTypeToken1() {
    }
}
