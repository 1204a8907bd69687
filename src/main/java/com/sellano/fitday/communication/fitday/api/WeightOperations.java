package com.sellano.fitday.communication.fitday.api;

import com.sellano.fitday.domain.Weight;
import com.sellano.fitday.domain.WeightLog;

import java.util.List;

/**
 * Keeps one weight goal, which can be read, added, updated and deleted, and the weight logs
 * between two dates. A log is added with its date and edited by its key; both calls carry a unit
 * key.
 */
public interface WeightOperations {

    Weight getGoal();

    boolean addGoal(Weight weight);

    boolean updateGoal(Weight weight);

    boolean deleteGoal();

    List<WeightLog> getLogs(Long beginningDate, Long endDate);

    boolean addWeightLog(Float weight, Long date, String unitKey);

    boolean updateWeightLog(String pKey, String unitKey, Float weight);
}
