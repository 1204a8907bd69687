/*
 * Groups the server's calls by subject: FitDayTemplate creates one operations object per area in
 * its constructor, all over the same signed RestTemplate, so each getter returns that same object
 * on every call.
 */
package com.sellano.fitday.communication.fitday;

import com.sellano.fitday.communication.fitday.api.ActivityOperations;
import com.sellano.fitday.communication.fitday.api.FoodOperations;
import com.sellano.fitday.communication.fitday.api.NoteOperations;
import com.sellano.fitday.communication.fitday.api.RdaOperations;
import com.sellano.fitday.communication.fitday.api.UserOperations;
import com.sellano.fitday.communication.fitday.api.WeightOperations;

/**
 * The FitDay server's API, as a Connection&lt;FitDay&gt; hands it out.
 */
public interface FitDay {

    FoodOperations getFoodOperations();

    ActivityOperations getActivityOperations();

    WeightOperations getWeightOperations();

    UserOperations getUserOperations();

    RdaOperations getRdaOperations();

    NoteOperations getNoteOperations();
}
