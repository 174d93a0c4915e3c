package com.data.property;

import android.util.Property;

/**
 * A named value of type V held by objects of type T, as android.util.Property.
 */
public abstract class PropertyBase<T, V> extends Property<T, V> {

    public PropertyBase(Class<V> type, String name) {
        super(type, name);
    }
}
