/*
 * Streams a delimited text file one line at a time instead of loading it. read opens the file,
 * reads only the header to build the column map and leaves the reader open; each next() reads and
 * splits one more line into attr, which the get accessors then read. setBigFile must be called
 * before read: when true, lines are split on every separator, even inside quotes. The reader is
 * closed only when next() reaches the end of the file.
 */
package latitude.data.csv;

import java.io.BufferedReader;
import java.io.File;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import latitude.framework.LatitudeProxy;
import latitude.utils.DateUtils;
import latitude.utils.FileUtils;

public class CSVFileSuperReader extends LatitudeProxy {
  
  public static String CSV_FIELD_NAME_XY = "XY";
  public static String CSV_FIELD_NAME_LONGLAT = "LL";

  private String path;
  private String filename;
  
  /**
   * Chooses the split rule in read, so changing it later has no effect on a file already opened.
   */
  private boolean bigFile;
  
  private String line;
  /**
   * Counts data lines read, only to log progress.
   */
  private int nLines;
  private BufferedReader reader;
  private String splitExpression = "";
  private String[] attr;
  private Map<String, Integer> colsMap = new HashMap<String, Integer>();
  
  public CSVFileSuperReader(String path, String filename) {
    this.path = path;
    this.filename = filename;
  }
  
  public CSVFileSuperReader(File file) {
    this.path = file.getParent();
    this.filename = file.getName();
  }
  
  public CSVFileSuperReader(String filePath) {
    this(new File(filePath));
  }

  /**
   * When the file is missing, reader stays null and the first next() logs the resulting error and
   * returns false; other exceptions are logged, not thrown.
   */
  public void read(boolean ansi) {
    try {
      File csvFile = new File(this.path + "/" + this.filename);
      log.info("[CSV] " + filename + (this.bigFile?" (BIG)":""));
      if (csvFile.exists()) {
        if(ansi)
          this.reader = FileUtils.openANSIFile(csvFile);
        else 
          this.reader = FileUtils.openUTF8File(csvFile);
        // An empty file leaves the column map empty, so isNull returns true.
        if ((this.line = this.reader.readLine()) != null) {
          String separator = ",";
          if(this.line.contains(";"))
            separator=";";
          else if(this.line.contains(","))
            separator=",";
          // In big-file mode the expression is the plain separator, so "a;b";c gives three fields
          // instead of two.
          if(!this.bigFile)
            separator = separator + "(?=([^\"]*\"[^\"]*\")*[^\"]*$)";
          this.splitExpression = separator;
          this.colsMap = this.loadCols(this.line, separator);
        }
      }
    } catch (Exception e) {
      log.error(e.getMessage());
    }
  }
  
  /**
   * Tests the header columns, not the data rows, which are unknown until read through.
   */
  public boolean isNull() {
    if(this.colsMap!=null && this.colsMap.size()!=0)
      return false;
    return true;
  }
  
  /**
   * Number of columns, not of rows.
   */
  public int size() {
    return this.colsMap.size();
  }

  public boolean next() {
    try {
      if ((this.line = this.reader.readLine()) != null) {
        // Same parsing as each CSVFile row: limit -1 keeps trailing empty fields and every quote
        // mark is removed.
        this.attr = this.line.split(this.splitExpression, -1);
        for (int a=0; a<this.attr.length; a++)
          this.attr[a] = this.attr[a].replace("\"", "").trim();
        this.nLines++;
        // Logs once every million lines, e.g. at 1000000 and 2000000.
        if(this.nLines%1000000 == 0)
          log.info(this.nLines + " lignes lues");
        return true;
      } else {
        // At end of file the reader is closed, so later calls hit a closed reader, log the error
        // and return false.
        this.reader.close();
      }
    } catch (Exception e) {
      log.error(e.getMessage());
    }
    return false;
  }
  
  public boolean checkColumnsExistance(String[] colNames) {
    boolean checked = true;
    for(String colName : colNames) {
      if(!this.colsMap.containsKey(colName)) {
        log.warn("La colonne " + colName + " n'existe pas");
        checked = false;
      }
    }
    return checked;
  }
  
  public String[] getXYColNames() {
    boolean isLongLat = false;
    String xColName = null;
    String yColName = null;
    for(String colName : this.colsMap.keySet()) {
      String col = colName.toLowerCase().trim();
      if(col.equals("x") || col.equals("coordx") || col.equals("coo_x")) {
        xColName = colName;
        isLongLat = false;
      }
      else if(col.equals("y") || col.equals("coordy") || col.equals("coo_y")) {
        yColName = colName;
        isLongLat = false;
      }
      else if(col.equals("longitude")) {
        xColName = colName;
        isLongLat = true;
      }
      else if(col.equals("latitude")) {
        yColName = colName;
        isLongLat = true;
      }
    }
    String[] retValue = new String[3];
    retValue[0] = xColName;
    retValue[1] = yColName;
    retValue[2] = isLongLat?CSV_FIELD_NAME_LONGLAT:CSV_FIELD_NAME_XY;
    return retValue;
  }
  
  public String getAttrValue(String colName) {
    if(this.colsMap.containsKey(colName)) {
      int colId = this.colsMap.get(colName);
      if(colId < this.attr.length)
        return this.attr[colId];
    }
    return "";
  }
  
  public int getIntAttrValue(String colName) {
    String attrValue = this.getAttrValue(colName);
    if(attrValue.isEmpty())
      return 0;
    else
      try {
        return Integer.parseInt(attrValue);
      } catch (NumberFormatException e) {
        return 0;
      }
  }
  
  /**
   * Unlike CSVFile, non-numeric text makes Double.parseDouble throw NumberFormatException to the
   * caller.
   */
  public double getDoubleAttrValue(String colName) {
    String attrValue = this.getAttrValue(colName);
    if(attrValue.isEmpty())
      return 0;
    else
      return Double.parseDouble(attrValue.replace(",", ".").replace(" ", "").trim());
  }
  
  /**
   * True for "1", "true" or a value starting with o in any case; unlike CSVFile, a leading y gives
   * false.
   */
  public boolean getBoolAttrValue(String colName) {
    String attrValue = this.getAttrValue(colName);
    if(attrValue.isEmpty())
      return false;
    else
      return (attrValue.equals("1") || attrValue.toLowerCase().trim().equals("true") || attrValue.toLowerCase().trim().startsWith("o"));
  }
  
  public Date getDateAttrValue(String colName, String dateFormat) throws ParseException {
    String attrValue = this.getAttrValue(colName);
    return DateUtils.parseDate(attrValue, dateFormat);
  }

  private Map<String,Integer> loadCols(String firstLine, String splitExpression) {
    String[] cols = firstLine.split(splitExpression, -1);
    Map<String,Integer> colsMap = new HashMap<String, Integer>();
    for(int i=0; i<cols.length; i++)
      colsMap.put(cols[i].replace("\"", "").trim(), i);
    return colsMap;
  }
  
  public boolean isBigFile() {
    return bigFile;
  }

  public void setBigFile(boolean bigFile) {
    this.bigFile = bigFile;
  }

}
