/*
 * Holds one arrival's display fields (line, platform, status, location and a scheduled flag) plus
 * ETA and ETD in seconds. The setters parse raw text. The time setters turn two HH:mm:ss strings
 * into a signed difference in seconds through secondsBetween.
 */
package uk.co.teldera.isubway.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Arrival implements Serializable
{
	private String currentLocation;
	private String departingToStop;
	private int eta;
	private int etd;
	private boolean isScheduled;
	private String line;
	private String nextStop;
	private String platform;
	private String status;

	/**
	 * Returns fromTimeStr minus toTimeStr in seconds, both parsed as times of the same day in the
	 * default locale. For example "10:05:30" and "10:00:00" give 330, while "00:01:00" and
	 * "23:59:00" give -86280. Any parse failure, including null input, returns 0.
	 */
	public static int secondsBetween(String fromTimeStr, String toTimeStr)
	{
		try
		{
			final DateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
			long toTime = sdf.parse(toTimeStr).getTime() / 1000;
			long fromTime = sdf.parse(fromTimeStr).getTime() / 1000;
			return (int) (fromTime - toTime);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	public final String getCurrentLocation()
	{
		return currentLocation;
	}

	public final String getDepartingToStop()
	{
		return departingToStop;
	}

	public final int getEta()
	{
		return eta;
	}

	public final int getEtd()
	{
		return etd;
	}

	public final boolean isScheduled()
	{
		return isScheduled;
	}

	public final String getLine()
	{
		return line;
	}

	public final String getPlatform()
	{
		return platform;
	}

	public final String getStatus()
	{
		return status;
	}

	public final void setCurrentLocation(String loc)
	{
		currentLocation = loc;
	}

	public final void setDepartingToStop(String stop)
	{
		departingToStop = stop;
	}

	/**
	 * Stores last-stop time minus first-stop time, or -2 when the last time is null or empty;
	 * unparseable times give 0.
	 */
	public final void setEtaFromTimes(String timeOfLastStop, String timeOfFirstStop)
	{
		if (timeOfLastStop == null || timeOfLastStop.equals(""))
		{
			eta = -2;
		}
		else
		{
			eta = secondsBetween(timeOfLastStop, timeOfFirstStop);
		}
	}

	public final void setEtdFromTimes(String timeOfLastStop, String timeOfFirstStop)
	{
		if (timeOfLastStop == null || timeOfLastStop.equals(""))
		{
			etd = -2;
		}
		else
		{
			etd = secondsBetween(timeOfLastStop, timeOfFirstStop);
		}
	}

	public final void parseLine(String textVal)
	{
		// Keeps the text before the first colon, e.g. "U2: Pankow" gives "U2"; no colon, or a
		// colon at index 0, gives "".
		int endPos = textVal.indexOf(":");
		if (endPos > 0)
		{
			line = textVal.substring(0, endPos);
		}
		else
		{
			line = "";
		}
	}

	public final void setNextStop(String nextStop)
	{
		this.nextStop = nextStop;
	}

	public final void setPlatform(String textVal)
	{
		// Takes the first whitespace-separated token, e.g. "3 north" gives "3"; leading whitespace
		// makes that token "".
		platform = textVal.split("\\s+")[0];
	}

	public final void setScheduled(boolean scheduled)
	{
		isScheduled = scheduled;
	}

	public final void setStatus(String status1)
	{
		status = status1;
	}
}
