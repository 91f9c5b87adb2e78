/*
 * Describes a database sequence by name, start value and increment, for DdlGenerator subclasses to
 * render through createSequenceStatement. It cannot change after construction and is built only
 * through the static of methods.
 */
package com.zentaria.dbutil.schema;

import java.util.Objects;

public class Sequence {
    
    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------
    private final String name;
    private final int start;
    private final int increment;
    
    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------
    private Sequence(String name, int start, int increment) {
        Objects.requireNonNull(name, "sequenceName");
        // Only the increment is range-checked: it must be at least 1, so descending sequences
        // cannot be described, while start may be any int, including zero or negative values.
        if (increment <= 0) {
            throw new IllegalStateException("Internal error. Parameter increment must be a positive integer.");
        }
        this.name = name;
        this.start = start;
        this.increment = increment;
    }

    // -------------------------------------------------------------------------
    // Local methods
    // -------------------------------------------------------------------------
    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    public int getIncrement() {
        return increment;
    }

    // -------------------------------------------------------------------------
    // Static methods
    // -------------------------------------------------------------------------
    public static Sequence of(String name, int start) {
        // Sequence.of("seq", 100) yields a sequence that starts at 100 and steps by 1.
        return of(name, start, 1);
    }

    public static Sequence of(String name, int start, int increment) {
        return new Sequence(name, start, increment);
    }

}
