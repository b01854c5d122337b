/*
 * Names one level in a pack and optionally holds its loaded MLevel. toXml writes that level as a
 * level element containing a board element, with one item per piece, and a solution element, with
 * one item per timed move. Shape and size codes are written as the same words that
 * MLevelPackParser maps back to codes. Writing requires Level to be loaded; otherwise it throws.
 */
package de.dorvedor.gb2.model2;

import de.dorvedor.gb2.GB2;

public class MLevelDescriptor implements IXmlTags {
	public String Label;
	public MLevel Level;
	
	public void toXml(StringBuilder sb) { 
		sb.append("\n<").append(XML_ITEM_LEVEL);
		sb.append(" ").append(XML_ATT_LABEL).append("=").append(QUOTE).append(Label).append(QUOTE);
		sb.append(">");
		// The opening level tag is appended before this check, so when Level is null the builder
		// already holds a partial element when the exception is thrown.
		if (Level != null) {
			sb.append("\n<").append(XML_ITEM_BOARD);
			// The board size is written as the fixed values 5 by 5, not taken from the level.
			sb.append(" ").append(XML_ATT_COL).append("=").append(QUOTE).append(5).append(QUOTE);
			sb.append(" ").append(XML_ATT_ROW).append("=").append(QUOTE).append(5).append(QUOTE);
			sb.append(">");
			for (MBoardItem item : Level.BoardItems) {
				sb.append("\n<").append(XML_ITEM_ITEM);
				sb.append(" ").append(XML_ATT_COL).append("=").append(QUOTE).append(item.Col).append(QUOTE);
				sb.append(" ").append(XML_ATT_ROW).append("=").append(QUOTE).append(item.Row).append(QUOTE);
				// An unknown shape or size code throws mid-item, leaving the builder partly
				// written. The shape words must stay in step with getShape in MLevelPackParser;
				// for example, SHAPE_TRIANGLE_UP is written as TRIANGLE_TOP.
				switch (item.Shape) {
				case GB2.SHAPE_CIRCLE:
					sb.append(" ").append(XML_ATT_SHAPE).append("=").append(QUOTE).append("CIRCLE").append(QUOTE);
					break;
				case GB2.SHAPE_RECT:
					sb.append(" ").append(XML_ATT_SHAPE).append("=").append(QUOTE).append("RECT").append(QUOTE);
					break;
				case GB2.SHAPE_TRIANGLE_UP:
					sb.append(" ").append(XML_ATT_SHAPE).append("=").append(QUOTE).append("TRIANGLE_TOP").append(QUOTE);
					break;
				case GB2.SHAPE_TRIANGLE_DOWN:
					sb.append(" ").append(XML_ATT_SHAPE).append("=").append(QUOTE).append("TRIANGLE_BOTTOM").append(QUOTE);
					break;						
				default:
					throw new RuntimeException("unknown shape " + item.Shape);
				}
				switch (item.Size) {
				case GB2.SIZE_LARGE:
					sb.append(" ").append(XML_ATT_SIZE).append("=").append(QUOTE).append("LARGE").append(QUOTE);
					break;
				case GB2.SIZE_MEDIUM:
					sb.append(" ").append(XML_ATT_SIZE).append("=").append(QUOTE).append("MEDIUM").append(QUOTE);
					break;
				case GB2.SIZE_SMALL:
					sb.append(" ").append(XML_ATT_SIZE).append("=").append(QUOTE).append("SMALL").append(QUOTE);
					break;
				case GB2.SIZE_VERY_SMALL:
					sb.append(" ").append(XML_ATT_SIZE).append("=").append(QUOTE).append("VERY_SMALL").append(QUOTE);					
					break;
				default:
					throw new RuntimeException("unknown size " + item.Size);
				}					
				sb.append(" />");
			}
			sb.append("\n</").append(XML_ITEM_BOARD).append(">");
			sb.append("\n<").append(XML_ITEM_SOLUTION).append(">");
			for (MSolutionItem item : Level.SolutionItems) {
				sb.append("\n<").append(XML_ITEM_ITEM);
				sb.append(" ").append(XML_ATT_COL).append("=").append(QUOTE).append(item.Col).append(QUOTE);
				sb.append(" ").append(XML_ATT_ROW).append("=").append(QUOTE).append(item.Row).append(QUOTE);
				// TimeOffset is written as a plain number, which the parser reads back with
				// Long.parseLong.
				sb.append(" ").append(XML_ATT_TIME).append("=").append(QUOTE).append(item.TimeOffset).append(QUOTE);
				sb.append(" />");
			}
			sb.append("\n</").append(XML_ITEM_SOLUTION).append(">");
		} else {
			throw new RuntimeException("can't write level descriptor without level to xml");
		}
		sb.append("\n</").append(XML_ITEM_LEVEL).append(">");
	}
}
