/*
 * Reads a level pack XML file with one SAX parser and one shared content handler. The handler's
 * Task field picks what each pass collects: the pack header, the level labels, the items of one
 * level, the items of chosen levels, or every level with its items. Each public method sets the
 * handler's fields, opens the pack's stream, parses and closes the stream. A pass that has what it
 * needs throws SkipRemainingDataException, which the caller catches to stop reading. Because the
 * handler is shared, calls must not overlap.
 */
package de.dorvedor.gb2.model2;

import android.content.Context;

import de.dorvedor.gb2.GB2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class MLevelPackParser implements IXmlTags {
	public MLevelPackParser(Context context) {

		// If setup fails the error is only logged, so _parser stays null and each later parse call
		// fails with a NullPointerException.
		try {
			_factory = SAXParserFactory.newInstance();
			_factory.setNamespaceAware(true);
			_parser = _factory.newSAXParser();
			_contentHandler = new LevelPackContentHandler();
		} catch (Exception e) {
			GB2.logError("MLevelPackParser->init sax failed", e);
		}
	}

	/**
	 * Fills only the header fields of the descriptor; the handler throws on the levelpack start
	 * tag, so nothing after it is read.
	 */
	public void parseHeader(MLevelPackDescriptor descriptor) throws Exception {
		XMLReader reader = _parser.getXMLReader();
		reader.setContentHandler(_contentHandler);
		_contentHandler.Pack = descriptor;
		_contentHandler.Task = TASK_HEADER;
		InputStream in = descriptor.getInputStream();
		try {
			InputSource inSource = new InputSource(in);
			reader.parse(inSource);
		} catch (SkipRemainingDataException e) {
			// that's ok
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Adds one descriptor per level element to the pack's list without clearing it first, then
	 * sets Count to the list size. Count is updated only when the whole file was read without
	 * error.
	 */
	public void parseContent(MLevelPackDescriptor pack) throws Exception {
		XMLReader reader = _parser.getXMLReader();
		reader.setContentHandler(_contentHandler);
		_contentHandler.Pack = pack;
		_contentHandler.Task = TASK_CONTENT;
		InputStream in = pack.getInputStream();
		try {
			InputSource inSource = new InputSource(in);
			reader.parse(inSource);
			pack.Count = pack.getLevels().size();
		} catch (SkipRemainingDataException e) {
			// that's ok
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Index is the level's position in the pack list, which must match its position in the file.
	 * For a level not in the list, indexOf gives -1, no element matches and an empty MLevel is
	 * returned.
	 */
	public MLevel parseDetails(MLevelPackDescriptor pack,
			MLevelDescriptor level) throws Exception {
		XMLReader reader = _parser.getXMLReader();
		reader.setContentHandler(_contentHandler);
		_contentHandler.Level = new MLevel(pack, level);
		_contentHandler.Task = TASK_DETAILS;
		_contentHandler.Index = pack.getLevels().indexOf(level);
		InputStream in = pack.getInputStream();
		try {
			InputSource inSource = new InputSource(in);
			reader.parse(inSource);
		} catch (SkipRemainingDataException e) {
			// that's ok
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return _contentHandler.Level;
	}
	
	/**
	 * index holds file positions of the wanted levels; {0, 3} collects the first and fourth
	 * levels. Parsing stops once one level per entry has been collected, and an empty array reads
	 * the whole file and returns an empty list.
	 */
	public List<MLevel> parseArcardeDetails(MLevelPackDescriptor pack, int[] index) throws Exception {
		XMLReader reader = _parser.getXMLReader();
		reader.setContentHandler(_contentHandler);
		_contentHandler.Pack = pack;
		_contentHandler.Task = TASK_ARCARDE;
		_contentHandler.ArcadeIndex = index;
		_contentHandler.ArcardeLevels = new ArrayList<MLevel>();
		InputStream in = pack.getInputStream();
		try {
			InputSource inSource = new InputSource(in);
			reader.parse(inSource);
		} catch (SkipRemainingDataException e) {
			// that's ok
		} finally {
			if (in != null) {
				in.close();
			}
		}		
		return _contentHandler.ArcardeLevels;
	}

	/**
	 * Rebuilds the level list from scratch, giving each descriptor its fully loaded MLevel, and
	 * sets Count to the number of levels read.
	 */
	public void parseComplete(MLevelPackDescriptor pack) throws Exception {
		XMLReader reader = _parser.getXMLReader();
		reader.setContentHandler(_contentHandler);
		_contentHandler.Pack = pack;
		_contentHandler.Task = TASK_COMPLETE;
		InputStream in = pack.getInputStream();
		try {
			pack.getLevels().clear();
			InputSource inSource = new InputSource(in);
			reader.parse(inSource);
			pack.Count = pack.getLevels().size();
		} catch (SkipRemainingDataException e) {
			// that's ok
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Extends SAXException so the handler can throw it from its callbacks; it marks an intended
	 * early stop, not an error.
	 */
	public static class SkipRemainingDataException extends SAXException {
		private static final long serialVersionUID = -2000795417525274309L;
	}

	private class LevelPackContentHandler extends DefaultHandler {
		@Override
		public void startDocument() throws SAXException {
			// Resets the per-document position and selection because the handler is reused across
			// parses.
			_cursor = 0;
			_isDetailsLevel = false;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Matching uses localName because the factory is namespace aware; the header pass ends
			// right after reading the root element's attributes.
			if (localName.equals(IXmlTags.XML_ITEM_LEVELPACK) 
					&& Task == TASK_HEADER) {
				Pack.Id = getValue(attributes, XML_ATT_ID);
				// Missing attributes come back as an empty string, so type, state and arcade fall
				// to PUBLIC, LOCKED and false, while a missing count makes parseInt throw
				// NumberFormatException.
				if (getValue(attributes, XML_ATT_TYPE).equals("CUSTOM"))
					Pack.Type = MLevelPackDescriptor.TYPE_CUSTOM;
				else
					Pack.Type = MLevelPackDescriptor.TYPE_PUBLIC;
				if (getValue(attributes, XML_ATT_STATE).equals("FREE"))
					Pack.State = MLevelPackDescriptor.STATE_FREE;
				else
					Pack.State = MLevelPackDescriptor.STATE_LOCKED;
				Pack.Label = getValue(attributes, XML_ATT_LABEL);
				Pack.Description = getValue(attributes, XML_ATT_DESCRIPTION);
				Pack.Author = getValue(attributes, XML_ATT_AUTHOR);
				Pack.AuthorId = getValue(attributes, XML_ATT_AUTHOR_ID);
				if (getValue(attributes, XML_ATT_ARCARDE).equals("YES"))
					Pack.Arcarde = true;
				else
					Pack.Arcarde = false;
				Pack.Count = Integer.parseInt(getValue(attributes,
						XML_ATT_COUNT));
				throw new SkipRemainingDataException();
			} else if (localName.equals(IXmlTags.XML_ITEM_LEVEL)
					&& Task == TASK_CONTENT) {
				MLevelDescriptor level = new MLevelDescriptor();
				level.Label = getValue(attributes, XML_ATT_LABEL);
				Pack.getLevels().add(level);
			} else if (localName.equals(IXmlTags.XML_ITEM_LEVEL)
					&& Task == TASK_DETAILS) {
				// _cursor counts level elements in file order, so the third level matches Index 2.
				if (_cursor == Index) {
					_isDetailsLevel = true;
				}
				_cursor++;
			} else if (localName.equals(IXmlTags.XML_ITEM_LEVEL)
					&& Task == TASK_ARCARDE) {
				if (isArcardeIndex(_cursor)) {
					MLevelDescriptor ld = new MLevelDescriptor();
					ld.Label = getValue(attributes, XML_ATT_LABEL);
					Level = new MLevel(Pack, ld);
					_isDetailsLevel = true; 
				}
				_cursor++;
			} else if (localName.equals(IXmlTags.XML_ITEM_LEVEL)
					&& Task == TASK_COMPLETE) {
				MLevelDescriptor ld = new MLevelDescriptor();
				ld.Label = getValue(attributes, XML_ATT_LABEL);
				Level = new MLevel(Pack, ld);
				ld.Level = Level;
				_isDetailsLevel = true;
			} else if (_isDetailsLevel) {
				if (localName.equals(IXmlTags.XML_ITEM_BOARD)) {
					_isInsideBoard = true;
				} else if (localName.equals(IXmlTags.XML_ITEM_SOLUTION)) {
					_isInsideSolution = true;
				} else if (localName.equals(IXmlTags.XML_ITEM_ITEM)) {
					if (_isInsideBoard) {
						MBoardItem item = new MBoardItem();
						// A missing col, row or time attribute makes parsing fail with
						// NumberFormatException, and an unknown size or shape word fails with
						// IllegalArgumentException.
						item.Col = Integer.parseInt(getValue(attributes,
								XML_ATT_COL));
						item.Row = Integer.parseInt(getValue(attributes,
								XML_ATT_ROW));
						item.Size = getSize(getValue(attributes, XML_ATT_SIZE));
						item.Shape = getShape(getValue(attributes, XML_ATT_SHAPE));
						Level.BoardItems.add(item);
					} else if (_isInsideSolution) {
						MSolutionItem item = new MSolutionItem();
						item.Col = Integer.parseInt(getValue(attributes,
								XML_ATT_COL));
						item.Row = Integer.parseInt(getValue(attributes,
								XML_ATT_ROW));
						item.TimeOffset = Long.parseLong(getValue(attributes,
								XML_ATT_TIME));
						Level.SolutionItems.add(item);
					}
				}
			}
		}
		
		private boolean isArcardeIndex(int cursor) {
			boolean found = false;
			for (int index : ArcadeIndex){
				if (index == cursor) {
					found = true;
					break;
				}
			}			
			return found;
		}

		/**
		 * Turns the size word written by MLevelDescriptor back into a size code; any other word,
		 * including an empty one, throws.
		 */
		private int getSize(String size) {
			int result = 0;
			if (size.equals("LARGE")) {
				result = GB2.SIZE_LARGE;
			} else if (size.equals("MEDIUM")) {
				result = GB2.SIZE_MEDIUM;
			} else if (size.equals("SMALL")) {
				result = GB2.SIZE_SMALL;
			} else if (size.equals("VERY_SMALL")) {
				result = GB2.SIZE_VERY_SMALL;
			} else {
				throw new IllegalArgumentException("unknown size " + size);
			}
			return result;
		}

		private int getShape(String shape) {
			int result = 0;
			if (shape.equals("CIRCLE")) {
				result = GB2.SHAPE_CIRCLE;
			} else if (shape.equals("RECT")) {
				result = GB2.SHAPE_RECT;
			} else if (shape.equals("TRIANGLE_BOTTOM")) {
				result = GB2.SHAPE_TRIANGLE_DOWN;
			} else if (shape.equals("TRIANGLE_TOP")) {
				result = GB2.SHAPE_TRIANGLE_UP;
			} else {
				throw new IllegalArgumentException("unknown shape " + shape);
			}
			return result;
		}

		private String getValue(Attributes attributes, String att) {
			// Attributes are looked up with an empty namespace URI, which matches unprefixed
			// attributes under the namespace-aware parser.
			String value = attributes.getValue("", att);
			if (value == null)
				value = "";
			return value;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {	
			// Each selecting task clears the board and solution flags at their end tags; the tasks
			// differ only at the end of a level.
			if (Task == TASK_DETAILS && _isDetailsLevel) {
				if (localName.equals(IXmlTags.XML_ITEM_BOARD)) {
					_isInsideBoard = false;
				} else if (localName.equals(IXmlTags.XML_ITEM_SOLUTION)) {
					_isInsideSolution = false;
				} else if (localName.equals(IXmlTags.XML_ITEM_LEVEL)) {
					// The selected level is complete, so the rest of the file is skipped and
					// parseDetails returns the handler's Level.
					throw new SkipRemainingDataException();
				}
			}			
			else if (Task == TASK_ARCARDE && _isDetailsLevel) {
				if (localName.equals(IXmlTags.XML_ITEM_BOARD)) {
					_isInsideBoard = false;
				} else if (localName.equals(IXmlTags.XML_ITEM_SOLUTION)) {
					_isInsideSolution = false;
				} else if (localName.equals(IXmlTags.XML_ITEM_LEVEL)) {
					ArcardeLevels.add(Level);
					_isDetailsLevel = false;
					// Stops once one level per requested index has been collected.
					if (ArcardeLevels.size() >= ArcadeIndex.length)
						throw new SkipRemainingDataException();
				}
			}
			else if (Task == TASK_COMPLETE && _isDetailsLevel) {
				if (localName.equals(IXmlTags.XML_ITEM_BOARD)) {
					_isInsideBoard = false;
				} else if (localName.equals(IXmlTags.XML_ITEM_SOLUTION)) {
					_isInsideSolution = false;
				} else if (localName.equals(IXmlTags.XML_ITEM_LEVEL)) {
					// The descriptor is added only after its items have been read.
					Pack.getLevels().add(Level.getLevelDescriptor());
				}
			}
		}
		
		/**
		 * Set by the outer parse methods before each parse; Index and ArcadeIndex are file
		 * positions of level elements.
		 */
		int Index;
		int[] ArcadeIndex;
		int Task;
		MLevelPackDescriptor Pack;
		MLevel Level;
		List<MLevel> ArcardeLevels;
		private boolean _isDetailsLevel;
		private boolean _isInsideBoard;
		private boolean _isInsideSolution;
		private int _cursor;
	}

	private LevelPackContentHandler _contentHandler;
	private SAXParserFactory _factory;
	private SAXParser _parser;

	private final static int TASK_HEADER = 1;
	private final static int TASK_CONTENT = 2;
	private final static int TASK_DETAILS = 3;
	private final static int TASK_ARCARDE = 4;
	private final static int TASK_COMPLETE = 5;	
}
