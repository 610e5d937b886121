/*
 * Loads a delimited text file fully into memory and lets callers walk, edit and write it back.
 * read picks the separator from the header line, maps each header name to its zero-based column
 * index, and stores every later line as an array of trimmed, unquoted values. reset and next move
 * a cursor that sets attr, the current row; every get and set accessor reads or changes that row.
 * Reading a known column before next has selected a row throws NullPointerException, because attr
 * is still null. write rebuilds the header from the column indices and writes each row in UTF-8
 * with the current separator.
 */
package latitude.data.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import latitude.framework.LatitudeProxy;
import latitude.utils.DateUtils;
import latitude.utils.FileUtils;
import latitude.utils.StringUtils;

public class CSVFile extends LatitudeProxy {
  
  /**
   * Returned as the third element of getXYColNames to tell plain x/y columns from
   * longitude/latitude columns.
   */
  public static String CSV_FIELD_NAME_XY = "XY";
  public static String CSV_FIELD_NAME_LONGLAT = "LL";
  
  public static String SEPARATOR_COMMA = ",";
  public static String SEPARATOR_SEMICOLON = ";";

  private String path;
  private String filename;
  
  /**
   * Column name to index; write places each name at its index, so it expects the indices to run
   * from 0 to size-1.
   */
  private Map<String, Integer> colsMap = new HashMap<>();
  private List<String[]> attrs = new ArrayList<>();
  
  private Iterator<String[]> iterator;
  /**
   * Current row, set by next or addLine; every accessor and addCurrentLine works on this array.
   */
  private String[] attr;
  
  /**
   * Kept until read replaces it from the header line, and used by write to join fields.
   */
  private String separator = SEPARATOR_SEMICOLON;
  
  public CSVFile() {}
  
  public CSVFile(String path, String filename) {
    this.path = path;
    this.filename = filename;
  }
  
  public CSVFile(File file) {
    this.path = file.getParent();
    this.filename = file.getName();
  }
  
  public CSVFile(String filePath) {
    this(new File(filePath));
  }
  
  /**
   * Only the column map is copied; path, filename and rows are not, so the new instance has the
   * same columns and no rows.
   */
  public CSVFile(CSVFile originCSVFile) {
    this.colsMap = new HashMap<>(originCSVFile.colsMap);
  }

  /**
   * When ansi is true the file is opened with FileUtils.openANSIFile, otherwise as UTF-8; a
   * missing file leaves the object unchanged, and any exception is logged, not thrown.
   */
  public void read(boolean ansi) {
    BufferedReader reader = null;
    String line;
    boolean first = true;
    String splitExpression = "";
    try {
      File csvFile = new File(this.path + "/" + this.filename);
      if (csvFile.exists()) {
        if(ansi)
          reader = FileUtils.openANSIFile(csvFile);
        else 
          reader = FileUtils.openUTF8File(csvFile);
        while ((line = reader.readLine()) != null) {
          if (first) {
            first = false;
            // A header with both signs picks the semicolon: "a;b,c" gives ";" and two columns.
            this.separator=SEPARATOR_COMMA;
            if(line.contains(SEPARATOR_SEMICOLON))
              this.separator=SEPARATOR_SEMICOLON;
            else if(line.contains(SEPARATOR_COMMA))
              this.separator=SEPARATOR_COMMA;
            // split only on separators that are outside double quotes
            splitExpression = this.separator + "(?=([^\"]*\"[^\"]*\")*[^\"]*$)";
            this.colsMap = this.loadCols(line, splitExpression);
          } else {
            // The lookahead splits only where an even number of quotes follows: in a;"b;c";d the
            // inner ";" has one quote after it, so the row gives a, "b;c" and d. Limit -1 keeps
            // trailing empty fields, so "1;2;" gives three values.
            String[] attr = line.split(splitExpression, -1);
            for (int a=0; a<attr.length; a++)
              attr[a] = attr[a].replace("\"", "").trim();
            this.attrs.add(attr);
          }
        }
        log.info("[CSV] " + filename + "\t" + this.attrs.size() + " entrées");
        // Points the cursor before the first data row so the first next() returns it.
        this.reset();
      }
    } catch (Exception e) {
      log.error(e.getMessage());
    } finally {
      try {
        if (reader != null)
          reader.close();
      } catch (IOException e) {
        log.error(e.getMessage());
      }
    }
  }
  
  public boolean isNull() {
    if(this.attrs.size()==0)
      return true;
    return false;
  }
  
  public int size() {
    return this.attrs.size();
  }
  
  public void reset() {
    this.iterator = this.attrs.iterator();
  }
  
  /**
   * Returns false both at the end and when neither read nor reset has created an iterator.
   */
  public boolean next() {
    if(this.iterator!=null && this.iterator.hasNext()) {
      this.attr = this.iterator.next();
      return true;
    }
    return false;
  }
  
  public File write() throws FileNotFoundException, UnsupportedEncodingException {
    return this.write(this.path + "/" + this.filename);
  }
  
