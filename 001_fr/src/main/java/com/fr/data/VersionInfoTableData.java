/*
 * Builds a fixed two-column name/value table describing the running server: its build number, its
 * application name, the machine's MAC addresses and an identifier derived from those addresses and
 * the name. createDataModel gathers all four rows into a list at once. The anonymous model it
 * returns only reads from that list. Each call therefore reads the environment again and returns a
 * fresh snapshot.
 */
package com.fr.data;

import com.fr.base.FRContext;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 服务器的版本和注册用信息, 两列: 名称和值.
 */
public class VersionInfoTableData extends AbstractParameterTableData {
    private static final String[] COLUMN_NAMES = new String[]{"name", "value"};

    public DataModel createDataModel(Calculator calculator) {
        final List rows = new ArrayList();
        String[] macs;
        try {
            // If reading the addresses fails, the error is logged and an empty array is used. The
            // MAC row then holds an empty string, and the identifier is derived from "/" plus the
            // app name alone.
            macs = GeneralUtils.getMacAddresses();
        } catch (java.io.IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            macs = new String[0];
        }
        // The newline is added only before the second and later entries, so addresses A and B give
        // "A\nB" with no trailing separator.
        StringBuffer macText = new StringBuffer();
        for (int i = 0; i < macs.length; i++) {
            if (i > 0) {
                macText.append('\n');
            }
            macText.append(macs[i]);
        }
        // With no current environment the app name falls back to an empty string instead of
        // failing.
        String appName = FRContext.getCurrentEnv() == null ? "" : FRContext.getCurrentEnv().getAppName();
        rows.add(new Object[]{"Re-system-version", GeneralUtils.readBuildNO()});
        rows.add(new Object[]{"Re-AppName", appName});
        rows.add(new Object[]{"Re-all-server-mac", macText.toString()});
        // 同一台机器上的同一个应用总是得到同一个标识
        rows.add(new Object[]{"Re-uuid-in-system", UUID.nameUUIDFromBytes((macText + "/" + appName).getBytes()).toString()});
        return new AbstractDataModel() {
            public int getColumnCount() {
                return COLUMN_NAMES.length;
            }

            public String getColumnName(int columnIndex) {
                return COLUMN_NAMES[columnIndex];
            }

            public int getRowCount() {
                return rows.size();
            }

            // Each row is an Object[2] in COLUMN_NAMES order. A row index outside 0..3 or a column
            // index outside 0..1 fails with the list's or array's index exception, not a
            // TableDataException.
            public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
                return ((Object[]) rows.get(rowIndex))[columnIndex];
            }

            // There is nothing to free, because the rows live only in the captured list.
            public void release() {
            }
        };
    }
}
