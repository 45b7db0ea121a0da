/*
 * Builds and drives a media player control bar. The constructor inflates a layout, looks up its
 * buttons, seek bars and clip label, and fixes two widths. setPosition then docks the bar, hidden,
 * at the bottom of an activity's RelativeLayout. show makes it visible and posts a Runnable that
 * hides it after five seconds, showAlways shows it with no timeout, and remove or toggle hide it.
 * setOnClickListener sends every button tap to one caller listener, showing or hiding the bar
 * first; the update methods set which previous/next buttons are visible, and onFling uses that to
 * pick a button to click.
 */
package com.velvinor.players.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvinor.ctslib.R;

public class Toolbar
{
    public static final int DEFAULT_POSITION = 0;
    public static final int BOTTOM_RIGHT_CORNER = 1;

    /**
     * Only read by getControlType; this class never assigns it after initialisation, so it stays
     * 0.
     */
    private int controlType = 0;

    private View mToolbarRootView;
    private Button mPlayPauseBtn;
    private SeekBar mVideoSeekBar;
    private Button mCloseBtn;
    private Button mPrevResBtn;
    private Button mNextResBtn;
    private Button mPrevSubResBtn;
    private Button mNextSubResBtn;
    private VerticalSeekBar mVolumeSeekBar;
    private Button mFullScreenBtn;

    /**
     * The Handler and mToolbarRemover implement the auto-hide: show posts the remover with a
     * delay, and show, showAlways and remove all cancel any pending post first.
     */
    private Handler mToolbarHandler;
    private Runnable mToolbarRemover;
    private Activity mOwnerActivity;
     private TextView mClipDetailsTxv;
    /**
     * Set only through setNavigationPanel; the constructor leaves it null, so getNavigationPanel
     * returns null until then.
     */
    private LinearLayout navigationPanel;

	private TextView mAnswerSheetTxv;
	
	public int getControlType()
	{
		return controlType;
	}
	
	public ImageView getmCheckAnswerPrevDivider() {
		return mCheckAnswerPrevDivider;
	}

	public void setmCheckAnswerPrevDivider(ImageView mCheckAnswerPrevDivider) {
		this.mCheckAnswerPrevDivider = mCheckAnswerPrevDivider;
	}

	public ImageView getMnextClosedivider() {
		return mnextClosedivider;
	}

	public void setMnextClosedivider(ImageView mnextClosedivider) {
		this.mnextClosedivider = mnextClosedivider;
	}

	
	public Button getmPrevSubResBtn() {
		return mPrevSubResBtn;
	}

	public void setmPrevSubResBtn(Button mPrevSubResBtn) {
		this.mPrevSubResBtn = mPrevSubResBtn;
	}

	public void setNavigationPanel(LinearLayout navigationPanel) {
		this.navigationPanel = navigationPanel;
	}

	public Button getmNextSubResBtn() {
		return mNextSubResBtn;
	}

	public void setmNextSubResBtn(Button mNextSubResBtn) {
		this.mNextSubResBtn = mNextSubResBtn;
	}
	
	/**
	 * Makes play/pause, the video seek bar and the volume layout visible. The volume layout is
	 * looked up again on each call because no field holds it.
	 */
	public void setControls()
	{
	  mPlayPauseBtn.setVisibility(View.VISIBLE);
	  mVideoSeekBar.setVisibility(View.VISIBLE);
	  View mVolumeLayout = mToolbarRootView.findViewById(R.id.res_toolbar_volume_layout);
	  mVolumeLayout.setVisibility(View.VISIBLE);
	  
	}

	public Button getmHomeBtn() {
		return mHomeBtn;
	}

	private ImageView mCheckAnswerPrevDivider;
	private ImageView mnextClosedivider;
	/**
	 * The constructor does not look up mHomeBtn, so getHomeBtn and getmHomeBtn return null until
	 * setHomeBtn is called.
	 */
	private Button mHomeBtn;
	private LinearLayout mmainLayout;


	public LinearLayout getMmainLayout() {
		return mmainLayout;
	}

