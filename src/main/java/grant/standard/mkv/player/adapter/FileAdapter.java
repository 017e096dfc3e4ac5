/*
 * Base ArrayAdapter for VideoFile items. It keeps the context and the layout resource id in
 * protected fields so subclasses can reach them, plus a selection-mode flag that starts false.
 */
package grant.standard.mkv.player.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import grant.standard.mkv.player.model.VideoFile;

import java.util.ArrayList;

public class FileAdapter extends ArrayAdapter<VideoFile>
{
	protected Context mContext;
	protected int mRid;
	protected boolean mIsSelectMode = false;
	
	public FileAdapter(Context context, int id, ArrayList<VideoFile> list) 
	{
		super(context, id, list);
		
		mContext = context;
		mRid = id;
	}
}
