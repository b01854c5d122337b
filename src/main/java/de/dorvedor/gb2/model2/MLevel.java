/*
 * Holds one playable level: the pieces on the board, the timed solution moves, and the pack and
 * level descriptors it came from. The copy helpers build new item objects through each item
 * class's copy method. The JSON form flattens both lists into numbered keys. getNextLevel uses the
 * pack's level order to load the following level through the model's storage.
 */
package de.dorvedor.gb2.model2;

import de.dorvedor.gb2.GameActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MLevel {
	public List<MBoardItem> BoardItems;
	public List<MSolutionItem> SolutionItems;
	
	private final MLevelPackDescriptor _packDescriptor;
	private final MLevelDescriptor _levelDescriptor;
	
	public MLevel(MLevelPackDescriptor pack, MLevelDescriptor level) {
		_packDescriptor = pack;
		_levelDescriptor = level;
		BoardItems = new ArrayList<MBoardItem>();
		SolutionItems = new ArrayList<MSolutionItem>();
	}
	
	public MLevelPackDescriptor getPackDescriptor() {
		return _packDescriptor;
	}
	
	public MLevelDescriptor getLevelDescriptor() {
		return _levelDescriptor;
	}	
	
	/**
	 * Finds this level's position in the pack's list and loads the descriptor after it. For the
	 * last level the index equals size - 1 and null is returned: with 3 levels, index 2 gives
	 * null.
	 */
	public MLevel getNextLevel(GameActivity context)
	{
		MLevel nextLevel = null;
		int index = _packDescriptor.getLevels().indexOf(_levelDescriptor);
		
		if (index < _packDescriptor.getLevels().size() - 1)
		{
			MLevelDescriptor nextDescriptor = _packDescriptor.getLevels().get(index + 1);
			nextLevel = context.getModel().getLevelPackStorage().loadLevel(_packDescriptor, nextDescriptor);
		}
		return nextLevel;
	}
	
	public static MLevel copyContent(MLevel level) {
		MLevel c = new MLevel(level.getPackDescriptor(), level.getLevelDescriptor());
		for (MBoardItem item : level.BoardItems)
			c.BoardItems.add(MBoardItem.copy(item));
		for (MSolutionItem si : level.SolutionItems)
			c.SolutionItems.add(MSolutionItem.copy(si));
		return c;
	}
	
	/**
	 * Clears the target's lists first, so the target ends up with copies of exactly the source's
	 * items while keeping its own descriptors.
	 */
	public static void copyItemsAndSolution(MLevel level, MLevel target) {
		target.BoardItems.clear();
		target.SolutionItems.clear();
		for (MBoardItem item : level.BoardItems)
			target.BoardItems.add(MBoardItem.copy(item));
		for (MSolutionItem si : level.SolutionItems)
			target.SolutionItems.add(MSolutionItem.copy(si));
	}
	
	/**
	 * Writes each list as a count plus one entry per item; two board items give bi.size=2, bi0 and
	 * bi1.
	 */
	public static JSONObject toJSONObject(MLevel obj){
		JSONObject json = new JSONObject();
		try {
			json.put("bi.size", obj.BoardItems.size());
			for (int i = 0; i < obj.BoardItems.size(); i++) {
				json.put("bi" + i, MBoardItem.toJSONObject(obj.BoardItems.get(i)));
			}
			json.put("si.size", obj.SolutionItems.size());
			for (int i = 0; i < obj.SolutionItems.size(); i++) {
				json.put("si" + i, MSolutionItem.toJSONObject(obj.SolutionItems.get(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public static MLevel fromJSONObject(JSONObject json) {
		// Descriptors are not part of the JSON, so the result has a null pack and level descriptor
		// and getNextLevel cannot be used on it.
		MLevel obj = new MLevel(null, null);
		try {
			int bisize = json.getInt("bi.size");
			for (int i = 0; i < bisize; i++) {
				obj.BoardItems.add(MBoardItem.fromJSONObject(json.getJSONObject("bi" + i)));	
			}
			int sisize = json.getInt("si.size");
			for (int i = 0; i < sisize; i++) {
				obj.SolutionItems.add(MSolutionItem.fromJSONObject(json.getJSONObject("si" + i)));	
			}
		} catch (JSONException e) {
			// if one of the children is missing
			// the remaining items are left out
		}
		return obj;
	}
}
