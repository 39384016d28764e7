package com.mx.ralvivik.hl7.other;

/**
 * The target of a Relation.
 */
public class Reference {
}
