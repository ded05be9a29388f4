package com.allatra.java.automationsystem.formdata;

/** Classe con metodi relativi alla gestione dei valori di tipo interi enumerati. */
public abstract class MpIntEnumFormData extends MpFormData {


    /**
     * Converts between the held value and its integer code, in both directions.
     */
    public abstract int getCodeFromValue();

    public abstract void setValueFromCode(int code);

}
