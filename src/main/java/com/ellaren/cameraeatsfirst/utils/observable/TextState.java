/*
 * Observable holder for one string; setText changes it silently, and observers hear only through
 * notifyChanged.
 */
package com.ellaren.cameraeatsfirst.utils.observable;

import java.util.Observable;

public class TextState extends Observable
{
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    private String text;

    public void notifyChanged() {
        setChanged();
        notifyObservers();
    }
}
