package com.renvovia.pigcounter;

import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * The app's slot for encrypted assets. This build encrypts none of its assets, so it holds none.
 */
public final class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{

}
