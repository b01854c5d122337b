/*
 * Names the XML elements and attributes of a level pack file. MLevelDescriptor and
 * MLevelPackDescriptor write with these strings, and MLevelPackParser matches element local names
 * and reads attributes against the same strings.
 */
package de.dorvedor.gb2.model2;

public interface IXmlTags {
	static final String XML_ITEM_LEVELPACK = "levelpack";
	static final String XML_ITEM_LEVEL = "level";
	static final String XML_ITEM_BOARD = "board";
	static final String XML_ITEM_ITEM = "item";
	static final String XML_ITEM_SOLUTION = "solution";
	static final String XML_ATT_ID = "id";
	static final String XML_ATT_LABEL = "label";
	static final String XML_ATT_DESCRIPTION = "desc";
	static final String XML_ATT_AUTHOR = "author";
	static final String XML_ATT_AUTHOR_ID = "authorid";
	static final String XML_ATT_STATE = "state";
	static final String XML_ATT_TYPE = "type";
	static final String XML_ATT_ARCARDE = "arcarde";
	static final String XML_ATT_COUNT = "count";
	static final String XML_ATT_COL = "col";
	static final String XML_ATT_ROW = "row";
	static final String XML_ATT_TIME = "time";
	static final String XML_ATT_SHAPE = "shape";
	static final String XML_ATT_SIZE = "size";
	/**
	 * Wrapped around each attribute value that the writers append.
	 */
	static final String QUOTE = "\"";
}
