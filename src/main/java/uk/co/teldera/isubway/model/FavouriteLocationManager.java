/*
 * Stores favourite locations in the app-private file favouriteLocations.json, as an object whose
 * favourite_location_list array holds one entry per favourite. Each change reads the whole list
 * from the file, edits it in memory and rewrites the whole file, so every call sees the file's
 * current contents. Entries are matched by location tag, and only STATION and POI types survive
 * writing and reading. Home and work are the favourites whose tags equal FavouriteManager.homeKey
 * or workKey.
 */
package uk.co.teldera.isubway.model;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import datasource.LineRepository;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.utils.AppUtils;

public abstract class FavouriteLocationManager
{
	/**
	 * Replaces the favourite with the same tag, or appends when none matches or the tag is null; a
	 * null city does nothing.
	 */
	public static void addFavourite(SearchableLocation city, Context context)
	{
		if (city != null)
		{
			AppUtils.logDebug("FavouriteLocationManager", "addFavouriteLocation [" + city.getName() + " - " + city.getLocationTag() + "]");
			ArrayList favouriteList = getFavouriteList(context);
			int index = -1;
			String locationTag = city.getLocationTag();
			if (locationTag != null)
			{
				// The index comes from a second read of the same file, so it addresses the same
				// position in favouriteList.
				ArrayList favouriteList2 = getFavouriteList(context);
				for (int a = 0; a < favouriteList2.size(); a++)
				{
					SearchableLocation ss2 = (SearchableLocation) favouriteList2.get(a);
					if (ss2.getLocationTag().equals(locationTag))
					{
						index = a;
						break;
					}
				}
			}
			if (index == -1)
			{
				AppUtils.logDebug("FavouriteLocationManager", "addFavourite doesn't exist, adding");
				favouriteList.add(city);
			}
			else
			{
				AppUtils.logDebug("FavouriteLocationManager", "favourite found, updating");
				favouriteList.set(index, city);
			}
			// Locations of other types are left out when building, so adding one leaves the file
			// without it.
			String jsonFavouriteList = buildJsonFavouriteList(favouriteList);
			try
			{
				// Mode 0 is Context.MODE_PRIVATE, which truncates and rewrites the file.
				FileOutputStream fos = context.openFileOutput("favouriteLocations.json", 0);
				AppUtils.writeStringToStream(fos, jsonFavouriteList);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each entry holds tagged_place, the fields that parseSearchResult reads back, plus label, tag
	 * and a url. For example, a POI named "Alex Platz" at "52.52,13.41" gets the url
	 * "/berlin/P52.52,13.41,Alex+Platz", while a station's url uses its code from the data
	 * manager.
	 */
	public static String buildJsonFavouriteList(ArrayList favouriteList)
	{
		AppUtils.logDebug("FavouriteLocationManager", "buildJsonFavouriteList");
		JSONObject jsonObj = new JSONObject();
		try
		{
			JSONArray locationArray = new JSONArray();
			for (int i = 0; i < favouriteList.size(); i++)
			{
				SearchableLocation city = (SearchableLocation) favouriteList.get(i);
				if (city.getType() == SearchableLocation.Type.STATION || city.getType() == SearchableLocation.Type.POI)
				{
					JSONObject location = new JSONObject();
					SubwayDataManager dm = LineRepository.getDataManager();

					JSONObject taggedPlaceObj = new JSONObject();
					taggedPlaceObj.put("id", city.getIdentifier());
					taggedPlaceObj.put("name", city.getName());
					// The enum is written as its name, which parseSearchResult restores with
					// Type.valueOf.
					taggedPlaceObj.put("type", city.getType());
					taggedPlaceObj.put("subtitle", city.getSubtitle());
					taggedPlaceObj.put("location", city.getLocation());
					taggedPlaceObj.put("location_tag", city.getLocationTag());

					location.put("tagged_place", taggedPlaceObj);

					if (city.getType() == SearchableLocation.Type.STATION)
					{
						String locationTag = city.getLocationTag();
						location.put("label", city.getName());
						location.put("tag", locationTag);
						location.put("url", "/berlin/" + dm.getStationCode(city.getIdentifier()));
					}
					else
					{
						String locationTag = city.getLocationTag();
						location.put("label", city.getName());
						location.put("tag", locationTag);
						location.put("url", "/berlin/P" + city.getLocation() + "," + city.getName().replace(" ", "+"));
					}
					locationArray.put(location);
				}
			}
			jsonObj.put("favourite_location_list", locationArray);
		}
		catch (JSONException e2)
		{
			// A failure here leaves the result as "{}", since the array is attached only after the
			// loop; reading that back yields an empty list.
			e2.printStackTrace();
		}
		return jsonObj.toString();
	}

	/**
	 * Returns the first favourite tagged homeKey with its extra set to "home", or null; the object
	 * is freshly parsed, so the mark doesn't reach other lists.
	 */
	public static SearchableLocation getHomeLocation(Context context)
	{
		Iterator it = getFavouriteList(context).iterator();
		while (it.hasNext())
		{
			SearchableLocation next = (SearchableLocation) it.next();
			if (next.getLocationTag().equals(FavouriteManager.homeKey))
			{
				next.setExtra("home");
				return next;
			}
		}
		return null;
	}

	/**
	 * Always returns a new list: empty when the file is missing or unreadable, otherwise holding
	 * the entries parsed before any JSON error.
	 */
	public static ArrayList getFavouriteList(Context context)
	{
		ArrayList<SearchableLocation> list = new ArrayList<>();
		try
		{
			File fileMode = context.getFileStreamPath("favouriteLocations.json");
			if (fileMode == null || !fileMode.exists())
			{
				AppUtils.logDebug("FavouriteLocationManager", "favourites file not present");
			}
			else
			{
				String inputAsString = AppUtils.readStream(context.openFileInput("favouriteLocations.json"));
				parseJsonFavouriteList(context, inputAsString, list);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		AppUtils.logDebug("FavouriteLocationManager", "getFavouriteList size = " + list.size());
		return list;
	}

	public static SearchableLocation getWorkLocation(Context context)
	{
		Iterator it = getFavouriteList(context).iterator();
		while (it.hasNext())
		{
			SearchableLocation next = (SearchableLocation) it.next();
			if (next.getLocationTag().equals(FavouriteManager.workKey))
			{
				next.setExtra("work");
				return next;
			}
		}
		return null;
	}

	/**
	 * Builds a result from one tagged_place object; any exception, such as an unknown type name or
	 * a missing id, yields null. The id is narrowed to short, so 70000 becomes 4464.
	 */
	public static StationSearchResult parseSearchResult(Context context, JSONObject jsonObject)
	{
		try
		{
			SearchableLocation.Type locationType = SearchableLocation.Type.valueOf(jsonObject.getString("type"));
			short id = (short) jsonObject.getInt("id");
			String name = jsonObject.getString("name");
			String subtitle = jsonObject.optString("subtitle");
			StationSearchResult myResult = new StationSearchResult(name, id, locationType);
			if (name != null && name.length() > 0)
			{
				if (myResult.getType() == SearchableLocation.Type.STATION)
				{
					// Stations take their display name from the data manager rather than the
					// stored name.
					myResult.setName(LineRepository.getDataManagerInstance().getStationDisplayName(context, id));
				}
				else
				{
					myResult.setName(name);
				}
			}
			if (subtitle != null && subtitle.length() > 0)
			{
				myResult.setSubtitleText(subtitle);
			}
			String location = jsonObject.optString("location");
			if (location != null && location.length() > 0)
			{
				myResult.setLocationString(location);
			}
			// optString gives "" for a missing tag, so parsed favourites never have a null tag,
			// which the equals calls on stored tags rely on.
			myResult.setLocationTag(jsonObject.optString("location_tag"));
			return myResult;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * True only when a favourite matches the tag, identifier and location string together; a null
	 * city or tag gives false.
	 */
	public static boolean isFavourite(SearchableLocation city, String locationTag, Context context)
	{
		if (!(city == null || locationTag == null))
		{
			ArrayList favList = getFavouriteList(context);
			for (int i = 0; i < favList.size(); i++)
			{
				SearchableLocation ss2 = (SearchableLocation) favList.get(i);
				if (ss2.getLocationTag().equals(locationTag) && ss2.getIdentifier() == city.getIdentifier() && ss2.getLocation().equals(city.getLocation()))
				{
					AppUtils.logDebug("FavouriteLocationManager", "isFavouriteLocation [" + city.getIdentifier() + " - " + locationTag + "] true");
					return true;
				}
			}
			AppUtils.logDebug("FavouriteLocationManager", "isFavouriteLocation [" + city.getIdentifier() + " - " + locationTag + "] false");
		}
		return false;
	}

	public static void parseJsonFavouriteList(Context context, String inputAsString, ArrayList favouriteList)
	{
		AppUtils.logDebug("FavouriteLocationManager", "parseJsonFavouriteList");
		try
		{
			// Clearing first makes the caller's list hold only this input's entries, even when
			// parsing fails.
			favouriteList.clear();
			JSONArray locationList = new JSONObject(inputAsString).getJSONArray("favourite_location_list");
			for (int a = 0; a < locationList.length(); a++)
			{
				JSONObject favouriteObject = locationList.getJSONObject(a);
				JSONObject taggedPlace = favouriteObject.getJSONObject("tagged_place");
				StationSearchResult station = parseSearchResult(context, taggedPlace);
				if (station != null && (station.getType() == SearchableLocation.Type.STATION || station.getType() == SearchableLocation.Type.POI))
				{
					favouriteList.add(station);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Drops every favourite with the tag, and rewrites the file even if none matched.
	 */
	public static void removeFavourite(Context context, String locationTag)
	{
		if (locationTag != null)
		{
			AppUtils.logDebug("FavouriteLocationManager", "removeFavourite [" + locationTag + "]");
			ArrayList favouriteList = getFavouriteList(context);
			Iterator it = favouriteList.iterator();
			while (it.hasNext())
			{
				if (((SearchableLocation) it.next()).getLocationTag().equals(locationTag))
				{
					it.remove();
				}
			}
			String jsonFavouriteList = buildJsonFavouriteList(favouriteList);
			try
			{
				FileOutputStream fos = context.openFileOutput("favouriteLocations.json", 0);
				AppUtils.writeStringToStream(fos, jsonFavouriteList);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