	public void setMmainLayout(LinearLayout mmainLayout) {
		this.mmainLayout = mmainLayout;
	}

	public TextView getmClipDetailsTxv() {
		return mClipDetailsTxv;
	}

	public void setmClipDetailsTxv(TextView mClipDetailsTxv) {
		this.mClipDetailsTxv = mClipDetailsTxv;
	}

	public Button getmPrevResBtn() {
		return mPrevResBtn;
	}

	public void setmPrevResBtn(Button mPrevResBtn) {
		this.mPrevResBtn = mPrevResBtn;
	}


	public Button getmNextResBtn() {
		return mNextResBtn;
	}

	public void setmNextResBtn(Button mNextResBtn) {
		this.mNextResBtn = mNextResBtn;
	}

	

	

	/**
	 * Inflates with a null parent, so the view is detached and gets its layout params from
	 * setPosition. Each findViewById result is cast without a check, so the layout must hold every
	 * id used here with the matching widget type.
	 */
	public Toolbar(final Activity pOwnerActivity)
    {
		 mOwnerActivity = pOwnerActivity;
        LayoutInflater inflater = (LayoutInflater)pOwnerActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mToolbarRootView = inflater.inflate(R.layout.common_resource_toolbar, null);
        mmainLayout=(LinearLayout) mToolbarRootView.findViewById(R.id.res_toolbar_main_layout);
        
        
        mPlayPauseBtn = (Button) mToolbarRootView.findViewById(R.id.res_toolbar_play_pause_btn);
        mVideoSeekBar = (SeekBar) mToolbarRootView.findViewById(R.id.res_toolbar_video_seekbar);
        
        mPrevResBtn = (Button) mToolbarRootView.findViewById(R.id.res_toolbar_prev_resource_btn);
        mNextResBtn = (Button) mToolbarRootView.findViewById(R.id.res_toolbar_next_resource_btn);
        mPrevSubResBtn = (Button) mToolbarRootView.findViewById(R.id.res_toolbar_prev_clip_btn);
        mNextSubResBtn = (Button) mToolbarRootView.findViewById(R.id.res_toolbar_next_clip_btn);
        mCheckAnswerPrevDivider = (ImageView)mToolbarRootView.findViewById(R.id.prev_check_answer_divider); 
        mnextClosedivider = (ImageView)mToolbarRootView.findViewById(R.id.next_close_divider); 
        mClipDetailsTxv = (TextView) mToolbarRootView.findViewById(R.id.res_toolbar_clips_txv);
        
        // Measures a sample label at the TextView's own text size so the clip label gets a fixed
        // width. The extra pixel covers the float width being truncated by the int cast, e.g. 57.6
        // px becomes 57 + 1 = 58.
        Paint paint = new Paint();
        paint.setTextSize(mClipDetailsTxv.getTextSize());
        
        // Fix the clip label width to fit the widest expected text
        ViewGroup.LayoutParams tempParams = mClipDetailsTxv.getLayoutParams();
        tempParams.width = (int) paint.measureText(" 99 of 99 ") + 1;
        mClipDetailsTxv.setLayoutParams(tempParams);
        
        // Always called with true here, so the seek bar area starts at the full 320 or 240 pixels.
        setSeekbarLayoutWidth(true);
        mCloseBtn = (Button) mToolbarRootView.findViewById(R.id.res_toolbar_close_btn);
        mVolumeSeekBar = (VerticalSeekBar) mToolbarRootView.findViewById(R.id.res_toolbar_volume_seekbar);
        mFullScreenBtn = (Button) mToolbarRootView.findViewById(R.id.res_toolbar_full_screen_btn);
    
        // new Handler() binds to the Looper of the thread running the constructor. The Toolbar
        // must therefore be built on a thread with a Looper, normally the UI thread, and the
        // remover runs on that thread.
        mToolbarHandler = new Handler();
        mToolbarRemover = new Runnable()
        {
            @Override
            public void run()
            {
              remove();
            }
        };
    }

