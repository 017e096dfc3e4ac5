/*
 * Lists the device's videos. onCreate shows a bare ListView, and loadVideos reads every external
 * MediaStore video into VideoFile objects. A VideosAdapter then gets those rows, sorts them and is
 * attached to the list, so the list first draws them already in order.
 */
package grant.standard.mkv.player;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Video.Media;
import android.widget.ListView;

import grant.standard.mkv.player.adapter.VideosAdapter;
import grant.standard.mkv.player.model.VideoFile;

import java.util.ArrayList;

public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ListView list = new ListView(this);
		setContentView(list);
		
		VideosAdapter adapter = new VideosAdapter(this, R.layout.row_video, new ArrayList<VideoFile>());
		adapter.addToList(loadVideos());
		adapter.sortList();
		adapter.setListView(list);
		list.setAdapter(adapter);
	}
	
	private ArrayList<VideoFile> loadVideos()
	{
		ArrayList<VideoFile> videos = new ArrayList<VideoFile>();
		String[] columns = {Media.TITLE, Media.DATA, Media.SIZE, Media.RESOLUTION, Media.MIME_TYPE, Media.DURATION};
		// The query passes no selection and no sort order, so videos arrive in provider order and
		// ordering is left to the adapter.
		Cursor c = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		
		if (c == null)
		{
			return videos;
		}
		
		// Values are read by index, so each index must match the position of its column in the
		// columns array.
		while (c.moveToNext())
		{
			// _id and thumbnail are left unset here; the adapter tests expect addToList to number
			// items by position.
			VideoFile f = new VideoFile();
			f.title = c.getString(0);
			f.path = c.getString(1);
			f.file_size = c.getLong(2);
			f.resolution = c.getString(3);
			f.mime_type = c.getString(4);
			// Media.DURATION is in milliseconds, and integer division truncates: 125000 becomes
			// 125 seconds, 3500 becomes 3.
			f.duration = c.getLong(5) / 1000;
			videos.add(f);
		}
		
		c.close();
		return videos;
	}
}
