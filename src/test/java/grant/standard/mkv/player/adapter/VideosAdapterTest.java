/*
 * Robolectric tests for VideosAdapter on its own, using a plain activity as context. Helpers build
 * VideoFile lists from titles and read titles back in adapter order. The tests cover the sort
 * rules, _id numbering across addToList and clearList, and the invisible placeholder row that gets
 * no thumbnail.
 */
package grant.standard.mkv.player.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import grant.standard.mkv.player.R;
import grant.standard.mkv.player.model.VideoFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class VideosAdapterTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final VideosAdapter adapter = new VideosAdapter(activity, R.layout.row_video, new ArrayList<VideoFile>());

	/**
	 * Each path is built from the title, so a null title gives /sdcard/null.mp4.
	 */
	private static ArrayList<VideoFile> videos(String... titles)
	{
		ArrayList<VideoFile> list = new ArrayList<VideoFile>();
		for (String title : titles)
		{
			VideoFile f = new VideoFile();
			f.title = title;
			f.path = "/sdcard/" + title + ".mp4";
			list.add(f);
		}
		return list;
	}

	private ArrayList<String> titles()
	{
		ArrayList<String> titles = new ArrayList<String>();
		for (VideoFile f : adapter.getFileArray()) titles.add(f.title);
		return titles;
	}

	@Test
	public void sortsByFirstLetterWithTildeLastAndBlankAsA()
	{
		adapter.addToList(videos("b", "~~~~~~~~~~", null, "Cat", "", "apple", "ant"));
		adapter.sortList();
		// apple stays before ant, so only the first letter is compared and equal keys keep input
		// order. b before Cat shows case is ignored, null and empty sort with a, and the tilde
		// title comes last.
		assertEquals(Arrays.asList(null, "", "apple", "ant", "b", "Cat", "~~~~~~~~~~"), titles());
	}

	@Test
	public void addToListNumbersByPositionAndClearListStartsAgain()
	{
		adapter.addToList(videos("a", "b"));
		adapter.addToList(videos("c"));
		// Numbering carries on across calls: a and b get 0 and 1, so c gets 2.
		assertEquals(2, adapter.getFileArray().get(2)._id);
		assertEquals(3, adapter.getCount());

		adapter.clearList();
		adapter.addToList(videos("d"));
		// After clearList, numbering restarts from 0.
		assertEquals(0, adapter.getFileArray().get(0)._id);
		assertEquals(1, adapter.getCount());
	}

	@Test
	public void placeholderRowIsInvisibleAndGetsNoThumbnail() throws Exception
	{
		// A frame is registered under the absolute form of the placeholder path, so a null
		// thumbnail at the end comes from the adapter's own check, not from a failed decode.
		String mock = new File("mock_position").getAbsolutePath();
		ShadowMediaMetadataRetriever.addMetadata(mock, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
		ShadowMediaMetadataRetriever.addMetadata(mock, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
		ShadowMediaMetadataRetriever.addMetadata(mock, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
		ShadowMediaMetadataRetriever.addFrame(mock, 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		ArrayList<VideoFile> list = videos("real", "mock");
		// Setting the path to mock_position makes this item the placeholder row.
		list.get(1).path = "mock_position";
		adapter.addToList(list);

		assertEquals(View.VISIBLE, adapter.getView(0, null, null).getVisibility());
		assertEquals(View.INVISIBLE, adapter.getView(1, null, null).getVisibility());
		// Idling and waiting gives any background thumbnail load time to finish before checking
		// that none was set.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		assertNull(adapter.getItem(1).thumbnail);
	}
}
