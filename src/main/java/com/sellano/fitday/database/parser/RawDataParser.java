package com.sellano.fitday.database.parser;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import com.sellano.fitday.utils.Constants;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies an XML file of res/raw into a table: each element under the root is a row, its
 * attributes are the columns. The rows go in together, or none when the file can't be read.
 */
public abstract class RawDataParser implements Parser {

	private final int resource;
	private final Uri table;

	protected RawDataParser(int resource, Uri table) {
		this.resource = resource;
		this.table = table;
	}

	@Override
	public void parse(Context context) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(resource);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					ContentValues row = new ContentValues();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						row.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					rows.add(row);
				}
			}
			context.getContentResolver().bulkInsert(table, rows.toArray(new ContentValues[rows.size()]));
		} catch (Exception e) {
			Log.e(Constants.LOG_TAG, "Import of " + table + " failed", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to read
				}
			}
		}
	}
}
