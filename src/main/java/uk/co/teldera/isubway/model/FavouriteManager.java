/*
 * Stores the user's favourite routes in favourites.json and recent search locations in
 * recents.json in the app's private files, each as a JSON object holding one array. Every change
 * follows the same cycle: load the file, parse it into a list, edit the list, rebuild the JSON and
 * overwrite the file, so no list is kept in memory between calls. Both parsing and building drop
 * station entries that fail isStationValid. In toggleFavourite and isFavourite, ends named as the
 * current location are swapped for the nearest active station, and the map-centre choice is kept
 * separately in SharedPreferences.
 */
package uk.co.teldera.isubway.model;

import app.analytics.Analytics;
import datasource.LineRepository;
import app.route2.RoutePlannerState;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.datamanager.LineDetails;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.model.favourites.FavouriteRoute;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.utils.StationJsonParser;

public final class FavouriteManager {
	
	/**
	 * Created on the first getInstance call; every other member is static, so callers need no
	 * instance to use them.
	 */
	public static FavouriteManager instance;
	public static final String favouriteParcelableKey = "FAVOURITE_ROUTE_PARCELABLE";
	public static final String workKey = "work";
	public static final String homeKey = "home";
	public static final String HOME_KEY = homeKey;
	public static final String WORK_KEY = workKey;
	/**
	 * Resolved once when the class is initialised and used by stationFromLatLng, while
	 * isStationValid asks LineRepository afresh on each call.
	 */
	public static final SubwayDataManager dataManager = LineRepository.getDataManager();
	
	public static FavouriteManager getInstance()
	{
		if(instance == null)
		{
			instance = new FavouriteManager();
		}
		
		return instance;
	}
	
