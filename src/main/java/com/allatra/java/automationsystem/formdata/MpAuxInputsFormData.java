/*
 * Form data holding the L1, L2 and EStop input flags, all false by default; equals and hashCode
 * ignore the inherited operation.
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
public class MpAuxInputsFormData extends MpFormData {

    private Boolean valueL1 = false;
    private Boolean valueL2 = false;
    private Boolean valueEStop = false;
    
}
