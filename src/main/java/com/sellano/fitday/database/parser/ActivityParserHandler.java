/*
 * Only binds the raw activities resource to the table URI; RawDataParser does the reading and the
 * bulk insert.
 */
package com.sellano.fitday.database.parser;

import com.sellano.fitday.R;
import com.sellano.fitday.database.MetaData;

/**
 * Fills the activities table from res/raw/activities.xml.
 */
public class ActivityParserHandler extends RawDataParser {

	public ActivityParserHandler() {
		super(R.raw.activities, MetaData.ActivitiesTable.CONTENT_URI);
	}
}
