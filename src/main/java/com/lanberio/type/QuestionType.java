package com.lanberio.type;

import java.util.HashMap;
import java.util.Map;

/**
 * A vote's question type ("qt" of the vote start) to the answer dialog's type: 1 true or false
 * (the dialog's 30), 2 to 6 a choice of that many options.
 */
public class QuestionType {
    public static Map<Integer, Integer> questionMap = new HashMap<>();

    static {
        questionMap.put(1, 30);
        for (int options = 2; options <= 6; options++) questionMap.put(options, options);
    }
}
