package gran.app.report.distribrep;

/**
 * One line of the distribution grid for RowSubreport and TitleSubreport: its name (the row
 * group, blank for the caption line) and its cell values, read by the designs as the bean
 * properties "name" and "values".
 */
public class RowBean {
  /**
   * The array is kept as given, so changes made by the caller show in the grid.
   */
  private Object[] values;
  private String name;

  public RowBean(Object[] values, String name) {
    this.values = values;
    this.name = name;
  }

  public Object[] getValues() {
    return values;
  }

  public String getName() {
    return name;
  }
}
