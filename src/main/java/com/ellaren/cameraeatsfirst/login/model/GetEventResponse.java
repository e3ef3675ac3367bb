/*
 * Holds one campaign event reply. Data and OptionButton are non-static inner classes with no
 * setters, so their fields are filled from outside.
 */
package com.ellaren.cameraeatsfirst.login.model;

import java.io.Serializable;
import java.util.List;

/**
 * A campaign event: its dialog text and its option buttons. The button with success false is the
 * decline choice; the other carries the URL to open.
 */
public class GetEventResponse implements Serializable {
    String status;
    Data data;

    public Data getData() {
        return data;
    }

    public class Data implements Serializable {
        /**
         * A primitive, so an event whose active value is never set reads as inactive.
         */
        boolean active;
        String title;
        String text;
        /**
         * Stays null when the reply carries no buttons, so check it for null before iterating. A
         * button whose success flag is never set reads false and so counts as the decline choice.
         */
        List<OptionButton> option_buttons;

        public boolean isActive() {
            return active;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public List<OptionButton> getOptionButtons() {
            return option_buttons;
        }
    }

    public class OptionButton implements Serializable {
        boolean success;
        String button_text;
        String url;

        public boolean isSuccess() {
            return success;
        }

        public String getButtonText() {
            return button_text;
        }

        public String getUrl() {
            return url;
        }
    }
}
