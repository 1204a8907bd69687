package com.sellano.fitday.database.parser;

import com.sellano.fitday.R;
import com.sellano.fitday.database.MetaData;

/**
 * Fills the units table from res/raw/units.xml.
 */
public class UnitParserHandler extends RawDataParser {

	public UnitParserHandler() {
		super(R.raw.units, MetaData.UnitTable.CONTENT_URI);
	}
}
