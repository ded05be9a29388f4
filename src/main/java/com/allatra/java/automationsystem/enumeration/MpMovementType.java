/*
 * Movement types, steps or continuous, each carrying only a display title.
 */
package com.allatra.java.automationsystem.enumeration;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum MpMovementType {
    STEPS("Steps"),
    CONTINUOUS("Continuous");

    private String title;
}
