/*
 * Holds one board piece as a grid position plus size and shape codes, with a field-by-field copy
 * and a round trip to a flat JSON object keyed col, row, size and shape.
 */
package de.dorvedor.gb2.model2;

import org.json.JSONException;
import org.json.JSONObject;

public class MBoardItem {
	public int Col;
	public int Row;
	public int Size;
	public int Shape;

	public static MBoardItem copy(MBoardItem item) {
		MBoardItem c = new MBoardItem();
		c.Col = item.Col;
		c.Row = item.Row;
		c.Size = item.Size;
		c.Shape = item.Shape;
		return c;
	}
	
	public static JSONObject toJSONObject(MBoardItem obj) {
		JSONObject json = new JSONObject();
		try {
			json.put("col", obj.Col);
			json.put("row", obj.Row);
			json.put("size", obj.Size);
			json.put("shape", obj.Shape);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Keys are read in the order col, row, size, shape, so a missing key stops the rest: if "size"
	 * is absent, Col and Row are set while Size and Shape stay 0.
	 */
	public static MBoardItem fromJSONObject(JSONObject json) {
		MBoardItem obj = new MBoardItem();
		try {
			obj.Col = json.getInt("col");
			obj.Row = json.getInt("row");
			obj.Size = json.getInt("size");
			obj.Shape = json.getInt("shape");
		} catch (JSONException e) {
			// if one of the children is missing
			// the remaining fields keep their defaults
		}
		return obj;
	}
}
