/*
 * Adapts an android.util.Property of Integer so subclasses write a primitive int through setInt
 * instead of a boxed value.
 */
package com.data.property;

import android.util.Property;

public abstract class IntegerPropertyBase<T> extends Property<T, Integer> {
	public IntegerPropertyBase(String propertyName) {
		super(Integer.class, propertyName);
	}

	@Override
	public final void set(T object, Integer value) {
		// A null value throws NullPointerException here when unboxed.
		setInt(object, value.intValue());
	}
	
	public abstract void setInt(T object, int value);
}