  /**
   * Each header name goes to its index slot in cols; a null value is written as an empty field,
   * and a value holding the separator is quoted unless it already starts with a quote. With ";",
   * the row {"1","x;y",null} becomes 1;"x;y";
   */
  public File write(String csvFilePath) throws FileNotFoundException, UnsupportedEncodingException {
    List<String> stringArray = new ArrayList<>();
    String colsStr = "";
    String[] cols = new String[this.colsMap.size()];
    for(Map.Entry<String, Integer> e : this.colsMap.entrySet()) {
      cols[e.getValue()] = e.getKey();
    }
    for(int c=0; c<cols.length; c++) {
      colsStr = colsStr + cols[c];
      if(c<cols.length-1)
        colsStr = colsStr + this.separator;
    }
    stringArray.add(colsStr);
    for(String[] attr : this.attrs) {
      String values = ""; 
      for(int a=0; a<attr.length; a++) {
        String value = attr[a];
        if(value!=null)
          values = values + (value.contains(this.separator) && !value.startsWith("\"") ? "\"" + value + "\"" : value);
        if(a<attr.length-1)
          values = values + this.separator;
      }
      stringArray.add(values);
    }
    return FileUtils.arrayToFile(csvFilePath, stringArray, StringUtils.UTF8);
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
  
  /**
   * Walks the column names in HashMap order; a name not found stays null, and the third element
   * follows the last matching name seen, so a file with both x and longitude columns gets an
   * order-dependent result.
   */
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
  
  /**
   * An existing name keeps its index; every row is replaced by a longer copy padded with nulls,
   * and attr still refers to the array it held before.
   */
  public void addColumn(String colName) {
    this.colsMap.putIfAbsent(colName, this.colsMap.size());
    int nCols = this.colsMap.size();
    for(int i=this.attrs.size()-1; i>=0; i--) {
      String[] newattr = Arrays.copyOf(this.attrs.get(i), nCols);
      this.attrs.set(i, newattr);
    }
  }
  
  /**
   * Returns "" for an unknown column and for a row shorter than the column's index, as with short
   * lines in the file.
   */
  public String getAttrValue(String colName) {
    if(this.colsMap.containsKey(colName)) {
      int colId = this.colsMap.get(colName);
      if(colId < this.attr.length)
        return this.attr[colId];
    }
    return "";
  }
  
  /**
   * Empty or non-integer text gives 0, so "12.5" reads as 0.
   */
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
  
  public double getDoubleAttrValue(String colName) {
    String attrValue = this.getAttrValue(colName);
    if(attrValue.isEmpty())
      return 0;
    // Spaces are removed and a decimal comma becomes a point: "1 234,5" becomes "1234.5" and
    // returns 1234.5.
    attrValue = attrValue.replace(",", ".").replace(" ", "").trim();
    try {
      return Double.parseDouble(attrValue);
    } catch(NumberFormatException e) {
      log.warn("Bad value : " + attrValue);
      return 0;
    }
  }

  /**
   * True for "1", "true" and any value starting with o or y in any case, such as "Oui" or "Yes".
   */
  public boolean getBoolAttrValue(String colName) {
    String attrValue = this.getAttrValue(colName);
    if(attrValue.isEmpty())
      return false;
    else
      return (attrValue.equals("1") || attrValue.toLowerCase().trim().equals("true") || attrValue.toLowerCase().trim().startsWith("o") || attrValue.toLowerCase().trim().startsWith("y"));
  }
  
  /**
   * The raw text, empty or not, is passed to DateUtils.parseDate with the given format.
   */
  public Date getDateAttrValue(String colName, String dateFormat) throws ParseException {
    String attrValue = this.getAttrValue(colName);
    return DateUtils.parseDate(attrValue, dateFormat);
  }
  
  public void setAttrValue(String colName, String value) {
    if(this.colsMap.containsKey(colName)) {
      int colId = this.colsMap.get(colName);
      if(colId < this.attr.length) {
        // Quotes are added when the value holds a comma or a semicolon whatever the current
        // separator is; write then leaves the value as is because it starts with a quote.
        boolean guillemets = value!=null && (value.contains(SEPARATOR_COMMA) || value.contains(SEPARATOR_SEMICOLON));
        this.attr[colId] = (guillemets?"\"":"") + value + (guillemets?"\"":"");
      }
    }
  }
  
  public void setDoubleAttrValue(String colName, double value) {
    if(this.colsMap.containsKey(colName)) {
      int colId = this.colsMap.get(colName);
      if(colId < this.attr.length)
        this.attr[colId] = String.valueOf(value);
    }
  }
  
  public void setIntAttrValue(String colName, int value) {
    if(this.colsMap.containsKey(colName)) {
      int colId = this.colsMap.get(colName);
      if(colId < this.attr.length)
        this.attr[colId] = String.valueOf(value);
    }
  }
  
  public void setBoolAttrValue(String colName, boolean value) {
    if(this.colsMap.containsKey(colName)) {
      int colId = this.colsMap.get(colName);
      if(colId < this.attr.length)
        this.attr[colId] = value?"1":"0";
    }
  }

  /**
   * The new row is as wide as the current column count, holds nulls until set, and becomes the
   * current row.
   */
  public void addLine() {
    this.attr = new String[this.colsMap.size()];
    this.attrs.add(this.attr);
  }
  
  /**
   * Stores the other file's current array object itself, so later changes made to that row through
   * otherCSVFile also show here.
   */
  public void addCurrentLine(CSVFile otherCSVFile) {
    this.attrs.add(otherCSVFile.attr);
  }

  /**
   * If two header names are equal, the later index replaces the earlier one.
   */
  private Map<String,Integer> loadCols(String firstLine, String splitExpression) {
    String[] cols = firstLine.split(splitExpression, -1);
    Map<String,Integer> colsMap = new HashMap<String,Integer>();
    for(int i=0; i<cols.length; i++)
      colsMap.put(cols[i].replace("\"", "").trim(), i);
    return colsMap;
  }

  public String getSeparator() {
    return separator;
  }

  public void setSeparator(String separator) {
    this.separator = separator;
  }

}