    /**
     * Picks a fixed seek bar width in pixels from the screen width: more than 1024 px gives 320,
     * otherwise 240. When pShowingBothTxv is false the value is halved, e.g. an 800 px screen with
     * false gives 240 / 2 = 120.
     */
    private void setSeekbarLayoutWidth(boolean pShowingBothTxv)
    {
        View seekbarLayout = mToolbarRootView.findViewById(R.id.res_toolbar_seekbar_layout);
        ViewGroup.LayoutParams tempParams = seekbarLayout.getLayoutParams();

        tempParams.width = mOwnerActivity.getResources().getDisplayMetrics().widthPixels > 1024 ? 320 : 240;
        if (!pShowingBothTxv)
        {
            tempParams.width /= 2;
        }
        seekbarLayout.setLayoutParams(tempParams);
    }

    /**
     * Docks the bar full width along the bottom of pActivityRootLayout and adds it there hidden.
     * Call it once after construction, because addView throws if the view already has a parent,
     * and show has no visible effect before the bar is added.
     */
    public void setPosition(final int pPosition, final RelativeLayout pActivityRootLayout)
    {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
                mToolbarRootView.setLayoutParams(lp);
        pActivityRootLayout.addView(mToolbarRootView);
        // Uses INVISIBLE rather than GONE because toggle checks for exactly INVISIBLE to decide
        // that the bar is hidden.
        mToolbarRootView.setVisibility(View.INVISIBLE);
    }

