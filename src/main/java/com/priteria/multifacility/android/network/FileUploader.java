/*
 * Empty public class: it declares no fields or methods.
 */
package com.priteria.multifacility.android.network;

public class FileUploader {}
