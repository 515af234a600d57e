/*
 * Indexes one raw catalog grid. Value and param cells are mapped by factor id to their entries and
 * zero-based positions, and kind-less cells in column 0 or row 0 become row and column headers.
 * The A bits of the cells set the table type as the grid is scanned. Catalog uses these lookups to
 * place factors in tables and to build cart names.
 */
package com.elsaren.model.line;

import com.elsaren.model.line.js.JsCatalogEntry;
import com.elsaren.model.line.js.JsCatalogTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogTable {

    private JsCatalogTable rawTable;
    private Map<Integer, JsCatalogEntry> entriesByFactorId;
    private Map<Integer, JsCatalogEntry> paramEntriesByFactorId;
    private Map<Integer, RowCol> factorLocations;
    private Map<Integer, RowCol> paramLocations;
    private Map<Integer, String> columnHeaders;
    private Map<Integer, String> rowHeaders;
    private boolean basic = false;
    private Type type = Type.none;

    public CatalogTable(JsCatalogTable table) {
        rawTable = table;
        entriesByFactorId = new HashMap<Integer, JsCatalogEntry>();
        paramEntriesByFactorId = new HashMap<Integer, JsCatalogEntry>();
        factorLocations = new HashMap<Integer, RowCol>();
        paramLocations = new HashMap<Integer, RowCol>();
        columnHeaders = new HashMap<Integer, String>();
        rowHeaders = new HashMap<Integer, String>();
        basic = table.isBasic();

        int rowNum = 0;
        int colNum = 0;
        for (List<JsCatalogEntry> row : table.getGrid()) {
            for (JsCatalogEntry entry : row) {
                if (entry.getKind() != null) {
                    if (entry.getKind().equals("value")) {
                        entriesByFactorId.put(entry.getFactorId(), entry);
                        factorLocations.put(entry.getFactorId(), new RowCol(rowNum, colNum));
                    } else if (entry.getKind().equals("param")) {
                        paramEntriesByFactorId.put(entry.getFactorId(), entry);
                        paramLocations.put(entry.getFactorId(), new RowCol(rowNum, colNum));
                    }
                } else {
                    // A kind-less cell at (0, 0) is recorded both as row header 0 and as column
                    // header 0.
                    if (colNum == 0) {
                        rowHeaders.put(rowNum, entry.getName());
                    }
                    if (rowNum == 0) {
                        columnHeaders.put(colNum, entry.getName());
                    }
                }
                // Each cell with hand bits sets hand, and otherwise total bits set total. The last
                // matching cell therefore wins: a total cell followed by a hand cell gives hand.
                if ((entry.getA() & 0x1000) > 0 || (entry.getA() & 0x2000) > 0) {
                    type = Type.hand;
                } else if ((entry.getA() & 0x20) > 0 || (entry.getA() & 0x40) > 0)
                    type = Type.total;
                colNum++;
            }
            rowNum++;
            colNum = 0;
        }

        // A table stays basic only if the raw flag is set and it is table 1 or has a type. For
        // example, a raw-basic table numbered 3 with no flagged cells becomes non-basic.
        basic &= table.getNum() == 1 || type != Type.none;
    }

    public JsCatalogEntry getEntry(int factorId) {
        return entriesByFactorId.get(factorId);
    }

    public JsCatalogEntry getParamEntry(int factorId) {
        return paramEntriesByFactorId.get(factorId);
    }

    /**
     * Returns null for a factor id that is not a value cell of this table; callers test for that.
     */
    public RowCol getLocation(int factorId) {
        return factorLocations.get(factorId);
    }

    public RowCol getParamLocation(int factorId) {
        return paramLocations.get(factorId);
    }

    public String getColumnHeader(int columnNum) {
        return columnHeaders.get(columnNum);
    }

    public String getRowHeader(int rowNum) {
        return rowHeaders.get(rowNum);
    }

    public JsCatalogTable getRawTable() {
        return rawTable;
    }

    public boolean isBasic() {
        return basic;
    }

    public void setBasic(boolean basic) {
        this.basic = basic;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Zero-based row and column in the raw grid, counting header rows and columns.
     */
    public class RowCol {

        private int row;
        private int col;

        public RowCol(int row, int col) {
            this.row = row;
            this.col = col;
        }

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public int getCol() {
            return col;
        }

        public void setCol(int col) {
            this.col = col;
        }
    }

    public enum Type {none, hand, total}
}
