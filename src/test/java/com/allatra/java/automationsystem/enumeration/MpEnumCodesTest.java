/*
 * Checks the enums' valueOfCode lookups: hex codes are compared as numbers, so digit width and
 * 0x/0X case do not matter. A code with no match gives null.
 */
package com.allatra.java.automationsystem.enumeration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class MpEnumCodesTest {

    @Test
    void hexCodesAreComparedAsNumbers() {
        assertEquals(MpOperationMode.LABELLING, MpOperationMode.valueOfCode("0x4000000"));
        assertEquals(MpTrack.ID_2, MpTrack.valueOfCode("0X02000000"));
        assertEquals(MpFc1Detection.TEST_FC1_NC, MpFc1Detection.valueOfCode("0x02000000"));
        assertEquals(MpFc2Detection.NO_TEST_FC2, MpFc2Detection.valueOfCode("0X00000000"));
        assertNull(MpOperationMode.valueOfCode("0X09000000"));
        // MpOperation looks up an integer code, here 48.
        assertEquals(MpOperation.ERROR, MpOperation.valueOfCode(48));
    }
}
