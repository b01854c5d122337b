/*
 * Holds one grid position, as column and row, with a time offset, and copies it or converts it to
 * and from a JSON object keyed "col", "row" and "time".
 */
package de.dorvedor.gb2.model2;

import org.json.JSONException;
import org.json.JSONObject;

public class MSolutionItem {

    public int Row;
    public int Col;
    public long TimeOffset;

    public MSolutionItem() { }

    /**
     * Takes column first and then row, the reverse of the field order.
     */
    public MSolutionItem(int col, int row) {
        Col = col;
        Row = row;
    }

    public static MSolutionItem copy(MSolutionItem s) {
        MSolutionItem item = new MSolutionItem();
        item.Col = s.Col;
        item.Row = s.Row;
        item.TimeOffset = s.TimeOffset;
        return item;
    }

    public static JSONObject toJSONObject(MSolutionItem s) {
        JSONObject json = new JSONObject();
        try {
            json.put("col", s.Col);
            json.put("row", s.Row);
            json.put("time", s.TimeOffset);
        }
        catch (JSONException e) {
            // The object is still returned, holding whichever keys were put before the failure.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A missing or non-numeric key stops reading at that field; fields not yet read keep their
     * zero default, and the caller sees no error.
     */
    public static MSolutionItem fromJSONObject(JSONObject json) {
        MSolutionItem obj = new MSolutionItem();
        try {
            obj.Col = json.getInt("col");
            obj.Row = json.getInt("row");
            obj.TimeOffset = json.getInt("time");
        }
        catch (JSONException e) {
        }
        return obj;
    }
}
