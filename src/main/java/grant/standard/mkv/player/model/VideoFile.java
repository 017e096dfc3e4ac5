/*
 * Mutable holder for one video's library metadata, its list id and a thumbnail bitmap that stays
 * null until one is set.
 */
package grant.standard.mkv.player.model;

import android.graphics.Bitmap;

public class VideoFile
{
	public long _id;
	public String title;
	public String path;
	public String resolution;
	public String mime_type;
	public long file_size; // bytes
	public long duration; // seconds
	public Bitmap thumbnail;
}
