/*
 * Backs a list of video rows, each showing a thumbnail, a title, the size with resolution and the
 * duration. Tapping a row opens the player and a long press opens an options dialog. The list
 * object handed to the constructor is kept and changed in place by adding, sorting and clearing.
 * Thumbnails load lazily: getView shows a placeholder and posts the row position to a handler,
 * which starts a thread to decode a frame and store it on the item. The list is then redrawn on
 * the UI thread, and getView shows the stored bitmap. The options dialog leads to play, share or
 * an HTML details dialog.
 */
package grant.standard.mkv.player.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import grant.standard.mkv.player.R;
import grant.standard.mkv.player.VobPlayerActivity;
import grant.standard.mkv.player.model.VideoFile;
import grant.standard.mkv.player.util.FileUtils;

import io.vov.vitamio.ThumbnailUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class VideosAdapter extends FileAdapter
{
	/**
	 * Decoded once from the launcher icon and reused as the placeholder for every row whose
	 * thumbnail is not yet loaded.
	 */
	Bitmap blank = null;
	/**
	 * Kept as an Activity, not a plain Context, because the thumbnail thread needs runOnUiThread
	 * and the dialogs and click handlers use it to start activities.
	 */
	Activity context = null;
	/**
	 * The same list object passed to the constructor; addToList, sortList and clearList change it
	 * in place, so anything else holding that reference sees the changes.
	 */
	private ArrayList<VideoFile> mVideoArray;
	/**
	 * Used only as the parent argument when the thumbnail callback calls getView; stays null until
	 * setListView is called.
	 */
	private ListView mListView;
	
	public VideosAdapter(Activity context, int id, ArrayList<VideoFile> list) 
	{
		super(context, id, list);
		
		this.context = context;
		mVideoArray = list;
			
		blank = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
	}
	
	public void setListView(ListView view)
	{
		mListView = view;
	}
	
	public void sortList()
	{
		// Collections.sort reorders in place and sortVideoArray returns its argument, so this
		// assignment keeps the same list object.
		mVideoArray = sortVideoArray(mVideoArray);
	}
	
	public void clearList()
	{
		// Empties the shared list in place; thumbnail threads still running see the smaller size
		// through their bounds checks and stop.
		mVideoArray.clear();
	}
	
	public boolean isSelectMode()
	{
		return mIsSelectMode;
	}
	
	public ArrayList<VideoFile> getFileArray()
	{
		// Returns the live list, not a copy, so changes made by the caller reach the adapter.
		return mVideoArray;
	}
	
	public void addToList(ArrayList<VideoFile> video_list)
	{
		for(int i = 0; i < video_list.size(); i++)
		{
			mVideoArray.add(video_list.get(i));
			// Each added item's _id becomes its index at insertion: with 3 items present, adding
			// two sets their _id to 3 and 4. Later sorting does not renumber them.
			mVideoArray.get(mVideoArray.size()-1)._id = mVideoArray.size()-1;
		}
	}
	
	public ArrayList<VideoFile> sortVideoArray(ArrayList<VideoFile> videoList)
	{
		// Orders by the first character of the title only, lowercased in the default locale, so
		// "Avatar" and "alien" compare equal; Collections.sort is stable, so equal items keep
		// their previous relative order. A null or empty title counts as 'a'.
		Collections.sort(videoList, new Comparator<VideoFile>()
				        {
					        public int compare(VideoFile f1, VideoFile f2)
					        {				        	
					        	char alph1, alph2;
					        	int result = 0;
					        	
	                            if (f1.title != null && !f1.title.equals(""))
	                            {
	                            	alph1 =  f1.title.toLowerCase(Locale.getDefault()).charAt(0); 
	                            }
	                            else
	                            {
	                            	alph1 = 'a';
	                            }
	                            
	                            if (f2.title != null && !f2.title.equals(""))
	                            {
	                            	alph2 = f2.title.toLowerCase(Locale.getDefault()).charAt(0);
	                            }
	                            else
	                            {
	                            	alph2 = 'a';
	                            }
	                            
					        	// A title of "~~~~~~~~~~" is forced to compare as '~' against 'z',
					        	// which is greater, so such entries sort after all letter titles.
					        	// Two titles of that value compare equal.
					        	if("~~~~~~~~~~".equalsIgnoreCase(f1.title))
					        	{
					        		alph1 = '~';
					        		alph2 = 'z';
					        	}
					        	
					        	if("~~~~~~~~~~".equalsIgnoreCase(f2.title))
					        	{
					        		// When f1 is also the tilde title both sides become '~' and
					        		// compare equal; otherwise 'z' against '~' gives -1, placing
					        		// f2 after f1.
					        		alph1 = "~~~~~~~~~~".equalsIgnoreCase(f1.title) ? '~' : 'z';
					        		alph2 = '~';
					        	}
					        	
					        	if (alph1 != alph2)
				                {
				                    if (alph1 > alph2)
				                    {
				                    	result = 1;
				                    }
				                    else
				                    {
				                    	result = -1;
				                    }
				                    
				                    return result;
				                }
					        	
					        	// Reached only when the first characters are equal, so result is
					        	// still 0 here.
					        	return result;
					        	
					        }
				        });

		return videoList;
	}

	@SuppressLint("HandlerLeak")
	private Handler thumbnailLoaderHandler = new Handler() 
	{
        @Override
        public void handleMessage(Message msg) 
        {
            final int position = msg.what;
            // Skips positions past the end, for example a message queued for row 7 after the list
            // shrank to 5 items.
            if(mVideoArray.size()-1 >= position)
            {
            	// Remembers the row's item, so a thumbnail decoded while the list is cleared or
            	// refilled goes to the video it was decoded from and no other.
            	final VideoFile video = mVideoArray.get(position);
            	
            	//only load when the blank thumb image is still shown
            	if(video.thumbnail == null)
            	{
	            	new Thread(new Runnable() 
	            	{
	            		public void run() 
	            		{      
	            			if(mVideoArray.size()-1 >= position)//have to cover the position and the videolist
	            			{		            		
			            		// Decoding runs off the UI thread; the list may change meanwhile,
			            		// so this thread reads only the remembered item.
			            		final Bitmap b = ThumbnailUtils.createVideoThumbnail(getContext(), video.path, 3);
			            	
			            		if(mVideoArray.size()-1 >= position)//have to cover the position and the videolist again
			            		{
							        // Rows whose path is mock_position never get a thumbnail, and
							        // a decode returning null leaves thumbnail null, so a later
							        // getView of that row queues another attempt.
							        if(!video.path.equalsIgnoreCase("mock_position") &&
							        		b != null)
							        {
						        		// Stored before posting to the UI thread, so the getView
						        		// call below and those after notifyDataSetChanged take the
						        		// proper-thumb branch and queue no further load.
						        		video.thumbnail = b;
							        	context.runOnUiThread(new Runnable() 
							        	{
							                public void run() 
							                {           
							                	if(mVideoArray.size()-1 >= position)//have to cover the position and the videolist again
							            		{
										        	View view = getView(position, null, mListView);
										        	((ImageView)view.findViewById(R.id.thumbnail)).setImageBitmap(b);
										        	((ImageView)view.findViewById(R.id.thumbnail)).setScaleType(ImageView.ScaleType.FIT_XY); 
										        	((ImageView)view.findViewById(R.id.thumbnail)).setPadding(4, 4, 4, 4);
							            		}
							                	
							                	// Makes the list rebind its visible rows; getView
							                	// then finds video.thumbnail set and shows it FIT_XY
							                	// with 4-pixel padding. It runs even when the bounds
							                	// check above fails.
							                	notifyDataSetChanged();
							                }
							            });
							        }
			            		}
	            			}
	            		}
	            	}).start();
            	}
            }                        
        }
    };
	 
	@Override
	@SuppressLint({ "DefaultLocale", "InflateParams" })
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		final VideoFile f = getItem(position);
		
		ViewHolder holder;
		
		// Inflates and looks up child views only for a new row; recycled rows reuse the ViewHolder
		// stored in their tag, so each property set below must be set on every bind or a recycled
		// row keeps the previous row's value.
		if(convertView == null)
		{
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(mRid, null);
			
			holder = new ViewHolder();
			holder.image = ((ImageView) convertView.findViewById(R.id.thumbnail));
			holder.title = ((TextView) convertView.findViewById(R.id.title));
			holder.file_size = ((TextView) convertView.findViewById(R.id.file_size));
			holder.duration = ((TextView) convertView.findViewById(R.id.file_duration));
			holder.check_box = ((CheckBox) convertView.findViewById(R.id.select_check));
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		if(f.thumbnail == null)
		{
			//blank thumb
			holder.image.setImageBitmap(blank);
			// Scale type and padding are reset in both branches because a recycled row may still
			// carry the other branch's settings.
			holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE); 
			holder.image.setPadding(12, 12, 12, 12);
			
			if(!thumbnailLoaderHandler.hasMessages(position))
			{
				//queue the thumbnail load for this position
				thumbnailLoaderHandler.sendEmptyMessage(position);				
			}
			//else a load for this position is already queued
			
		}
		else
		{
			//proper thumb
			holder.image.setImageBitmap(f.thumbnail);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.image.setPadding(4, 4, 4, 4);
		}
		
		holder.title.setText(f.title);
		
		// Rows whose path is mock_position are made INVISIBLE rather than GONE, so they keep their
		// height in the list; their size and duration texts are not updated.
		if (!f.path.equalsIgnoreCase("mock_position"))
		{
			String fs =  FileUtils.showFileSize(f.file_size);
			fs = fs + "   " + f.resolution;
			holder.file_size.setText(fs);
			
			// formatElapsedTime reads duration as seconds: 3725 gives "1:02:05" and 125 gives
			// "02:05".
			String time = DateUtils.formatElapsedTime(f.duration);
			
			holder.duration.setText(time);
			
			convertView.setVisibility(View.VISIBLE);
		}
		else
		{
			convertView.setVisibility(View.INVISIBLE);
		}
		
		// The selection checkbox is hidden on every bind, whatever the select mode.
		holder.check_box.setVisibility(View.GONE);
		
		// Listeners are replaced on every bind so a recycled row's handlers capture its current
		// position rather than the one it was first built for.
		convertView.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v) 
			{
				optionsDialog(position);
				
				// Returning true consumes the long click, so releasing the press does not also
				// fire the click listener and start playback behind the dialog.
				return true;
			}			
			
		});
		
		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(context, VobPlayerActivity.class);
				// The item is looked up by position when the click happens, not when the row was
				// bound.
				intent.setData(Uri.parse(mVideoArray.get(position).path));
				context.startActivity(intent);
			}
			
		});
		
		return convertView;
	}
		
	public void optionsDialog(final int position)
	{
		final Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		d.setContentView(R.layout.dialog_video_options);
		// Back presses and outside touches do not close the dialog; only its buttons dismiss it.
		d.setCancelable(false);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(d.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		d.show();
		// Attributes are applied after show(), widening the window to full width while its height
		// wraps the content.
		d.getWindow().setAttributes(lp);
		
		((ImageView)d.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View vi) 
			{	
				// Each button hides itself, then after a short delay restores its visibility,
				// closes the dialog and only then acts; the cancel button waits 100 ms, the others
				// 50 ms.
				vi.setVisibility(View.INVISIBLE);
				
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run() 
					{						
						vi.setVisibility(View.VISIBLE);
						d.dismiss();
					}
					
				}, 100);
			}
		});
		
		((CardView)d.findViewById(R.id.play)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View vi) 
			{	
				vi.setVisibility(View.INVISIBLE);
				
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run() 
					{					
						vi.setVisibility(View.VISIBLE);
						d.dismiss();
						
						Intent intent = new Intent(context, VobPlayerActivity.class);
						intent.setData(Uri.parse(mVideoArray.get(position).path));
						context.startActivity(intent);
					}
					
				}, 50);
			}
		});
		
		((CardView)d.findViewById(R.id.share)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v) 
			{
				v.setVisibility(View.INVISIBLE);
				
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run() 
					{
						v.setVisibility(View.VISIBLE);
						d.dismiss();
						
						Intent share = new Intent(Intent.ACTION_SEND);
						share.putExtra(Intent.EXTRA_SUBJECT, mVideoArray.get(position).title);
						share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mVideoArray.get(position).path)));
						share.setType("video/*");
						context.startActivity(Intent.createChooser(share, "Share with"));
					}
					
				}, 50);
			}
		});
		
		((CardView)d.findViewById(R.id.info)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v) 
			{
				v.setVisibility(View.INVISIBLE);
				
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run() 
					{
						v.setVisibility(View.VISIBLE);
						d.dismiss();
						// Opened after the options dialog is dismissed, so the two dialogs never
						// show together.
						infoDialog(position);
					}
					
				}, 50);
			}
		});
	}
	
	public void infoDialog(int position)
	{
		final Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		d.setContentView(R.layout.dialog_video_info);
		d.setCancelable(false);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(d.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		d.show();
		d.getWindow().setAttributes(lp);
		
		((ImageView)d.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View vi) 
			{	
				vi.setVisibility(View.INVISIBLE);
				
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run() 
					{						
						vi.setVisibility(View.VISIBLE);
						d.dismiss();
					}
					
				}, 100);
			}
		});
		
		// Built as HTML and rendered with Html.fromHtml so the labels show bold and each pair of
		// br tags leaves a blank line between fields; the values are inserted as stored.
		String info = 
		"<b>Details</b><br/><br/>" + 
		"<b>Title:</b> " + mVideoArray.get(position).title + "<br/><br/>" +
		"<b>Resolution:</b> " + mVideoArray.get(position).resolution + "<br/><br/>" +
		"<b>Duration:</b> " + DateUtils.formatElapsedTime(mVideoArray.get(position).duration) + "<br/><br/>" +
		"<b>Mime Type:</b> " + mVideoArray.get(position).mime_type + "<br/><br/>" +
		"<b>File Size:</b> " + FileUtils.showFileSize(mVideoArray.get(position).file_size) + "<br/><br/>" +
		"<b>File Path:</b><br/>" + mVideoArray.get(position).path; 
		
		((TextView)d.findViewById(R.id.info)).setText(Html.fromHtml(info));
	}
	
	/**
	 * Holds the child views of one row, found once at inflation and reached later through the
	 * row's tag.
	 */
	static class ViewHolder
    {
		ImageView image;
        TextView title;
        TextView file_size;
        TextView duration;
        CheckBox check_box;
    }
}
