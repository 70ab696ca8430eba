/*
 * ColumnData holds the settings for one table column: its name, model index, width, whether it is
 * shown and whether it is the sort target. getRow turns these into a four-cell row laid out in the
 * TITLES column order.
 */
package mydict;

import javax.swing.DefaultCellEditor;

class ColumnData {
	String name = null;
	int column_num;
	int length;
	boolean isSelected;
	boolean isSortTarget;
	DefaultCellEditor editor_selected;
	DefaultCellEditor editor_length;
	final static String STR_SELECTED = "表示";
	final static String STR_NOT_SELECTED = "非表示";
	final static String STR_SORT_TARGET = "ソート対象";
	final static String STR_NOT_SORT_TARGET = "";
	final static int TITLE_NAME = 0;
	final static int TITLE_SELECT = 1;
	final static int TITLE_SORT = 2;
	final static int TITLE_LENGTH = 3;
	final static String[] TITLES =  {
		  "名前"
		, "表示"
		, "ソート"
		, "表示幅"
	};
	ColumnData(String name,int num) {
		this.name = name;
		this.column_num = num;
		this.isSelected = false;
		this.isSortTarget = false;
	}
	/**
	 * Each cell goes to the index named by its TITLE_* constant, so the row lines up with TITLES.
	 * The two flags become display strings, and a sort flag of false gives an empty cell.
	 */
	Object[] getRow() {
		Object[] row = new Object[4];
		row[TITLE_NAME] = name;
		row[TITLE_SELECT] = isSelected ? STR_SELECTED : STR_NOT_SELECTED;
		row[TITLE_SORT] = isSortTarget ? STR_SORT_TARGET : STR_NOT_SORT_TARGET;
		row[TITLE_LENGTH] = this.length;
		return row;
	}
}
