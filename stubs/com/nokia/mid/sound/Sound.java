/*
 * Stand-in for the Nokia UI API's Sound, the phone's tone player, which no registry serves: it
 * keeps the tune it is given, and play writes one line to standard output instead of sounding it.
 */
package com.nokia.mid.sound;

public class Sound {
    private byte[] data;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
    }

    /**
     * The loop count is ignored, so each call prints one line, where the Nokia class plays the
     * tune loop times.
     */
    public void play(int loop) {
        System.out.println("Sound: played a tune of " + data.length + " bytes");
    }
}
