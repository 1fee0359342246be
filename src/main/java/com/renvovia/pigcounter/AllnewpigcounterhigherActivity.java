/*
 * Declares the app's root activity, adding nothing to the inherited Titanium root activity.
 */
package com.renvovia.pigcounter;

import org.appcelerator.titanium.TiRootActivity;

public final class AllnewpigcounterhigherActivity extends TiRootActivity
{

}
