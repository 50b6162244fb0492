/*
 * Process-wide singleton keeping one running total per statistics type in a public map.
 */
package com.lorrolor.statistics;

import com.lorrolor.nttools.NLogger.NLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Running totals of the receive statistics: 4 received, 5 out of order, 6 duplicate, 7 lost, 8 delay (ms).
 */
public class NStatisticsManager {
    private static final NStatisticsManager instance = new NStatisticsManager();
    public final Map<Integer, Long> totals = new HashMap<>();

    public static NStatisticsManager getInstance() {
        return instance;
    }

    public synchronized void upDateStatisticsInfo(NStatisticsBean bean, int type) {
        // Type 7 adds the bean's lost count, type 8 adds its delay, and any other type adds 1. For
        // example, type 7 with a lost count of 2 on a total of 3 gives 5.
        long add = type == 7 ? bean.receiceMsg_lose : type == 8 ? bean.receiceMsg_delay : 1;
        Long total = totals.get(type);
        // A type seen for the first time starts from 0.
        totals.put(type, (total == null ? 0 : total) + add);
        NLogger.t("统计").i("type %d total %d", type, totals.get(type));
    }
}
