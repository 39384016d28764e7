package com.mx.ralvivik.hl7.dataType;

/**
 * One coding of a CodeableConcept.
 */
public class Coding {
}
