/*
 * Rows split on both CRLF and LF and blank lines are dropped. Leading spaces are stripped from
 * cells, and a trailing empty cell is kept as "".
 */
package com.allatra.java.automationsystem.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class MpCsvUtilsTest {

    @Test
    void rowsAndCellsSkippingBlankLines() {
        assertEquals(List.of(List.of("Code", "Motor"), List.of("1", "NEMA 17"), List.of("2", "")),
                MpCsvUtils.csvToList("Code,Motor\r\n1, NEMA 17\n\n2,\n"));
    }
}
