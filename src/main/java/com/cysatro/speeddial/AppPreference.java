/*
 * Stores the app's look and contact values in a private SharedPreferences file named SpeedDial,
 * one key per value. Each setter commits right away, and each getter falls back to a fixed default
 * when its key is absent. Settings writes the border color, transparency level, border shape and
 * transparency style, and SpeedDial reads them when it builds shortcut icons.
 */
package com.cysatro.speeddial;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class AppPreference {

	SharedPreferences preference = null;

	public AppPreference(Context con)
	{
		preference = con.getSharedPreferences("SpeedDial", Context.MODE_PRIVATE);
	}

	public void setBorderColor(int chosenColor)
	{
		// commit() writes synchronously before returning, so the value is stored by the time
		// another screen reads it; every setter here does the same.
		preference.edit().putInt("color", chosenColor).commit();
	}

	public int getBorderColor()
	{
		String defaultColor = "#0489B1";
		return preference.getInt("color", Color.parseColor(defaultColor));
	}

	public void setTransparencyLevel(int level)
	{
		preference.edit().putInt("alpha", level).commit();
	}

	public int getTransparencyLevel()
	{
		// Used as a 0–255 alpha; the default 200 shows as 78% in Settings, since 200 * 100 / 255
		// truncates to 78.
		return preference.getInt("alpha", 200);
	}

	public void setBorder(String border)
	{
		preference.edit().putString("border", border).commit();
	}

	public String getBorder()
	{
		return preference.getString("border", "Curved");
	}

	public void setIcontrans(String icontrans)
	{
		preference.edit().putString("icontrans", icontrans).commit();
	}

	public String getIcontrans()
	{
		return preference.getString("icontrans", "Transparent");
	}

	public void setCallInvoked(boolean callInvoked)
	{
		preference.edit().putBoolean("callInvoked", callInvoked).commit();
	}

	public boolean isCallInvoked()
	{
		return preference.getBoolean("callInvoked", false);
	}

	public void setUSSD(boolean ussd)
	{
		preference.edit().putBoolean("USSD", ussd).commit();
	}

	public boolean isUSSD()
	{
		return preference.getBoolean("USSD", false);
	}

	public void setNumber(String number)
	{
		preference.edit().putString("number", number).commit();
	}

	public String getNumber()
	{
		return preference.getString("number", null);
	}

	public void setName(String name)
	{
		preference.edit().putString("name", name).commit();
	}

	public String getName()
	{
		return preference.getString("name", null);
	}

}
