package com.amazon.inapp.purchasing;

/** Stand-in for Amazon in-app purchasing's paging offset. */
public final class Offset {
    public static final Offset BEGINNING = new Offset("BEGINNING");
    private final String value;

    private Offset(String value) {
        this.value = value;
    }

    static Offset after(int index) {
        return new Offset(Integer.toString(index));
    }

    @Override
    public String toString() {
        return value;
    }
}
