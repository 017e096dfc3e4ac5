/*
 * Plays the URI carried in the starting intent's data in a full-screen VideoView, starting
 * playback at once.
 */
package grant.standard.mkv.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

public class VobPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		VideoView video = new VideoView(this);
		setContentView(video);
		
		video.setVideoURI(getIntent().getData());
		video.start();
	}
}
