package com.sellano.fitday.communication.fitday.api;

import com.sellano.fitday.domain.ActivityItem;

import java.util.List;

/**
 * Dates are in milliseconds and durations in minutes.
 */
public interface ActivityOperations {

    List<ActivityItem> getActivityLog(Long beginningDate, Long endDate);

    boolean addLog(String activityKey, long date, double duration);

    boolean updateLog(String logId, String activityKey, long date, double duration);

    boolean deleteLog(String logId);

    /**
     * @throws com.sellano.fitday.communication.exception.NotFoundException when there are none
     */
    List<ActivityItem> getRecentLog();
}
