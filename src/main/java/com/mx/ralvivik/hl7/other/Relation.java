package com.mx.ralvivik.hl7.other;

public class Relation {

	private Reference target;
	/**
	 * Every Relation has type "has-member"; the field is final and has no setter.
	 */
	private final String type;
	
	public Relation()
	{
		type="has-member";
	}
	/**
	 * @return the target
	 */
	public Reference getTarget() {
		return target;
	}
	/**
	 * @param target the target to set
	 */
	public void setTarget(Reference target) {
		this.target = target;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	
	
}
