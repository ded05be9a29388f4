package com.allatra.java.automationsystem.formdata;

/** Classe con metodi relativi alla gestione dei valori di tipo double. */
public abstract class MpDoubleFormData extends MpFormData {

    /**
     * Subclasses supply the value field and any constraints on it.
     */
    public abstract Double getValue();

    public abstract void setValue(Double value);
}
