/*
 * A Place typed CURRENT_LOCATION whose hash, and so its identifier, uses only its name.
 */
package uk.co.teldera.isubway.model;

public class CurrentLocation extends Place
{
	public final SearchableLocation.Type getType()
	{
		return SearchableLocation.Type.CURRENT_LOCATION;
	}

	public final int hashCode()
	{
		return getPlaceName().hashCode() * 11;
	}
}
