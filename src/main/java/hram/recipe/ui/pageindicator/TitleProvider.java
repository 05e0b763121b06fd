package hram.recipe.ui.pageindicator;

/**
 * Supplies the text shown for each page of an indicator.
 */
public interface TitleProvider {
  /**
   * Selects a page together with its letter and the full set of letters, so the provider can
   * update its labels.
   */
  void setCurrentItem(int aItem, String aLetter, String[] aLetters);
  /**
   * Returns the title to use for the requested page.
   * @param pos position of the requested page
   * @return title for the requested page
   */
	public String getTitle(int position);
}
