/*
 * Wraps a carousel block's JSON so that its type marks it as a carousel. The two pause flags are
 * set through setters, and the package-private fields let classes in the same package read them.
 */
package com.mirabex.tunekast3.verticalui;

import org.json.JSONObject;

/**
 * A carousel block's data: its items, captions and image size as the data file gives them, and
 * whether a click on it paused the radio or an episode.
 */
public class CarouselBlockData {
    final JSONObject json;
    boolean radioWasPaused;
    boolean episodeWasPaused;

    public CarouselBlockData(JSONObject json) {
        this.json = json;
    }

    public void setRadioWasPaused(boolean value) {
        radioWasPaused = value;
    }

    public void setEpisodeWasPaused(boolean value) {
        episodeWasPaused = value;
    }
}
