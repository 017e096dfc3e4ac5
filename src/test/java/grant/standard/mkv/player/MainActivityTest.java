/*
 * Robolectric tests that drive MainActivity against a fake MediaStore. VideoLibrary answers every
 * query with three fixed videos, and start registers it, builds the activity and lets the list lay
 * out its rows. The helpers read a row's text view or simulate a long press that opens the options
 * dialog and clicks one action. The tests check sort order and formatting, thumbnails, tap to
 * play, and the play, cancel, share and info options, with started activities read from
 * Robolectric's queue of started intents.
 */
package grant.standard.mkv.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import grant.standard.mkv.player.model.VideoFile;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/** The device's video library: MediaStore answering with three videos. */
	public static class VideoLibrary extends ContentProvider
	{
		/**
		 * The rows are stored out of title order and in mixed case. Their sizes and durations give
		 * known outputs: 3145728 bytes is 3.0 MB, 2048 is 2.0 KB, and 125000 ms is 02:05.
		 */
		static final Map<?, ?>[] VIDEOS = {
			Map.of(Media.TITLE, "Zebra", Media.DATA, "/sdcard/zebra.mp4", Media.SIZE, 2048L,
					Media.RESOLUTION, "1280x720", Media.MIME_TYPE, "video/mp4", Media.DURATION, 125000L),
			Map.of(Media.TITLE, "apple", Media.DATA, "/sdcard/apple.mkv", Media.SIZE, 3145728L,
					Media.RESOLUTION, "64x48", Media.MIME_TYPE, "video/x-matroska", Media.DURATION, 3000L),
			Map.of(Media.TITLE, "Mango", Media.DATA, "/sdcard/mango.avi", Media.SIZE, 100L,
					Media.RESOLUTION, "640x480", Media.MIME_TYPE, "video/avi", Media.DURATION, 60000L)};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// The cursor is built over the requested projection so its column order matches the
			// indexes MainActivity reads. A column missing from a map yields null, and selection
			// and order are ignored.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Map<?, ?> video : VIDEOS)
			{
				MatrixCursor.RowBuilder row = cursor.newRow();
				for (String column : projection) row.add(video.get(column));
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private MainActivity activity;
	private ListView list;

	@Before
	public void start()
	{
		// The provider must be registered before the activity is built, because onCreate queries
		// the library straight away.
		Robolectric.setupContentProvider(VideoLibrary.class, MediaStore.AUTHORITY);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity sets a bare ListView as its content view, so the list is the only child of
		// the content frame.
		list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Running pending main-looper work lets the ListView lay out, so its rows exist as
		// children.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The child index equals the adapter position only while every row fits unscrolled, which
	 * holds for three videos.
	 */
	private String text(int row, int id)
	{
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private Dialog options(int row, int action)
	{
		// A user's long press: down, held past the long-press timeout, then up.
		View view = list.getChildAt(row);
		// Both events share one down time so the view treats them as a single gesture.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Advancing the main looper's clock past the long-press timeout runs the pending
		// long-press callback before the finger lifts.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		// The long press is expected to have shown the options dialog, and the action is found
		// inside it by id.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(action).performClick();
		// Idling afterwards lets the dismissal, any started activity or any follow-up dialog take
		// effect before the caller checks.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		return dialog;
	}

	@Test
	public void browseListsVideosByTitle()
	{
		assertEquals(3, list.getChildCount());
		for (int row = 0; row < 3; row++)
		{
			// The loop only prints each row for inspection; the assertions below check the values.
			System.out.println(text(row, R.id.title) + " | " + text(row, R.id.file_size) + " | " + text(row, R.id.file_duration));
		}
		// The provider returns Zebra, apple, Mango, so this order shows the adapter sorts titles
		// without regard to case.
		assertEquals("apple", text(0, R.id.title));
		assertEquals("Mango", text(1, R.id.title));
		assertEquals("Zebra", text(2, R.id.title));
		// The size text is the formatted size, three spaces, then the resolution.
		assertEquals("3.0 MB   64x48", text(0, R.id.file_size));
		assertEquals("02:05", text(2, R.id.file_duration));
	}

	@Test
	public void thumbnailReplacesBlankIconWhenFrameDecodes() throws Exception
	{
		// The first start's loads found no frame: register apple's and start again.
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/apple.mkv", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/apple.mkv", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/apple.mkv", MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// The frame is registered at 1500000 microseconds, half of the 3000 ms duration registered
		// above.
		ShadowMediaMetadataRetriever.addFrame("/sdcard/apple.mkv", 1500000, frame);
		start();

		VideoFile apple = (VideoFile) list.getAdapter().getItem(0);
		// The thumbnail arrives asynchronously, so the test polls up to 100 times 50 ms, then
		// waits and idles so the row's view update is applied.
		for (int i = 0; i < 100 && apple.thumbnail == null; i++) Thread.sleep(50);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		ImageView thumb = (ImageView) list.getChildAt(0).findViewById(R.id.thumbnail);
		// assertSame shows the row displays the exact bitmap stored on the VideoFile.
		assertSame(apple.thumbnail, ((BitmapDrawable) thumb.getDrawable()).getBitmap());
		assertEquals(ImageView.ScaleType.FIT_XY, thumb.getScaleType());
		// Zebra, in row 2, has no registered frame, so its thumbnail stays null and the row keeps
		// the blank icon with another scale type.
		ImageView blank = (ImageView) list.getChildAt(2).findViewById(R.id.thumbnail);
		assertNull(((VideoFile) list.getAdapter().getItem(2)).thumbnail);
		assertEquals(ImageView.ScaleType.CENTER_INSIDE, blank.getScaleType());
	}

	@Test
	public void tapPlaysTheVideo()
	{
		// Row 2 is Zebra after sorting.
		list.getChildAt(2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VobPlayerActivity.class.getName(), intent.getComponent().getClassName());
		// The intent data is the raw file path, not a file URI.
		assertEquals("/sdcard/zebra.mp4", intent.getDataString());

		VobPlayerActivity player = Robolectric.buildActivity(VobPlayerActivity.class, intent).setup().get();
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("/sdcard/zebra.mp4", shadowOf(video).getVideoURIString());
		// The START state shows that the player called start after setting the URI.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void optionsPlayAndCancel()
	{
		Dialog dialog = options(1, R.id.play);
		// Choosing Play dismisses the options dialog and starts playback of row 1, Mango.
		assertFalse(dialog.isShowing());
		assertEquals("/sdcard/mango.avi", shadowOf(activity).getNextStartedActivity().getDataString());

		dialog = options(1, R.id.cancel);
		assertFalse(dialog.isShowing());
		// The Play intent was already taken from the queue above, so null here means Cancel
		// started nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shareSendsTheFile()
	{
		options(0, R.id.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Share goes through a chooser whose EXTRA_INTENT holds the actual ACTION_SEND intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("video/*", share.getType());
		assertEquals("apple", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// Unlike play, share attaches a file URI built from the path.
		assertEquals(Uri.fromFile(new File("/sdcard/apple.mkv")), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void infoShowsDetails()
	{
		Dialog options = options(2, R.id.info);
		Dialog info = ShadowDialog.getLatestDialog();
		// Info opens a second dialog, so the latest dialog is no longer the options one.
		assertNotSame(options, info);
		assertTrue(info.isShowing());
		String details = ((TextView) info.findViewById(R.id.info)).getText().toString();
		// Each labelled value must appear somewhere in the text; 2048 bytes shows as 2.0 KB, and
		// the path follows its label on a new line.
		for (String part : new String[] {"Title: Zebra", "Resolution: 1280x720", "Duration: 02:05",
				"Mime Type: video/mp4", "File Size: 2.0 KB", "File Path:\n/sdcard/zebra.mp4"})
		{
			assertTrue(details, details.contains(part));
		}
	}
}