	/**
	 * Inserts the route, with its custom name, at the front of the saved list unless a route with
	 * the same origin and destination names already exists. The file is rewritten in both cases,
	 * which also drops any saved route with a station end that no longer passes isStationValid.
	 * Nothing happens when either end is null.
	 */
	public static void addFavourite(SearchableLocation fromLocation, SearchableLocation toLocation, String customName, Context context)
	{

		if(fromLocation != null && toLocation != null) {
			AppUtils.logDebug("FavouriteManager", "addFavourite [" + fromLocation.getName() + " - " + toLocation.getName() + "]");
			FavouriteRoute tempRoute = new FavouriteRoute (fromLocation,toLocation,customName);

			ArrayList<FavouriteRoute> favouriteList = loadFavourites(context);
			// isFavourite reads the file again, so this check sees the same saved data as
			// favouriteList.
			if (!isFavourite(fromLocation, toLocation, context)) {
				AppUtils.logDebug("FavouriteManager", "addFavourite doesn't exist, adding");
				favouriteList.add(0, tempRoute);
			} else {
				AppUtils.logDebug("FavouriteManager", "addFavourite exists, not adding");
			}
			String buildStr = buildFavouriteJson(favouriteList);


			try {
				FileOutputStream fos = context.openFileOutput("favourites.json", Context.MODE_PRIVATE);
				AppUtils.writeStringToStream(fos, buildStr);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Writes the routes to favourites.json in the order given (the favourites screen's order). */
	public static void saveFavourites(ArrayList<FavouriteRoute> favouriteList, Context context)
	{
		try {
			FileOutputStream fos = context.openFileOutput("favourites.json", Context.MODE_PRIVATE);
			// buildFavouriteJson leaves out routes with an invalid station end, so the file can
			// hold fewer routes than the list passed in.
			AppUtils.writeStringToStream(fos, buildFavouriteJson(favouriteList));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Gives the saved route between route's ends this name, and saves the list. */
	public static void renameFavourite(FavouriteRoute route, String name, Context context)
	{
		// The list is reloaded from disk, so the rename applies to every matching saved entry, not
		// to the route object passed in.
		ArrayList<FavouriteRoute> favouriteList = loadFavourites(context);
		for (FavouriteRoute saved : favouriteList) {
			if (saved.matches(route)) {
				saved.name = name;
			}
		}
		saveFavourites(favouriteList, context);
	}

	/**
	 * Removes the state's route from favourites if it is saved, or adds it if not, then refreshes
	 * the star button. Unless silent, it shows a snackbar whose undo action runs
	 * favouriteRouteListener, and it logs an analytics event when a route is added. A null state
	 * does nothing, and any exception inside is printed and swallowed.
	 */
	public static void toggleFavourite(boolean silent, RoutePlannerState state, Context context, View view, ImageButton favouriteButton, View.OnClickListener favouriteRouteListener){
		if(state == null){
			return;
		}


		try{
			SearchableLocation fromLocation;
			SearchableLocation toLocation;
			final String currentLocationString = context.getString(R.string.current_location);
			// The current-location end is replaced by the nearest active station, so the stored
			// route names a station rather than the moving current position.
			if(state.origin.getName().equalsIgnoreCase(currentLocationString)) {
				fromLocation = FavouriteManager.stationFromLatLng(context, StationJsonParser.parseLatLng(state.origin.getLocation()));
			}
			else
			{
				fromLocation = state.origin;
			}

			if(state.destination.getName().equalsIgnoreCase(currentLocationString)) {
				toLocation = FavouriteManager.stationFromLatLng(context, StationJsonParser.parseLatLng(state.destination.getLocation()));
			}
			else
			{
				toLocation = state.destination;
			}

			if(isFavourite(fromLocation, toLocation, context))
			{
				FavouriteManager.removeFavourite(fromLocation, toLocation, context);

				if(!silent) {
					Snackbar.make(view, R.string.removed_favourite, Snackbar.LENGTH_LONG).setAction(R.string.undo, favouriteRouteListener).show();
				}
				FavouriteManager.updateFavouriteButton(state, context, favouriteButton);
			}
			else
			{
				FavouriteManager.addFavourite(fromLocation, toLocation,"", context);
				if(!silent) {
					Snackbar.make(view, R.string.favourite_route_added, Snackbar.LENGTH_LONG).setAction(R.string.undo, favouriteRouteListener).show();

					Bundle eventBundle = new Bundle();
					// The analytics value pairs the two location strings, not the display names.
					eventBundle.putString("Station_Chosen",fromLocation.getLocation() + " - " + toLocation.getLocation());
					Analytics.logEvent(eventBundle,"Set_Favourites");
				}
				FavouriteManager.updateFavouriteButton(state, context, favouriteButton);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Moves an existing entry with the same name to the front, storing the new object in its
	 * place, or else inserts the new location at the front, first dropping index 7 when the list
	 * already holds eight. The list comes from loadRecents, which returns at most three entries,
	 * and the rebuilt file leaves out stations that fail isStationValid.
	 */
	public static void addRecent(SearchableLocation location, Context context) {
		AppUtils.logDebug("FavouriteManager","addRecent [" + location.getName() + "]");

		String buildStr = "";

		ArrayList<SearchableLocation> recentList = loadRecents(context);
		boolean exists = false;
		for (SearchableLocation search : recentList)
			if (location.getName().equals(search.getName())) {
				exists = true;
				// The removal inside the for-each is followed at once by break, so the iterator
				// never advances after the list has changed.
				recentList.remove(search);
				recentList.add(0, location);
				break;
			}
		if (!exists) {
			if (recentList.size() == 8)
				recentList.remove(7);
			recentList.add(0, location);
		}
		buildStr = buildJsonRecentList(recentList);

		try {
			FileOutputStream fos = context.openFileOutput("recents.json", Context.MODE_PRIVATE);
			AppUtils.writeStringToStream(fos, buildStr);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Deletes only the first saved route whose origin and destination names equal the given ones
	 * exactly, case-sensitively, then rewrites the file even when nothing matched.
	 * Current-location ends are not resolved here; toggleFavourite resolves them before calling.
	 */
	public static void removeFavourite(SearchableLocation fromLocation, SearchableLocation toLocation, Context context)
	{
		
		if(fromLocation != null && toLocation != null)
		{
			AppUtils.logDebug("FavouriteManager", "removeFavourite [" + fromLocation.getName() + " - " + toLocation.getName() + "]");
			ArrayList<FavouriteRoute> favouriteList = loadFavourites(context);

			String buildStr = "";
			for(FavouriteRoute route:favouriteList)
			{
				if(route.origin.getName().equals(fromLocation.getName()) && route.destination.getName().equals(toLocation.getName()))
				{
					favouriteList.remove(route);
					break;
				}
			}
			buildStr = buildFavouriteJson(favouriteList);

			try {
				FileOutputStream fos = context.openFileOutput("favourites.json", Context.MODE_PRIVATE);
				AppUtils.writeStringToStream(fos,buildStr);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true when a saved route's origin and destination names exactly match the given ends.
	 * A null end, or an empty or missing file, gives false. An end named as the current location,
	 * compared case-insensitively, is swapped for its nearest active station inside the loop;
	 * after that it carries a station name, so the swap normally happens only on the first pass.
	 */
	public static boolean isFavourite(SearchableLocation fromLocation, SearchableLocation toLocation, Context context)
	{
		if(fromLocation == null || toLocation == null)
		{
			AppUtils.logDebug("FavouriteManager","isFavouriteRoute [null location] false");
			return false;
		}
		
		ArrayList<FavouriteRoute> favouriteList = loadFavourites(context);
		
		for(FavouriteRoute route:favouriteList)
		{
			if(fromLocation.getName().equalsIgnoreCase(context.getResources().getString(R.string.current_location)))
				fromLocation = FavouriteManager.stationFromLatLng(context, FavouriteManager.parseLatLng(fromLocation.getLocation()));
			if(toLocation.getName().equalsIgnoreCase(context.getResources().getString(R.string.current_location)))
				toLocation = FavouriteManager.stationFromLatLng(context, FavouriteManager.parseLatLng(toLocation.getLocation()));

			if(route.origin.getName().equals(fromLocation.getName()) && route.destination.getName().equals(toLocation.getName())) {
				AppUtils.logDebug("FavouriteManager", "isFavouriteRoute [" + fromLocation.getName() + " - " + toLocation.getName() + "] true");
				return true;
			}
		}
		
		AppUtils.logDebug("FavouriteManager", "isFavouriteRoute [" + fromLocation.getName() + " - " + toLocation.getName() + "] false");
		return false;
	}

	/**
	 * Shows a filled white star when the state's route is saved and an outlined star otherwise;
	 * each call reads the favourites file through isFavourite.
	 */
	public static void updateFavouriteButton(RoutePlannerState state, Context context, ImageButton favButton){
		if(isFavourite(state.origin, state.destination, context))
		{
			favButton.setImageDrawable(AppUtils.tintDrawable(context, R.drawable.ic_star, R.color.white));
			favButton.setColorFilter(context.getColor(R.color.white));
		}
		else
		{
			favButton.setImageDrawable(AppUtils.tintDrawable(context, R.drawable.ic_star_border, R.color.white));
			favButton.setColorFilter(context.getColor(R.color.md_grey_300));
			favButton.setColorFilter(context.getColor(R.color.tint_colour));
		}
	}


	/**
	 * A true is_centered_on_home flag in the tagged_places preferences is turned into the stored
	 * setting "home" and then cleared, so later calls read the stored MapCentreSetting directly.
	 * Without the flag, the stored setting is returned, or "default" when none was saved.
	 */
	public static String getMapCentreSetting(Context context){
		if(context.getSharedPreferences("tagged_places", Context.MODE_PRIVATE).getBoolean("is_centered_on_home", false)) {
			FavouriteManager.setMapCentreSetting(context, FavouriteManager.homeKey);
			SharedPreferences.Editor editor = context.getSharedPreferences("tagged_places", Context.MODE_PRIVATE).edit();
			editor.putBoolean("is_centered_on_home", false);
			editor.apply();
			return "home";
		}
		SharedPreferences sp = context.getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE);
		return sp.getString("MapCentreSetting", "default");
	}

	public static void setMapCentreSetting(Context context, String c)
	{
		SharedPreferences sp = context.getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("MapCentreSetting", c);
		edit.apply();
	}

	public static int getMapCentreStation(Context context){
		// -1 means no station has been stored.
		return context.getSharedPreferences("LineNotificationPrefs", Context.MODE_PRIVATE).getInt("MapCentreStation", -1);
	}

	/**
	 * Returns null for a null location; otherwise builds a STATION result for the nearest active
	 * station, named by its display name and identified by that station's lineIndex cast to short.
	 */
	public static StationSearchResult stationFromLatLng(Context context, LatLng location){
		StationSearchResult tempResult = null;
		if (location != null) {
			int nearestIndex = dataManager.nearestActiveStation(location, 0);
			LineDetails station = dataManager.getStation(nearestIndex);
			tempResult = new StationSearchResult(LineRepository.getStationNames().getStationDisplayName(context, nearestIndex), (short) station.lineIndex, SearchableLocation.Type.STATION);
		}
		return tempResult;
	}
	
	/**
	 * Clears the given list and refills it from the favourite_list array in file order; a route is
	 * skipped when either end comes back null from locationFromJson. On a JSONException parsing
	 * stops and the list keeps the routes read so far, and a missing CustomRouteName becomes an
	 * empty string.
	 */
	public static void parseFavouriteList(Context context, String content, ArrayList<FavouriteRoute> favouriteList)
	{
		AppUtils.logDebug(FavouriteManager.class.getSimpleName(), "parseJsonFavouriteList");
		final String tag = "FavouriteManager";
		try {
			favouriteList.clear();
			JSONObject parser = new JSONObject(content); 
			JSONArray route_list = parser.getJSONArray("favourite_list"); 
			for (int x = 0; x < route_list.length(); x++)
			{ 
				JSONObject route = route_list.getJSONObject(x);
				StationSearchResult from = locationFromJson(context, route.getJSONObject("from"));
				StationSearchResult to = locationFromJson(context, route.getJSONObject("to"));
				String customName = route.optString("CustomRouteName","");
				if(from != null && to != null) {
					// Keeps the route only when each end is either not a station or a station that
					// passes isStationValid.
					if((!(from.getType() == SearchableLocation.Type.STATION && !isStationValid(from))) && (!(to.getType() == SearchableLocation.Type.STATION && !isStationValid(to)))) {
						FavouriteRoute tempRoute = new FavouriteRoute(from, to,customName);
						String message = "parsed [" + from.getName() + " - " + to.getName() +"]";
						if (AppUtils.loggingEnabled) {
							Log.v(tag, message);
						}
						favouriteList.add(tempRoute);
					}
				}
			} 
			
		} catch (JSONException e) { 
			e.printStackTrace(); 
		}
	}

	/**
	 * Clears searchList and refills it from recent_list in array order, without reading the stored
	 * order field. An unknown type name makes Type.valueOf throw IllegalArgumentException, which
	 * is not a JSONException and so escapes this method; loadRecents catches it.
	 */
	public static void parseRecentList(String content,ArrayList<SearchableLocation> searchList)
	{
		AppUtils.logDebug(FavouriteManager.class.getSimpleName(), "parseJsonRecentList");
		try {
			searchList.clear();
			JSONObject parser = new JSONObject(content);
			JSONArray route_list = parser.getJSONArray("recent_list");
			for (int x = 0; x < route_list.length(); x++)
			{
				JSONObject locationObj = route_list.getJSONObject(x);
				SearchableLocation.Type type = SearchableLocation.Type.valueOf(locationObj.getString("type"));
				short id = (short)locationObj.getInt("id");
				String name = locationObj.getString("name");
				String subtitle = locationObj.optString("subtitle");
				StationSearchResult result = new StationSearchResult(name,id,type);
				// optString gives an empty string for a missing key, so absent subtitles and
				// locations leave those fields unset.
				if(subtitle != null && subtitle.length() > 0)
					result.setSubtitleText(subtitle);
				String location = locationObj.optString("location");
				if(location != null && location.length() > 0)
					result.setLocationString(location);

				if(isStationValid(result) || type != SearchableLocation.Type.STATION) {
					searchList.add(result);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only STATION locations can be valid, and any other type returns false, which is why callers
	 * pair this test with a type check. A station passes when its identifier is not -1, the data
	 * manager holds it and its weekendService is set.
	 */
	public static boolean isStationValid(SearchableLocation searchable)
	{
		boolean isValid = false;
		if(searchable.getType() == SearchableLocation.Type.STATION)
		{
			SubwayDataManager manager = LineRepository.getDataManager();
		    int stationIndex = searchable.getIdentifier();
		    if(stationIndex != -1 && manager.getStation(stationIndex) != null && manager.getStation(stationIndex).weekendService) {
		    	isValid = true;
			}
		}
		
		return isValid;
	}

	/**
	 * Builds a location from a stored from or to object, or returns null on any exception, such as
	 * a missing key or an unknown type name.
	 */
	public static StationSearchResult locationFromJson(Context context, JSONObject object){

		try {
			SearchableLocation.Type type = SearchableLocation.Type.valueOf(object.getString("type"));
			short id = (short) object.getInt("id");
			String name = object.getString("name");
			String subtitle = object.optString("subtitle");
			StationSearchResult result = new StationSearchResult(name, id, type);

			// Stations take their current display name from the id, so the stored name is ignored
			// for them; other types keep the stored name.
			if(result.getType() == SearchableLocation.Type.STATION)
			{
				result.setName(LineRepository.getStationNames().getStationDisplayName(context, id));
			}
			else
			{
				result.setName(name);
			}

			if (subtitle != null && subtitle.length() > 0)
				result.setSubtitleText(subtitle);
			String location = object.optString("location");
			if (location != null && location.length() > 0)
				result.setLocationString(location);
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Expects "lat,lng": "51.5,-0.12" splits into two parts and gives LatLng(51.5, -0.12), while a
	 * string with no comma or with extra commas gives null. A non-numeric part throws
	 * NumberFormatException to the caller.
	 */
	public static LatLng parseLatLng(String location){
		String[] split = location.split(",");
		if (split.length == 2)
			return new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
		return null;
	}
	
	/**
	 * Serialises the routes as a favourite_list array of objects holding CustomRouteName, from and
	 * to, where each end has the id, name, type, subtitle and location fields that
	 * locationFromJson reads back. Routes with a station end that fails isStationValid are left
	 * out. On a JSONException the object built so far is returned, which is {} if the array was
	 * never attached.
	 */
	public static String buildFavouriteJson(ArrayList<FavouriteRoute> favouriteList)
	{
		AppUtils.logDebug(FavouriteManager.class.getSimpleName(), "buildJsonFavouriteList");
		JSONObject object = new JSONObject();
		try
		{
			JSONArray routeArray = new JSONArray();
			for(int i = 0; i < favouriteList.size();i++)
			{
				FavouriteRoute route = favouriteList.get(i);
				SearchableLocation from = route.origin;
				SearchableLocation to = route.destination;
				if((!(from.getType() == SearchableLocation.Type.STATION && !isStationValid(route.origin))) && (!(to.getType() == SearchableLocation.Type.STATION && !isStationValid(route.destination)))) {
					JSONObject sObj = new JSONObject();
					sObj.put("CustomRouteName",route.name);
					JSONObject fromObj = new JSONObject();
					fromObj.put("id", from.getIdentifier());
					fromObj.put("name", from.getName());
					fromObj.put("type", from.getType());
					fromObj.put("subtitle", from.getSubtitle());
					fromObj.put("location",from.getLocation());
					sObj.put("from",fromObj);
					JSONObject toObj = new JSONObject();
					toObj.put("id", to.getIdentifier());
					toObj.put("name", to.getName());
					toObj.put("type", to.getType());
					toObj.put("subtitle", to.getSubtitle());
					toObj.put("location",to.getLocation());
					sObj.put("to",toObj);
					routeArray.put(sObj);
				}
			}
			object.put("favourite_list", routeArray);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return object.toString();
	}

	/**
	 * Each entry's order is its index in searchList, so skipped invalid stations leave gaps:
	 * dropping index 1 of three gives orders 0 and 2.
	 */
	private static String buildJsonRecentList(ArrayList<SearchableLocation> searchList) {
		AppUtils.logDebug(FavouriteManager.class.getSimpleName(), "buildJsonRecentList");

		JSONObject object = new JSONObject();
		try
		{
			JSONArray recentsArray = new JSONArray();
			for(int i = 0; i < searchList.size();i++)
			{
				SearchableLocation location = searchList.get(i);
				if(!(location.getType() == SearchableLocation.Type.STATION && !isStationValid(location))){
					JSONObject sObj = new JSONObject();
					sObj.put("order", i);
					sObj.put("id", location.getIdentifier());
					sObj.put("name",location.getName());
					sObj.put("type",location.getType());
					sObj.put("subtitle",location.getSubtitle());
					sObj.put("location",location.getLocation());
					recentsArray.put(sObj);
				}
			}
			object.put("recent_list", recentsArray);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return object.toString();
	}
	
	/**
	 * Returns the parsed favourites, or an empty list when the file is absent or cannot be opened;
	 * a parse failure keeps the routes read before it.
	 */
	public static ArrayList<FavouriteRoute> loadFavourites(Context context) {
		ArrayList<FavouriteRoute> favouriteList = new ArrayList<>();
		
		try {
		    //check if file exists
			File file = context.getFileStreamPath("favourites.json");

			boolean exists = file != null && file.exists();
		    
			if(exists)
			{
				FileInputStream fis = context.openFileInput("favourites.json");
				String content = AppUtils.readStream(fis);
				FavouriteManager.parseFavouriteList(context, content, favouriteList);
			}
			else
			{
				AppUtils.logDebug("FavouriteManager", "favourites file not present");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		AppUtils.logDebug("FavouriteManager", "getFavouriteList size = " + favouriteList.size());
		return favouriteList;
	}

	public static ArrayList<SearchableLocation> loadRecents(Context context){
		ArrayList<SearchableLocation> searchList = new ArrayList<>();

		try {
			//check if file exists
			File file = context.getFileStreamPath("recents.json");

			boolean exists = file != null && file.exists();

			if(exists) {
				FileInputStream fis = context.openFileInput("recents.json");
				String content = AppUtils.readStream(fis);
				FavouriteManager.parseRecentList(content, searchList);
			}
			else
				AppUtils.logDebug("FavouriteManager", "favourites file not present");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Only the first three recents are returned: a list of five is cut to subList(0, 3), and a
		// list of two is copied whole.
		searchList = new ArrayList<>(searchList.subList(0, Math.min(3, searchList.size())));
		return searchList;
	}
}
