/*
 * Holds one named, numbered table of bet entries laid out as rows of TableEntry objects. The
 * number works as its identity: compareTo, equals and hashCode all use only num, so tables with
 * the same num are equal even when their names or grids differ. isPrimary tests num against three
 * flag constants, and toString prints the header and then each row's entry names.
 */
package com.elsaren.model.line;

import java.io.Serializable;
import java.util.List;

public class Table implements Serializable, Comparable<Table> {
	
	/**
	 * Bit values 1, 2 and 4; isPrimary accepts only an exact match, so a combined value such as 3
	 * is not primary.
	 */
	public static final int NUM_MAIN = 0x1;
	public static final int NUM_HAND = 0x2;
	public static final int NUM_TOTAL = 0x4;
	
	private String name;
	private int num;
	/**
	 * Outer list is rows and inner lists are cells; toString requires it to be non-null.
	 */
	private List<List<TableEntry>> grid;
    private boolean isBuyTable = false;

	public Table() {
		
	}
	
	public Table(String name, int num, List<List<TableEntry>> grid) {
		this.name = name;
		this.num = num;
		this.grid = grid;
	}
	
	public List<List<TableEntry>> getGrid() {
		return grid;
	}

	public void setGrid(List<List<TableEntry>> grid) {
		this.grid = grid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
	
	public boolean isPrimary(){
		return (this.num == NUM_MAIN || this.num == NUM_HAND || this.num == NUM_TOTAL) ? true : false;
	}

    public boolean isBuyTable() {
        return isBuyTable;
    }

    public void setBuyTable(boolean isBuyTable) {
        this.isBuyTable = isBuyTable;
    }

	@Override
    public int compareTo(Table that) {
		// A null argument sorts after this table; otherwise the sign of the num difference gives
		// the order, so num 1 comes before num 4.
		if (that == null) return 1;
        else return this.num - that.num;
    }

	@Override
	public int hashCode() {
		return this.num;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equal when compareTo returns 0, which happens exactly when the nums match.
		if (obj != null && obj instanceof Table)
			return compareTo((Table) obj) == 0;
		return false;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Example: num 1, name "Main" and one row with entries a and b give "1. Main\na;b;\n",
		// with every name followed by ";".
		sb.append(num).append(". ").append(name).append("\n");
		for (List<TableEntry> r : grid) {
			for (TableEntry e : r) {
				sb.append(e.getName()).append(";");
			}
			sb.append("\n");
		}
		return sb.toString();
	}
}
