/*
 * Forwards texture creation to one shared static helper instance and returns its integer result.
 */
package jp.torrevia.neptune.plugin.texture;

import android.app.Activity;

public class NpTexture {
	static NpTexture_obj mHelper = new NpTexture_obj();
	public static int CreateTexture(String name, Activity ac) 
	{
		return mHelper.CreateTexture(name,ac);
	}
}
