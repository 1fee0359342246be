/* Stand-in for the Titanium runtime: the app's static information. */
package org.appcelerator.titanium;

public interface ITiAppInfo {
	String getDeployType();
	String getId();
	String getName();
	String getVersion();
	String getPublisher();
	String getUrl();
	String getCopyright();
	String getDescription();
	String getIcon();
	boolean isAnalyticsEnabled();
	String getGUID();
	boolean isFullscreen();
	String getBuildType();
}
