/*
 * Swing table model with three editable columns, holding its cells in three parallel Vectors, one
 * per column, so row r is element r of each. The row count is taken from the first column, which
 * assumes all three stay the same length. Every change fires the matching table event so attached
 * views repaint.
 */
package de.midazo.giub.appbuilder;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class PropertyDefModel extends AbstractTableModel
{


    /**
     * Indexed by column then row; addRow and deleteTable change all three together to keep them
     * aligned.
     */
    Vector[] data = { new Vector(), new Vector(), new Vector() };
    static String[] columnNames = { "Name", "Type", "Required" };

    public void addRow()
    {
        data[0].addElement("Scale");
        data[1].addElement("int");
        data[2].addElement("yes");
        // The new row is the last one: after two earlier rows the event covers index 2 to 2.
        fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
    }

    public void deleteTable(){
        data[0].removeAllElements();
        data[1].removeAllElements();
        data[2].removeAllElements();
        fireTableDataChanged();
    }

    public int getColumnCount()
    {
        return 3;
    }

     public String getColumnName(int column){
        return columnNames[column];
    }

    public int getRowCount()
    {
        return data[0].size();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        return data[columnIndex].elementAt(rowIndex);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        // Replaces the value in place and fires an update for that single cell only.
        data[columnIndex].setElementAt(value, rowIndex);
        fireTableCellUpdated(rowIndex, columnIndex);
    }

}
