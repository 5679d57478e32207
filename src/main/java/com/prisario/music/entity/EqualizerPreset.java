/*
 * Serializable value holder for an equalizer preset. equals and hashCode cover all seven fields,
 * so two presets with the same gains, index and name are equal and hash alike.
 */
package com.prisario.music.entity;

import java.io.Serializable;

/**
 * An equalizer preset: five band gains in millibels, its index in the catalogue (1 is the
 * user-defined slot) and its name. Equal by value.
 */
public class EqualizerPreset implements Serializable {

    private static final long serialVersionUID = 1L;

    public int band1;
    public int band2;
    public int band3;
    public int band4;
    public int band5;
    public int index;
    public String name;

    public EqualizerPreset() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EqualizerPreset)) {
            return false;
        }
        EqualizerPreset p = (EqualizerPreset) o;
        // name is compared null-safely, so two presets with null names can still be equal.
        return band1 == p.band1 && band2 == p.band2 && band3 == p.band3 && band4 == p.band4
                && band5 == p.band5 && index == p.index
                && (name == null ? p.name == null : name.equals(p.name));
    }

    @Override
    public int hashCode() {
        // Starts from index, then folds in each band and the name with the multiplier 31, using
        // exactly the fields equals compares.
        int h = index;
        h = 31 * h + band1;
        h = 31 * h + band2;
        h = 31 * h + band3;
        h = 31 * h + band4;
        h = 31 * h + band5;
        h = 31 * h + (name == null ? 0 : name.hashCode());
        return h;
    }
}
