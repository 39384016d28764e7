/*
 * Holds a list of Coding entries and a free-text string through plain getters and setters; the
 * setter stores the list reference as given.
 */
package com.mx.ralvivik.hl7.dataType;

import java.util.List;

public class CodeableConcept {

    private List<Coding> Coding;

    private String text;

    public List<Coding> getCoding() {
        return Coding;
    }

    public void setCoding(List<Coding> coding) {
        // The parameter differs from the field only in case, so this assigns the field.
        Coding = coding;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
