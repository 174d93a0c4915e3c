/*
 * Audio event constants; the one value asks for playback to stop.
 */
package com.jalverix.guishui.im.imservice.event;

public enum AudioEvent {

     /*停止播放*/
    AUDIO_STOP_PLAY,;

}
