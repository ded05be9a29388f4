/*
 * Form data for four digital output flags, all false initially; equals and hashCode compare only
 * these flags, not the inherited operation field.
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
public class MpDigitalOutputsFormData extends MpFormData {

    private Boolean value1 = false;
    private Boolean value2 = false;
    private Boolean value3 = false;
    private Boolean value4 = false;
    
}
