/*
 * Declares the lifecycle pair a model supplies: initialize and destroy.
 */
package com.priteria.multifacility.android.common.models;

public interface IModel {

    void initialize();

    void destroy();
}
