package com.braterio.pooplog2;

/**
 * One log entry as a list row: its type, volume, entry time and row id.
 */
public class PeriodRecord {

    private int type;
    private int volume;
    private long when;
    private long id;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWhen(long when) {
        this.when = when;
    }

    /**
     * Takes a boxed Long; passing null throws on unboxing.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public long getWhen() {
        return when;
    }

    public long getId() {
        return id;
    }
}
