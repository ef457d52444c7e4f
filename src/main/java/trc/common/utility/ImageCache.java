/*
 * Keeps bitmaps decoded from content bundle files in a static map keyed by image name, so each
 * image is decoded once until the cache is cleared. Callers add an image and then read it. A read
 * returns null before any add, after clearing, or for an image that failed to load.
 */
package trc.common.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;
import java.util.Map;

import trc.common.database.ContentBundle;
import trc.common.debug.Debug;

public class ImageCache
{
	private static Map<String, BitmapDrawable> images = null;

	public static BitmapDrawable imageFromCache(String imageName)
	{
		if(images != null)
			return images.get(imageName);
		return null;
	}

	public static void addImageToCache(String imageName)
	{
		if(images == null)
			images = new HashMap<String, BitmapDrawable>();
		// A name that is already cached is not decoded again.
		if(images.get(imageName) == null)
		{
			try
			{
				String path = ContentBundle.get_content_bundle_absolute_path(imageName);
				Bitmap cellImage = BitmapFactory.decodeFile(path);
				// Errors from path lookup are logged, and an image that is missing or fails to
				// decode is not cached.
				if(cellImage != null)
				{
					BitmapDrawable cellDrawable = new BitmapDrawable(cellImage);
					images.put(imageName, cellDrawable);
				}
			}
			catch(Exception e)
			{
				Debug.log("SYSTEM", "Error getting full path name for image [" + imageName + "], unable to add to image cache.");
			}
		}
	}

	public static void clearImageCache()
	{
		Debug.log("SYSTEM", "Cleared image cache.");
		// The next add builds a fresh map.
		images = null;
	}
}
