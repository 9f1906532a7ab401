/*
 * Yes-or-no test that filters use to decide which entries to keep.
 */
package uk.co.tellelio.kindlefire.datasource.filters;

public interface Predicate<T> {
	public boolean apply(T pEntry);
}
