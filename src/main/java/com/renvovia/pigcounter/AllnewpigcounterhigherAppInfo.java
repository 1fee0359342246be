/*
 * Supplies the Titanium runtime with fixed, compiled-in facts about this app: its id, name,
 * version, publisher details, icon and flags for analytics and fullscreen. Each getter returns a
 * constant literal, so the values never change at run time.
 */
package com.renvovia.pigcounter;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

/*
 * Static application specific information.
 */
public final class AllnewpigcounterhigherAppInfo implements ITiAppInfo
{
	private static final String LCAT = "AppInfo";

	/**
	 * The application argument is neither used nor stored, so the object holds no state and any
	 * instance answers the same.
	 */
	public AllnewpigcounterhigherAppInfo(TiApplication app)
	{
		// do nothing
	}

	public String getDeployType()
	{
		return "production";
	}
	
	public String getId()
	{
		return "com.renvovia.pigcounter";
	}

	public String getName()
	{
		return "AllNewPigcounterHigher";
	}

	public String getVersion()
	{
		return "9.8.3";
	}

	public String getPublisher()
	{
		return "samplepublisher";
	}

	public String getUrl()
	{
		return "http://counter-app.example";
	}

	public String getCopyright()
	{
		return "2015 by samplepublisher";
	}

	public String getDescription()
	{
		return "not provided";
	}

	public String getIcon()
	{
		return "appicon.png";
	}

	public boolean isAnalyticsEnabled()
	{
		return true;
	}

	public String getGUID()
	{
		return "00000000-0000-0000-0000-000000000000";
	}

	public boolean isFullscreen()
	{
		return true;
	}

	public String getBuildType()
	{
		return "";
	}
}
