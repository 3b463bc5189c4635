/*
 * Turns one detected code into a map built only of standard Java collections, strings and numbers.
 */
package app.model;

import android.graphics.Point;
import barcode.DetectedCode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CodeMapper {
    // The code as the Dart side reads it: rawValue and its corners as x/y maps (null when unknown)
    public static Map<String, Object> toMap(DetectedCode code) {
        // Stays null when the code has no corners, so "corners" is then null rather than an empty
        // list.
        List<Map<String, Object>> cornerList = null;
        if (code.getCorners() != null) {
            cornerList = new ArrayList<>();
            for (Point point : code.getCorners()) {
                Map<String, Object> cornerMap = new HashMap<>();
                // Each corner keeps the integer coordinates of its Point, in the order getCorners
                // gives them.
                cornerMap.put("x", point.x);
                cornerMap.put("y", point.y);
                cornerList.add(cornerMap);
            }
        }
        Map<String, Object> codeMap = new HashMap<>();
        codeMap.put("rawValue", code.getSource().rawValue());
        codeMap.put("corners", cornerList);
        return codeMap;
    }
}
