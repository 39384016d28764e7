/*
 * update() takes no argument, so a view reads results straight from the model it registered with.
 */
package com.priteria.multifacility.android.common.fragments;

/**
 * A view that a model informs: update() reads the model's state and shows it.
 */
public interface AbstractView {

    void update();
}
