/*
 * Stand-in for com.andremion:counterfab's CounterFab (a FloatingActionButton with a count badge), a
 * library that no repository serves. It is the plain button the layouts inflate; the callers call none
 * of its own members yet.
 */
package com.andremion.counterfab;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CounterFab extends FloatingActionButton {
    public CounterFab(Context context) {
        super(context);
    }

    public CounterFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CounterFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
