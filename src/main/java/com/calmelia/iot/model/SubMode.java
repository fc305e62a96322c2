/*
 * Holds a heating schedule type plus an optional custom schedule, and turns either into a 24-entry
 * list of per-hour on/off flags. Preset types take their switched-on hours from fixed tables.
 * CUSTOM copies the hour flags from its CustomHeaterMode. The object crosses Android components as
 * a Parcelable: writeToParcel stores the enum ordinal (or -1) and then the custom mode as a
 * Serializable, and the Parcel constructor must read them back in that same order.
 */
package com.calmelia.iot.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calmelia.iot.model.mcu.CustomHeaterMode;

import java.util.ArrayList;
import java.util.List;

public class SubMode implements Parcelable {
    /**
     * Each array lists switched-on hours for the matching type; getTimeTable uses the values as
     * list indexes, so every entry must stay within 0–23.
     */
    private static final int[] TIME_TABLE_BUSINESS_1 = {0, 2, 4, 6, 7, 17, 18, 19, 20, 21, 22};
    private static final int[] TIME_TABLE_BUSINESS_2 = {0, 2, 4, 6, 7, 11, 12, 18, 19, 20, 21};
    private static final int[] TIME_TABLE_ECONOMY = {4, 6, 7, 18, 19, 20, 21};

    /**
     * Ordinals are written into parcels, so reordering or inserting constants changes how
     * already-parcelled values are read back.
     */
    public enum Type {
        NO_TIMER("无定时模式"),
        BUSINESS_1("商务模式1"),
        BUSINESS_2("商务模式2"),
        ECONOMY("经济模式"),
        CUSTOM("自定义模式"),
        WATER_NORMAL("常规模式"),
        WATER_COMFORT("舒适模式");

        public String text;

        Type(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private Type type;
    private CustomHeaterMode customHeaterMode;

    public SubMode(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Dereferences type, so a SubMode whose type is null throws NullPointerException here.
     */
    public String getName() {
        return type.toString();
    }

    public CustomHeaterMode getCustomHeaterMode() {
        return customHeaterMode;
    }

    public void setCustomHeaterMode(CustomHeaterMode customHeaterMode) {
        this.customHeaterMode = customHeaterMode;
    }

    public boolean isCustom() {
        boolean ret = false;
        if (type != null) {
            switch (type) {
                case CUSTOM:
                    ret = true;
                    break;
            }
        }
        return ret;
    }

    /**
     * Only the two water types report false; every other type, and a null type, report true.
     */
    public boolean hasInfo() {
        if (type != null) {
            switch (type) {
                case WATER_NORMAL:
                case WATER_COMFORT:
                    return false;
            }
        }
        return true;
    }

    /**
     * The list always has 24 entries that start false. For example, ECONOMY turns on hours 4, 6, 7
     * and 18–21, giving 7 true entries. CUSTOM copies the custom table by index, so a shorter
     * table leaves the later hours false. The water types and a null type stay all false.
     */
    public List<Boolean> getTimeTable() {
        List<Boolean> timeTable = new ArrayList<>();
        for (int i = 0; i < 24; ++i) {
            timeTable.add(false);
        }

        if (type != null) {
            switch (type) {
                case BUSINESS_1:
                    for (int i = 0; i < TIME_TABLE_BUSINESS_1.length; ++i) {
                        timeTable.set(TIME_TABLE_BUSINESS_1[i], true);
                    }
                    break;
                case BUSINESS_2:
                    for (int i = 0; i < TIME_TABLE_BUSINESS_2.length; ++i) {
                        timeTable.set(TIME_TABLE_BUSINESS_2[i], true);
                    }
                    break;
                case ECONOMY:
                    for (int i = 0; i < TIME_TABLE_ECONOMY.length; ++i) {
                        timeTable.set(TIME_TABLE_ECONOMY[i], true);
                    }
                    break;
                case CUSTOM:
                    if (customHeaterMode != null && customHeaterMode.getHourOpenTable() != null) {
                        for (int i = 0; i < customHeaterMode.getHourOpenTable().length; ++i) {
                            timeTable.set(i, customHeaterMode.getHourOpenTable()[i]);
                        }
                    }
                    break;
                case NO_TIMER:
                    for (int i = 0; i < 24; ++i) {
                        timeTable.set(i, true);
                    }
                    break;
            }
        }

        return timeTable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 stands for a null type; the Parcel constructor maps -1 back to null and otherwise
        // indexes Type.values() with the ordinal.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeSerializable(this.customHeaterMode);
    }

    protected SubMode(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.customHeaterMode = (CustomHeaterMode) in.readSerializable();
    }

    public static final Creator<SubMode> CREATOR = new Creator<SubMode>() {
        @Override
        public SubMode createFromParcel(Parcel source) {
            return new SubMode(source);
        }

        @Override
        public SubMode[] newArray(int size) {
            return new SubMode[size];
        }
    };
}
