/*
 * Describes one level pack file: where it is stored (app assets or app-private internal storage),
 * its header attributes and its ordered list of level descriptors. Streams are opened from that
 * location so MLevelPackParser can fill the descriptor, and toXml writes the header and each level
 * back out. getLevels returns the live list, so the parser and callers share and change the same
 * object.
 */
package de.dorvedor.gb2.model2;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MLevelPackDescriptor implements IXmlTags {
	private Context _context;
	
	public static final int STORAGE_ASSET = 1;
	public static final int STORAGE_INTERNAL = 2;
	
	private int _storage;
	private String _filename;
	private List<MLevelDescriptor> _levels;
	

	public MLevelPackDescriptor(Context context, int storage, String filename) {
		_context = context;
		_storage = storage;
		_filename = filename;
		
		_levels = new ArrayList<MLevelDescriptor>();
	}
	
	/**
	 * Returns null when _storage matches neither STORAGE_ASSET nor STORAGE_INTERNAL.
	 */
	public InputStream getInputStream() throws IOException {
		InputStream in = null;		
		if (_storage == STORAGE_ASSET) {
			AssetManager am = _context.getAssets();
			in = am.open(_filename);
		} else if (_storage == STORAGE_INTERNAL) {
			in = _context.openFileInput(_filename);
		}
		return in;
	}
	
	/**
	 * Always writes to app-private internal storage, whatever _storage holds. The old file is
	 * deleted first so the new content replaces it.
	 */
	public OutputStream getOutputStream() throws IOException {
		_context.deleteFile(_filename);
		return _context.openFileOutput(_filename, Context.MODE_PRIVATE);
	}	
	
	public String getFilename() {
		return _filename;
	}
	
	public List<MLevelDescriptor> getLevels() {
		return _levels;
	}
	
	public void toXml(StringBuilder sb) {
		sb.append("<").append(XML_ITEM_LEVELPACK);
		sb.append("\n ").append(XML_ATT_ID).append("=").append(QUOTE).append(Id).append(QUOTE);
		sb.append("\n ").append(XML_ATT_LABEL).append("=").append(QUOTE).append(Label).append(QUOTE);
		sb.append("\n ").append(XML_ATT_DESCRIPTION).append("=").append(QUOTE).append(Description).append(QUOTE);
		sb.append("\n ").append(XML_ATT_AUTHOR).append("=").append(QUOTE).append(Author).append(QUOTE);
		sb.append("\n ").append(XML_ATT_AUTHOR_ID).append("=").append(QUOTE).append(AuthorId).append(QUOTE);
		// Any State other than STATE_FREE is written as LOCKED, and any Type other than
		// TYPE_CUSTOM as PUBLIC. This matches the parser, which maps only FREE and CUSTOM to those
		// codes.
		String sState = State == STATE_FREE ? "FREE" : "LOCKED";
		String sType = Type == TYPE_CUSTOM ? "CUSTOM" : "PUBLIC";
		sb.append("\n ").append(XML_ATT_STATE).append("=").append(QUOTE).append(sState).append(QUOTE);
		sb.append("\n ").append(XML_ATT_TYPE).append("=").append(QUOTE).append(sType).append(QUOTE);
		String sArcarde = Arcarde ? "YES" : "NO";
		sb.append("\n ").append(XML_ATT_ARCARDE).append("=").append(QUOTE).append(sArcarde).append(QUOTE);
		// Count is written from the field, not from the levels list, so it must be kept current,
		// as the parser does after reading the content.
		sb.append("\n ").append(XML_ATT_COUNT).append("=").append(QUOTE).append(Count).append(QUOTE);
		sb.append(">");
		for (MLevelDescriptor ld : _levels) {
			ld.toXml(sb);
		}
		sb.append("\n</").append(XML_ITEM_LEVELPACK).append(">");
	}
	
	public void dispose() {
		if (_levels != null) {
			for (MLevelDescriptor ld : _levels) {
				if (ld.Level != null)
					ld.Level = null;
			}
			_levels.clear();
		}
	}
		
	public String Id;
	public String Label;
	public String Description;
	public String Author;
	public String AuthorId;
	public int State;
	public int Type;
	public boolean Arcarde;
	public int Count;
	
	public static final int STATE_FREE = 1;
	public static final int STATE_LOCKED = 2;
	public static final int TYPE_PUBLIC = 1;
	public static final int TYPE_CUSTOM = 2;
}
