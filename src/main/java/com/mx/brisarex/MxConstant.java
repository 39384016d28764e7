/*
 * String codes for a diagnostic order type and three statuses, visible to any class implementing
 * or naming this interface.
 */
package com.mx.brisarex;

public interface MxConstant {
	public static final String STATUS_FINALISED="FINALISED";
	public static final String ORDER_TYPE_DIAGNOSTIC = "DIAGNOSTIC";
    public static final String STATUS_PENDING_COLLECTION = "PENDING_COLLECTION";
    public static final String STATUS_COLLECTED = "COLLECTED";
}
