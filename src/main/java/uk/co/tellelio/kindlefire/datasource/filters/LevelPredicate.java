/*
 * Keeps entries whose level category equals the given level. A null level keeps every entry;
 * otherwise entries with no level category fail.
 */
package uk.co.tellelio.kindlefire.datasource.filters;

import com.altero.pugpig.container.AtomEntry;

import uk.co.tellelio.kindlefire.util.XmlSchemes;

public class LevelPredicate implements Predicate<AtomEntry>, XmlSchemes
{
	protected String mLevel;

	public LevelPredicate(String pLevel)
	{
		mLevel = pLevel;
	}
	
	@Override
	public boolean apply(AtomEntry pEntry)
	{
		String level = pEntry.categoryWithScheme("http://schema.pugpig.com/level");
		return (mLevel == null || mLevel.equals(level));
	}

}
