package hram.recipe.ui.pageindicator;

/**
 * Supplies the text shown for each page of an indicator.
 */
public interface TitleProvider {
  /**
   * Selects a page together with the filter for its list: a selection and its arguments.
   */
  void setCurrentItem(int item, String selection, String[] selectionArgs);
  /**
   * Returns the title to use for the requested page.
   * @param pos position of the requested page
   * @return title for the requested page
   */
	public String getTitle(int position);
}
