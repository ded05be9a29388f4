package com.allatra.java.automationsystem.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MpCsvUtils {

    private MpCsvUtils() {
    }

    // Rows of a CSV text, each row the list of its cells; blank lines are skipped
    public static List<List<String>> csvToList(String csv) {
        List<List<String>> rows = new ArrayList<>();
        for (String line : csv.split("\\r?\\n")) {
            if (StringUtils.isNotBlank(line)) {
                rows.add(Arrays.asList(StringUtils.stripAll(line.split(",", -1))));
            }
        }
        return rows;
    }
}
