/*
 * Holds a place suggestion built from plain strings set through package-private setters, so it can
 * be used wherever an AutocompletePrediction is expected. The text getters ignore the style
 * argument and return the stored strings unchanged, each starting as an empty string.
 */
package com.elrivio.rainbirdgeo.custom;

import android.support.annotation.Nullable;
import android.text.style.CharacterStyle;

import com.google.android.gms.location.places.AutocompletePrediction;

import java.util.List;

public class CustomAutoComplete implements AutocompletePrediction {

    String fullName = "";
    String primaryText = "";
    String secondaryText = "";
    String placeId = "";

    void setFullName(String fullName) {
        this.fullName = fullName;
    }

    void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    /**
     * Reports itself as invalid, returning false here, while freeze and getPlaceTypes return null.
     */
    @Override
    public boolean isDataValid() {
        return false;
    }

    @Override
    public AutocompletePrediction freeze() {
        return null;
    }

    @Nullable
    @Override
    public List<Integer> getPlaceTypes() {
        return null;
    }

    @Override
    public CharSequence getFullText(@Nullable CharacterStyle characterStyle) {
        return this.fullName;
    }

    @Override
    public CharSequence getPrimaryText(@Nullable CharacterStyle characterStyle) {
        return this.primaryText;
    }

    @Override
    public CharSequence getSecondaryText(@Nullable CharacterStyle characterStyle) {
        return this.secondaryText;
    }

    @Nullable
    @Override
    public String getPlaceId() {
        return this.placeId;
    }
}
