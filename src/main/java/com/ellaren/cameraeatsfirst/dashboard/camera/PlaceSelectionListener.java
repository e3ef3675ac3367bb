/*
 * Empty interface with no methods; PlaceSuggestionAdapter only holds a reference to one.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera;

public interface PlaceSelectionListener {
}
