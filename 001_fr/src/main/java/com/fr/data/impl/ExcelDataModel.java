/*
 * Reads every sheet of an Excel workbook, local or fetched over http(s), into one in-memory table
 * for a dataset. Each accessor first calls initData, which loads the rows once: it tries the POI
 * usermodel reader (initExcel7Data) and falls back to the HSSF-only reader when
 * ExcelUtils.checkPOI throws. Both readers open their stream through getfileInputStream, which
 * substitutes parameters into the path and, for local files with a base folder, rejects paths that
 * resolve outside it. When the first row holds column names, it is moved out of the row list into
 * columnNameList after loading.
 */
package com.fr.data.impl;

import com.fr.base.ExcelUtils;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.AbstractDataModel;
import com.fr.general.FRLogger;
import com.fr.general.data.TableDataException;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCell;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRow;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.third.org.apache.poi.poifs.filesystem.POIFSFileSystem;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 *
 *读取excel文件中的数据，用于数据集的TableData
 */
public class ExcelDataModel extends AbstractDataModel {

    /**
     * Widest row seen so far; it only grows while reading, so rows read earlier can be shorter
     * than this count.
     */
    private int columnCount = 0;
    private List<Object> columnNameList = new ArrayList<Object>();
    private List<Object[]> rowDataList = new ArrayList<Object[]>();
    /**
     * When true, the first loaded row supplies the column names and is not returned as data.
     */
    private boolean needColumnName;

    private Parameter[] params;


    /**
     * Overwritten with its parameter-substituted form whenever a stream is opened.
     */
    private String filePath;

    /**
     * When non-empty, local paths must resolve inside this folder.
     */
    private String baseFolder;

    public ExcelDataModel(String filePath,boolean needColumnName,  Parameter[] params) {
        this.filePath = filePath;
        this.needColumnName = needColumnName;
        this.params = params;
    }

    public ExcelDataModel(String filePath, boolean needColumnName, Parameter[] params, String baseFolder) {
        this(filePath, needColumnName, params);
        this.baseFolder = baseFolder;
    }

    @Override
    public int getColumnCount() throws TableDataException {
        initData();
        return columnCount;
    }

    @Override
    public String getColumnName(int columnIndex) throws TableDataException {
        initData();
        // Fallback name from the 1-based position: index 0 gives "#1" and index 4 gives "#5"; it
        // is also used for columns past the end of the header row.
        String columnNameOrder = new StringBuilder().append("#").append(columnIndex  + 1).toString();
        return needColumnName ? (columnIndex < columnNameList.size()  ? columnNameList.get(columnIndex).toString() : columnNameOrder ): columnNameOrder;

    }

    @Override
    public int getRowCount() throws TableDataException {
        initData();
        return rowDataList.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        initData();
        // Each row array is sized by the column count known when it was read; e.g. a 3-cell row
        // read before a 5-cell one has length 3, so column 4 of it returns null.
        if (columnIndex >= rowDataList.get(rowIndex).length) {
            return null;
        }
        return rowDataList.get(rowIndex)[columnIndex];
    }

    private void initData() {
        // Loading is skipped once rows exist; a file that yields no rows is read again on every
        // call.
        if (!rowDataList.isEmpty()) {
            return;
        }
        try {
            // initExcel7Data catches its own exceptions, so the HSSF fallback runs only when
            // checkPOI throws.
            ExcelUtils.checkPOI();
            initExcel7Data();
        } catch (Exception e) {
            initExcel3Data();
        }

        //第一行需要做列名
        if (needColumnName && rowDataList.size() > 0) {
            // The header list is a view over the first row's array, which stays reachable after
            // that row is removed from the data.
            columnNameList = Arrays.asList(rowDataList.get(0));

            //第一行作为列名并非数据，删除
            rowDataList.remove(0);
        }
    }