    /**
     * Wires every button to pClickListener. The close button gets it directly; play/pause and full
     * screen call show first, which restarts the five-second timer; the four navigation buttons
     * call remove first, so the bar hides before the caller handles the move. Call this after the
     * constructor and before onFling, whose performClick goes through these listeners.
     */
    public void setOnClickListener(final View.OnClickListener pClickListener)
    {
        mCloseBtn.setOnClickListener(pClickListener);

        // A constant false, so both wrappers always take their show or remove branch.
        final boolean alwaysShown = false;

        View.OnClickListener showAndDelegate = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!alwaysShown)
                {
                    Toolbar.this.show();
                }
                pClickListener.onClick(v);
            }
        };
        mPlayPauseBtn.setOnClickListener(showAndDelegate);
        mFullScreenBtn.setOnClickListener(showAndDelegate);
        
        View.OnClickListener removeAndDelegate = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!alwaysShown)
                {
                  Toolbar.this.remove();
                    
                }
                pClickListener.onClick(v);
            }
        };
        mPrevResBtn.setOnClickListener(removeAndDelegate);
        mNextResBtn.setOnClickListener(removeAndDelegate);
        mPrevSubResBtn.setOnClickListener(removeAndDelegate);
        mNextSubResBtn.setOnClickListener(removeAndDelegate);
    }

    public void toggle()
    {
        // Treats only INVISIBLE as hidden; VISIBLE, or GONE if set from outside, leads to remove.
        if (mToolbarRootView.getVisibility() == View.INVISIBLE)
        {
            show();
        }
        else
        {
        	  remove();
        }
    }

    public void show()
    {
        // Cancelling first makes repeated show calls restart the countdown instead of stacking
        // posts. For example, show at 0 s and again at 3 s hides the bar at 8 s, not at 5 s.
        mToolbarHandler.removeCallbacks(mToolbarRemover, null);
        mToolbarRootView.setVisibility(View.VISIBLE);
        
        mToolbarRootView.requestLayout();
        mToolbarHandler.postDelayed(mToolbarRemover, 5 * 1000l);
      
    }

    /**
     * Works like show but posts no remover, so the bar stays up until remove or toggle; a later
     * show call brings back the five-second timeout.
     */
    public void showAlways()
    {
      mToolbarHandler.removeCallbacks(mToolbarRemover, null);
      mToolbarRootView.setVisibility(View.VISIBLE);
      mToolbarRootView.requestLayout();
    
    }

    public void remove()
    {
    
        mToolbarHandler.removeCallbacks(mToolbarRemover, null);
        mToolbarRootView.setVisibility(View.INVISIBLE);

    }

    // Basic interface to interact with activities using this.
    public boolean onFling(boolean pTowardsNext)
    {
        // Prefers the clip buttons over the resource buttons in each direction, and clicks only a
        // VISIBLE button, so the visibility set by the update methods decides the move.
        // performClick runs the listener from setOnClickListener, which also hides the bar.
        // Returns false when neither button in that direction is visible.
        if (pTowardsNext)
        {
            if (mNextSubResBtn.getVisibility() == View.VISIBLE)
            {
                mNextSubResBtn.performClick();
                return true;
            }
            else if (mNextResBtn.getVisibility() == View.VISIBLE)
            {
                mNextResBtn.performClick();
                return true;
            }
        }
        else
        {
            if (mPrevSubResBtn.getVisibility() == View.VISIBLE)
            {
                mPrevSubResBtn.performClick();
                return true;
            }
            else if (mPrevResBtn.getVisibility() == View.VISIBLE)
            {
                mPrevResBtn.performClick();
                return true;
            }
        }
        return false;
    }

    /**
     * Shows previous only when an earlier resource exists and next only when a later one does.
     * With 3 resources, index 0 shows next only, index 2 shows previous only and index 1 shows
     * both; a count of 0 or 1 hides both. An index outside 0..count-1, e.g. 5 of 3, falls to the
     * last branch and shows both.
     */
    public void updateResourceNavigations(int pCurrentResourceIndex, int pBaseResourcesCount)
    {
        boolean prevResourceEnable, nextResourceEnable;

        if (pBaseResourcesCount <= 1)
        {
            prevResourceEnable = nextResourceEnable = false;
        }
        else
        {
            if (pCurrentResourceIndex == 0)
            {
                prevResourceEnable = false;
                nextResourceEnable = true;
            }
            else if (pCurrentResourceIndex == pBaseResourcesCount - 1)
            {
                prevResourceEnable = true;
                nextResourceEnable = false;
            }
            else
            {
                prevResourceEnable = nextResourceEnable = true;
            }
        }
        mPrevResBtn.setVisibility(prevResourceEnable ? View.VISIBLE : View.INVISIBLE);
        mNextResBtn.setVisibility(nextResourceEnable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Applies the same rules as updateResourceNavigations to the clip buttons, then updates the
     * clip label.
     */
    public void updateSubResourceNavigations(int pCurrentSubIndex, int pSubResourcesCount)
    {
        boolean prevSubResourceEnable, nextSubResourceEnable;

        if (pSubResourcesCount <= 1)
        {
            prevSubResourceEnable = nextSubResourceEnable = false;
        }
        else
        {
            if (pCurrentSubIndex == 0)
            {
                prevSubResourceEnable = false;
                nextSubResourceEnable = true;
            }
            else if (pCurrentSubIndex == pSubResourcesCount - 1)
            {
                prevSubResourceEnable = true;
                nextSubResourceEnable = false;
            }
            else
            {
                prevSubResourceEnable = nextSubResourceEnable = true;
            }
        }
        mPrevSubResBtn.setVisibility(prevSubResourceEnable ? View.VISIBLE : View.INVISIBLE);
        mNextSubResBtn.setVisibility(nextSubResourceEnable ? View.VISIBLE : View.INVISIBLE);

        // The label is 1-based: index 2 of 5 shows "3 of 5". Its width was fixed in the
        // constructor, so longer text may not fit.
        mClipDetailsTxv.setText((pCurrentSubIndex + 1) + " of " + pSubResourcesCount);
    }

    public LinearLayout getNavigationPanel()
    {
        return navigationPanel;
    }

    public Button getFullScreenBtn()
    {
        return mFullScreenBtn;
    }

    public Button getPlayPauseBtn()
    {
        return mPlayPauseBtn;
    }

    public SeekBar getVideoSeekBar()
    {
        
        return mVideoSeekBar;
    }
    
    public TextView getAnswerSheetTxv()
    {
        return mAnswerSheetTxv;
    }

    public VerticalSeekBar getVolumeSeekBar()
    {
        return mVolumeSeekBar;
    }

	public Button getHomeBtn() {
		return mHomeBtn;
	}

	public void setHomeBtn(Button mHomeBtn) {
		this.mHomeBtn = mHomeBtn;
	}
    
    
}
