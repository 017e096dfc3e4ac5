// Stand-in for Vitamio's ThumbnailUtils, which no registry serves: hands on to the
// platform's ThumbnailUtils, which decodes the video's frame (kind 3 is the micro thumbnail)
// and gives null when it can't.
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;

public class ThumbnailUtils
{
	public static Bitmap createVideoThumbnail(Context context, String path, int kind)
	{
		return android.media.ThumbnailUtils.createVideoThumbnail(path, kind);
	}
}
