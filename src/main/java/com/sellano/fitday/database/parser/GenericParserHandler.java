/*
 * Only picks the resource and the table; RawDataParser.parse reads each element under the root as
 * one row and bulk-inserts them.
 */
package com.sellano.fitday.database.parser;

import com.sellano.fitday.R;
import com.sellano.fitday.database.MetaData;

/**
 * Fills the generic_units table from res/raw/generic_units.xml.
 */
public class GenericParserHandler extends RawDataParser {

	public GenericParserHandler() {
		super(R.raw.generic_units, MetaData.GenericUnitTable.CONTENT_URI);
	}
}