    private void initExcel3Data() {
        try {
            //只支持2007之前版本的excel，强行读取
            POIFSFileSystem fileInputStream = new POIFSFileSystem(getfileInputStream());

            // Only the older binary format is read here; the stream is opened as a POIFS container
            // before the workbook is built.
            HSSFWorkbook hssfWorkbook = new HSSFWorkbook(fileInputStream);
            //遍历所有的sheet
            int sheetNums = hssfWorkbook.getNumberOfSheets();
            // Rows of all sheets are appended to the same list, so the sheets are stacked one
            // below another.
            for (int sheetIdx = 0; sheetIdx < sheetNums; sheetIdx++) {
                HSSFSheet hssfSheet = hssfWorkbook.getSheetAt(sheetIdx);
                //sheet内容为空，读取下一个sheet的内容
                int firstRowNum = hssfSheet.getFirstRowNum();
                int lastRowNum = hssfSheet.getLastRowNum();
                // A last row index of 0 means either just row 0 or an empty sheet, so the sheet is
                // skipped only when row 0 is absent.
                if(lastRowNum==0){
                    if(hssfSheet.getRow(0)==null){
                        continue;
                    }
                }

                for (int rowIdx = firstRowNum; rowIdx <= lastRowNum; rowIdx++) {
                    HSSFRow row = hssfSheet.getRow(rowIdx);
                    if (row == null) {
                        continue;
                    }
                    // getLastCellNum is one past the last cell index, or -1 for a row without
                    // cells, which leaves the count unchanged.
                    int lastColumnNum = row.getLastCellNum();
                    //切换sheet的时候，列数可能发生变化
                    if (lastColumnNum > columnCount) {
                        columnCount = lastColumnNum;
                    }
                    Object[] currentRowData = new Object[columnCount];

                    //遍历所有的列
                    for (int cellIndex = 0; cellIndex < columnCount; cellIndex++) {
                        HSSFCell cell = row.getCell(cellIndex);
                        currentRowData[cellIndex] = ExcelUtils.getHSSFCellValue(cell);
                    }
                    rowDataList.add(currentRowData);
                }
            }
        } catch (FileNotFoundException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    private void initExcel7Data() {
        InputStream in = null;
        try {
            in = getfileInputStream();
            Workbook wb = WorkbookFactory.create(in);
            //遍历所有的sheet
            int sheetNumber = wb.getNumberOfSheets();
            for (int i = 0; i < sheetNumber; i++) {
                Sheet sheet = wb.getSheetAt(i);
                int firstRowNum = sheet.getFirstRowNum();
                int lastRowNum = sheet.getLastRowNum();
                if(lastRowNum==0){
                    if(sheet.getRow(0)==null){
                        continue;
                    }
                }

                for (int rowIndex = firstRowNum; rowIndex <= lastRowNum; rowIndex++) {
                    Row row = sheet.getRow(rowIndex);
                    if (row == null) {
                        continue;
                    }
                    int lastColumnNum = row.getLastCellNum();
                    //切换sheet的时候，列数可能发生变化
                    if (lastColumnNum > columnCount) {
                        columnCount = lastColumnNum;
                    }
                    Object[] currentRowData = new Object[columnCount];
                    //遍历所有的列
                    for (int cellIndex = 0; cellIndex < columnCount; cellIndex++) {
                        // Missing cells are returned as blank cells instead of null, so
                        // getCellValue always receives a cell.
                        Cell cell = row.getCell(cellIndex, Row.CREATE_NULL_AS_BLANK);
                        currentRowData[cellIndex] = ExcelUtils.getCellValue(cell);
                    }
                    rowDataList.add(currentRowData);
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            // The stream is closed whether or not parsing succeeded.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public void release() throws Exception {

    }

    private InputStream getfileInputStream() {
        try {
            // Placeholders in the path are resolved with params, and the result is stored back
            // into filePath.
            filePath = ParameterHelper.analyze4Templatee(filePath, params);
            // http and https paths are opened as URL connections and skip the base-folder check.
            if(filePath.startsWith("http://") || filePath.startsWith("https://")){
                URL url = new URL(filePath);
                URLConnection connection = url.openConnection();
                return connection.getInputStream();
            }else{
                File file = new File(filePath);
                if (baseFolder != null && baseFolder.length() > 0 && !isInsideFolder(file, baseFolder)) {
                    throw new IOException("File is outside of the base folder: " + filePath);
                }
                return new FileInputStream(file);
            }
        } catch (Exception e) {
            // Any failure, including a path outside the base folder, is logged and null is
            // returned.
            FRLogger.getLogger().error(e.getMessage());
        }

        return null;
    }

    private static boolean isInsideFolder(File file, String folder) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links before the comparison.
        String base = new File(folder).getCanonicalPath();
        String target = file.getCanonicalPath();
        // Appending the separator keeps sibling folders with a shared prefix out: with base
        // /data/env, /data/env2/a.xls fails while /data/env/a.xls passes.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }
}
