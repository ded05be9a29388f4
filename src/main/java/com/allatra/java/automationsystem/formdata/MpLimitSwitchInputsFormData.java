/*
 * Form data for the FC1, FC2, Home1 and Home2 input flags, each false by default; equality
 * compares only these four flags.
 */
package com.allatra.java.automationsystem.formdata;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@Getter
@Setter
@ToString
public class MpLimitSwitchInputsFormData extends MpFormData {

    private Boolean valueFc1 = false;
    private Boolean valueFc2 = false;
    private Boolean valueHome1 = false;
    private Boolean valueHome2 = false;
    
}
