/*
 * Runs the main feed screen, which shows a paged list of sets sorted by popularity, newest or
 * likes, with a drawer on phones and action-bar tabs plus an inline comment pane on tablets.
 * onCreate configures shared services, restores the sort and builds either layout; onStart or a
 * sort change calls resetTable, and loadSetsClient's success callback merges each page into
 * tableData and redraws through refreshTable. Scrolling the "Load More" footer into view requests
 * the next page, guarded by isLoadingData. Like results and results returned from the detail and
 * comment screens flow back into the list through refreshLikeComments, which patches one row in
 * place.
 */
package com.dalmero.guru.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.apppartner.lib.ImageLoader;
import com.apppartner.lib.RatePopup;
import com.apppartner.lib.network.BaseClient;
import com.apppartner.lib.network.InternetConnectedAgent;
import com.apppartner.lib.network.PostRequester;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.parse.ParseAnalytics;
import com.dalmero.guru.MyApp;
import com.dalmero.guru.R;
import com.dalmero.guru.adapters.DrawerArrayAdapter;
import com.dalmero.guru.adapters.FeedArrayAdapater;
import com.dalmero.guru.clients.LikeClient;
import com.dalmero.guru.clients.LoadSetsClient;
import com.dalmero.guru.dialogs.ShareAppDialog;
import com.dalmero.guru.fragments.CommentFragment;
import com.dalmero.guru.managers.FacebookManager;
import com.dalmero.guru.managers.UserManager;
import com.dalmero.guru.models.SetData;
import com.dalmero.guru.models.User;

import java.util.ArrayList;

import yaochangwei.pulltorefreshlistview.widget.RefreshableListView;
import yaochangwei.pulltorefreshlistview.widget.extend.PullToRefreshListView;

public class FeedActivity extends BaseActivity implements DrawerArrayAdapter.SortCellListener, FeedArrayAdapater.FeedCellListener, AbsListView.OnScrollListener, ActionBar.TabListener, CommentFragment.CommentFragmentListener, MobclixAdViewListener
{
	private static final String TAG = FeedActivity.class.getSimpleName();
	
	private UiLifecycleHelper uiHelper;
	
	private DrawerLayout drawerLayout;
	private ListView drawerListView;
	private PullToRefreshListView feedListView;
	private TextView noLikesTextView;
	private FeedArrayAdapater feedAdapter;
	private DrawerArrayAdapter drawerAdapter;
	private ArrayList<String> sortOptions;

	private TextView loadMoreTextView;
	
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Sort used for every fetch; its ordinal is sent to the server and saved across recreation, so
	 * the enum order matters.
	 */
	private SetSort currentSort;
	/**
	 * Zero-based index of the last page merged into tableData, derived from the list size after
	 * each successful load.
	 */
	private int currentPage;
	/**
	 * Set only by the scroll-to-footer path, so a second footer fetch cannot start until a success
	 * or failure callback clears it.
	 */
	private boolean isLoadingData;
	
	/**
	 * Stays null until the first load returns; onStart uses that null to decide whether an initial
	 * fetch is needed.
	 */
	private ArrayList<SetData> tableData;
	
	private ShareAppDialog shareAppDialog;
	
	private CommentFragment fragment;
	
	private MobclixMMABannerXLAdView adviewBanner;

	
	// Network Clients
	private LoadSetsClient loadSetsClient = new LoadSetsClient(new BaseClient.Command()
	{
		@Override
		public void execute(Object param)
		{
			// The first successful response creates the backing list, which refreshTable later
			// hands to the adapter.
			if(tableData == null)
			{
				tableData = new ArrayList<SetData>();
			}
			
			ArrayList<SetData> dataList = (ArrayList<SetData>)param;
			
			// The empty-likes message appears only when the user is on the liked sort and neither
			// this page nor earlier pages hold anything.
			if(dataList.isEmpty() && tableData.isEmpty() && currentSort == SetSort.LIKES)
			{
				noLikesTextView.setVisibility(View.VISIBLE);
			}
			else
			{
				noLikesTextView.setVisibility(View.GONE);
			}
			
			// Merging with contains drops sets already shown, using whatever equality SetData
			// defines, so a page that overlaps earlier results adds only new rows.
			for(SetData data : dataList)
			{
				if(!tableData.contains(data))
				{
					tableData.add(data);
				}
			}
			
			if(!tableData.isEmpty())
			{
				refreshTable(dataList.size());
				// Pages hold 10 sets, so the page index follows from the list size; for example 25
				// rows gives (25 - 1) / 10 = 2, and the next footer load asks for page 3.
				currentPage = (tableData.size() - 1) / 10;
			}
			
			// Runs even when the response is empty, so the spinner from resetTable or onStart is
			// always dismissed.
			dismissProgressDialog();
			
			displayShareAppDialog();
			
			isLoadingData = false;
		}
	},
	new BaseClient.Command()
	{
		@Override
		public void execute(Object param)
		{
			// On failure the list keeps what it already had; the flag is cleared so the footer can
			// retry, and the footer text is restored from "Loading more...".
			Log.w(getClass().getSimpleName(), param.toString());
			dismissProgressDialog();
			displayShareAppDialog();
			showToast("Could not load data. Please check your network connection and try again.", Toast.LENGTH_SHORT);
			isLoadingData = false;
			
			if(loadMoreTextView != null)
			{
				loadMoreTextView.setText("Load More");
			}
		}
	});
	
	/**
	 * Like and unlike calls return the updated set, whose counts are copied into the matching row.
	 */
	private LikeClient likeClient = new LikeClient(new BaseClient.Command()
	{
		@Override
		public void execute(Object param)
		{
			SetData setData = (SetData)param;
			if(setData != null)
			{
				refreshLikeComments(setData.setId, setData.numLikes, setData.userHasLiked, setData.numComments);
			}
		}
	}, new BaseClient.Command()
	{
		@Override
		public void execute(Object param)
		{
			Log.w(getClass().getSimpleName(), param.toString());
			showToast("Could not load data. Please check your network connection and try again.", Toast.LENGTH_SHORT);
		}
	});
	
	/* Enums */
	public enum SetSort
	{
		/**
		 * Ordinals 0, 1 and 2 map to the drawer rows, the tab order and the saved-state integers,
		 * so reordering these constants changes all three.
		 */
		POPULARITY,
		NEWEST,
		LIKES,
	}
	
	
	// --------------------------- View Lifecycle Overrides ---------------------------
	/**
	 * Creates the view and does initialization.
	 * @param savedInstanceState The saved instance bundle.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Shared services are set up here before any view is built, since the image loader and
		// request base URL must be ready before the first fetch in onStart.
		ParseAnalytics.trackAppOpened(getIntent());
		
		// Connect to back end server and setup ImageLoader
		PostRequester.setupBaseURL("http://203.0.113.10/FashionSets/", false);
		// The placeholder drawable is shown by the image loader while set images download.
		Drawable placeholder = getResources().getDrawable(R.drawable.graphic_placeholder);
		ImageLoader.getInstance().setup(MyApp.getContext(), "http://203.0.113.10/FashionSets/", placeholder, 1.0f);
		
		// Setup rate popup dialog
		RatePopup.setupRatePopup(getResources().getString(R.string.app_name), "http://fashionsets.example/g.html", "com.dalmero.guru", 7);
		
		// Load User
		UserManager.getInstance().loadCurrentUser();

		// Setup Facebook
		uiHelper = new UiLifecycleHelper(this, null);
		// The lifecycle helper is created before the share dialog check because that check takes
		// the helper.
		uiHelper.onCreate(savedInstanceState);
		shareAppDialog = ShareAppDialog.checkShouldDisplayShareAppDialog(this, uiHelper);
		
		
		// Load Saved State
		if(savedInstanceState != null)
		{
			// Must match the key written in onSaveInstanceState; an unknown value falls back to
			// the popularity sort.
			final String kCurrentSort = "kCurrentSort";
			int intCurrentSort = savedInstanceState.getInt(kCurrentSort, 0);
			
			switch(intCurrentSort)
			{
				case 0:
					currentSort = SetSort.POPULARITY;
					break;
				case 1:
					currentSort = SetSort.NEWEST;
					break;
				case 2:
					currentSort = SetSort.LIKES;
					break;
				default:
					currentSort = SetSort.POPULARITY;
					break;
			}
		}
		else
		{
			currentSort = SetSort.POPULARITY;
		}
		
		
		// Initialize View
		setContentView(R.layout.activity_feed);
		drawerLayout = (DrawerLayout)findViewById(R.id.activity_feed_drawer_layout);
		drawerListView = (ListView)findViewById(R.id.activity_feed_drawer_listView);
		feedListView = (PullToRefreshListView)findViewById(R.id.activity_feed_listView);
		noLikesTextView = (TextView)findViewById(R.id.activity_feed_no_likes_textView);
		// The font is loaded from the app assets and applied only to the empty-likes message.
		Typeface descriptionTypeface = Typeface.createFromAsset(getAssets(), "fonts/Verdana.ttf");
		noLikesTextView.setTypeface(descriptionTypeface);
		adviewBanner = (MobclixMMABannerXLAdView)findViewById(R.id.advertising_banner_view);
		// This activity listens to the banner so it can hide or show the view depending on whether
		// an ad loaded.
		adviewBanner.addMobclixAdViewListener(this);
		sortOptions = new ArrayList<String>();
				
		// isTablet comes from the base activity; tablets get tabs and the comment pane, phones get
		// the drawer, and later methods branch on the same flag.
		if(isTablet)
		{
			initTablet();
		}
		else
		{
			initSmartphone();
		}
		
		
		// Set Interactions
		feedListView.setOnScrollListener(this);
		// Only updateUI does work: a pull-to-refresh clears the list and refetches page 0 with the
		// current sort.
		feedListView.setOnUpdateTask(
			new RefreshableListView.OnUpdateTask()
			{
				@Override
				public void updateBackground()
				{
					
				}
				
				@Override
				public void updateUI()
				{
					resetTable();
				}
				
				@Override
				public void onUpdateStart()
				{
					
				}
			}
		);

		// Set after the views are built; onStart then fetches page 0 if nothing is loaded yet.
		currentPage = 0;
	}
	
	
	/**
	 * Resumes the Facebook lifecycle helper.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		uiHelper.onResume();
	}
	
	@Override
	public void onPause() 
	{
	    super.onPause();
	    
	    uiHelper.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    
	    // Same key that onCreate reads the sort back from
	    final String kCurrentSort = "kCurrentSort";
	    
	    // Stores the ordinal, which onCreate converts back with its switch.
	    outState.putInt(kCurrentSort, currentSort.ordinal());
	    
	    uiHelper.onSaveInstanceState(outState);
	}
	
	
	/**
	 * Prepares for the activity to start if necessary.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		// Set initial data
		if(tableData == null)
		{
			// Only fetches when no data exists, so returning from another screen keeps the loaded
			// pages instead of reloading them.
			User currentUser = UserManager.getInstance().currentUser;
			loadSetsClient.fetchSetsForUser(currentUser, currentSort.ordinal(), currentPage);
			showProgressDialog(null, "Loading sets...", true);
		}
	    
	    invalidateOptionsMenu();
	    
	    // The rate popup is checked only with a network connection.
	    if (InternetConnectedAgent.isConnectedToInternet(this))
	    {
	    	RatePopup.checkRatePopup(this);
	    }
	}
	
	@Override
    protected void onStop() 
    {
    	super.onStop();
    	
    	// Clears the image loader's shared cache of loaded images and turns fade-in off, so images
    	// loaded after the activity comes back appear without the fade.
    	ImageLoader.doFadeIn = false;
    	ImageLoader.getInstance().loadedImages.clear();
    }
	
	@Override
	protected void onDestroy() 
	{
	    super.onDestroy();
	    
	    uiHelper.onDestroy();
	}
	
	// --------------------------- Menu Overrides ---------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		// The menu resource depends on login state, which is why login, logout and onStart call
		// invalidateOptionsMenu.
		inflater.inflate(UserManager.getInstance().isLoggedIn() ? R.menu.main_logged_in : R.menu.main_logged_off, menu);
		
		return true;
	}
	
	
	/**
	 * Defines action bar actions/buttons.
	 * @param item the item from the actionbar that was selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		
		// On phones the toggle consumes the home button first so it opens or closes the drawer
		// instead of reaching the switch.
		if(!isTablet && drawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}
		
		switch(itemId)
		{
			case R.id.action_log:
			{
				if(UserManager.getInstance().isLoggedIn())
				{
					UserManager.getInstance().logoutUser();
					invalidateOptionsMenu();
					// After logout the sort falls back to popularity before reloading, since the
					// liked sort depends on the signed-in user.
					currentSort = SetSort.POPULARITY;
					resetTable();
				}
				else
				{
					// Request code 21 marks the login screen; onActivityResult reloads the feed
					// when it returns RESULT_OK.
					launchActivityResultWithExtras(LoginActivity.class, null, 21);
				}
				return true;
			}
			case R.id.action_share:
			{
				launchShareSheet("Check out the latest fashion sets in this great app - download Stylish Guru!", "http://fashionsets.example/g.html");
				return true;
			}
			
			case R.id.action_post:
			{
				if(UserManager.getInstance().isLoggedIn())
				{
					FacebookManager.getInstance().sendFacebookAppRequest(this, "Check out the latest fashion sets in this great app - download Stylish Guru!");
				}
				else
				{
					launchActivityResultWithExtras(LoginActivity.class, null, 21);
				}
				return true;
			}
			
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	
	/**
	 * Hides the menu items while the drawer is open.
	 * @param menu the menu from the actionbar.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Phones hide the three actions while the drawer is open; the drawer callbacks invalidate
		// the menu so this runs on each open and close.
		if(!isTablet)
		{
			boolean drawerOpen = drawerLayout.isDrawerOpen(drawerListView);
			menu.findItem(R.id.action_log).setVisible(!drawerOpen);
			menu.findItem(R.id.action_share).setVisible(!drawerOpen);
			menu.findItem(R.id.action_post).setVisible(!drawerOpen);
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	
	/**
	 * Syncs the drawer toggle state once creation has finished.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{
	    super.onPostCreate(savedInstanceState);
	    
	    if(!isTablet)
	    {
	    	// Brings the drawer indicator in line with the drawer state after the views exist.
	    	drawerToggle.syncState();
	    }
	}
	
	
	/**
	 * Passes the configuration change on to the drawer toggle.
	 * @param newConfig the new device configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		drawerToggle.onConfigurationChanged(newConfig);
	}
	
	//-------  Create Facebook Callback ----------//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Only successful results are handled here; code 21 is a login, which may change likes, so
    	// the feed reloads and the tablet comment pane closes.
    	if(resultCode == RESULT_OK)
    	{
    		switch (requestCode) 
    		{
    			case 21:
    			{
    				if(isTablet && fragment != null)
    				{
    					hideComments();
    				}
    				resetTable();
    				break;
    			}
    			case 42:
    			{
    				// Code 42 is returned by the detail and comment screens with updated counts; a
    				// missing set id gives -1, which matches no row and leaves the list unchanged.
    				int setSelectedId = data.getIntExtra("setSelected", -1);
    				int numLikeResult = data.getIntExtra("numLikeResult", 0);
    				boolean hasLikeResult = data.getBooleanExtra("hasLikeResult", false);
    				int numCommentsResult = data.getIntExtra("numCommentsResult", 0);
    				refreshLikeComments(setSelectedId, numLikeResult, hasLikeResult, numCommentsResult);
    				break;
    			}	
    		}
    	}
        
        // Every result, including the codes handled above, is also handed to the Facebook helper
        // so native share dialogs can report completion.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback()
        {
        	@Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) 
            {
        		Log.e(TAG, String.format("Facebook Sharing Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) 
            {
            	boolean didComplete = FacebookDialog.getNativeDialogDidComplete(data);
                
                if (didComplete)
                {
                	// Only a completion gesture of "post" counts as a share and is recorded on
                	// ShareAppDialog; any other completion is logged as a cancel.
                	if (FacebookDialog.getNativeDialogCompletionGesture(data).equalsIgnoreCase("post")) 
                	{
                        Log.d(LOG_TAG, "Successfully shared via Facebook");
                        
                        ShareAppDialog.setDidShareWithDialog(true);
                    } 
                	else 
                    {
                        Log.d(LOG_TAG, "User canceled Facebook Sharing");
                    }
                } 
                else 
                {
                	Log.d(LOG_TAG, "User canceled Facebook Sharing");
                }
            }
        });
    }
    
    
    // --------------------------- Helper Methods ---------------------------
	/**
	 * Initializes the table view, and drawer (not tablet).
	 */
	private void initSmartphone()
	{
		// Navigation Bar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		// Table
		drawerAdapter = new DrawerArrayAdapter(this, R.layout.cell_sort, sortOptions);
		drawerListView.setAdapter(drawerAdapter);
		drawerAdapter.setListener(this);
		
		// Init drawer
		refreshDrawer();
		
		// Both drawer callbacks only invalidate the menu so onPrepareOptionsMenu can hide or
		// restore the actions.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.button_drawerhandle, R.string.app_name, R.string.app_name)
		{
			
			@Override
			public void onDrawerClosed(View view)
			{
				invalidateOptionsMenu();
			}
			
			@Override
			public void onDrawerOpened(View drawerView)
			{
				invalidateOptionsMenu();
			}
		};
		
		drawerLayout.setDrawerListener(drawerToggle);
	}
	
	private void initTablet()
	{
		// The comment fragment is declared in the tablet layout, cleared of any set and hidden
		// until a comment button is tapped.
		int kCommentFragId = R.id.activity_feed_comment_fragment;
		
		fragment = (CommentFragment)getSupportFragmentManager().findFragmentById(kCommentFragId);
		fragment.setSetDataSelected(null);
		fragment.setListener(this);
		hideComments();
		
		sortOptions.clear();
		sortOptions.add("MOST POPULAR");
		sortOptions.add("NEWEST");
		sortOptions.add("LIKED");
		
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// Tabs are added in sortOptions order, so tab index matches the SetSort ordinal and
		// onTabSelected can map the label back to a sort.
		for(int i = 0; i < 3; i++)
		{
			ActionBar.Tab tab = getActionBar().newTab();
			tab.setText(sortOptions.get(i));
			tab.setTabListener(this);
			getActionBar().addTab(tab);
		}

		getActionBar().setTitle(enumToString());
	}
	
	private void displayShareAppDialog()
	{
    	if(shareAppDialog == null)
		{
			return;
		}
		
		// The dialog appears after every load callback while still pending, immediately or after
		// 120000 ms (two minutes) when ShareAppDialog asks for a delay.
		boolean willDelay = ShareAppDialog.delayAlertView();
		int delayTime = 0;
		
		if (willDelay)
		{
			delayTime = 120000;
		}
		
		final Handler handler = new Handler();
		
		handler.postDelayed(new Runnable()
		{
		   @Override
		   public void run()
		   {
			   showShareAppDialog();
		   }
		}, delayTime);
	}
	
	private void showShareAppDialog()
	{
		try
		{
			shareAppDialog.show();
			// Clearing the field after a successful show stops later loads from showing it again;
			// if show throws, the field stays set.
			shareAppDialog = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			Log.d("ADERROR", "Not showing ad");
		}
	}
	
	/**
	 * Resets sets data table view and refetches sets from server.
	 */
	private void resetTable()
	{
		// The adapter is notified right after clearing so the list does not show rows that were
		// removed from its backing list.
		if(tableData != null)
		{
			tableData.clear();
			
			if(feedAdapter != null)
			{
				feedAdapter.notifyDataSetChanged();
			}
		}
		
		// The footer is removed until the page 0 response arrives; refreshTable then adds it back
		// if a full page came in.
		removeLoadMore();
		
		currentPage = 0;
		User currentUser = UserManager.getInstance().currentUser;
		loadSetsClient.fetchSetsForUser(currentUser, currentSort.ordinal(), currentPage);
		showProgressDialog(null, "Loading sets...", true);
	}
	
	/**
	 * Refreshes sets data table view with additional data.
	 */
	private void refreshTable(int sizeLoaded)
	{
		// The footer is added before the adapter is set on the first load, then dropped below when
		// the last page was short.
		addLoadMore();
		
		if(feedAdapter == null)
		{
			feedAdapter = new FeedArrayAdapater(this, R.layout.cell_feed, tableData);
			feedListView.setAdapter(feedAdapter);
			feedAdapter.setListener(this);
		}
		else
		{
			feedAdapter.notifyDataSetChanged();
		}

		// A page shorter than 10 means no more sets on the server; for example 7 rows removes the
		// footer so scrolling stops requesting more.
		if(sizeLoaded < 10)
		{
			removeLoadMore();
		}
	}
	
	/**
	 * Updates the number comments, likes, and liked for a specific set.
	 * @param setId the id of the set to query.
	 * @param numLikes the new number of likes.
	 * @param hasLiked the new has liked value.
	 * @param numComments the new number of comments.
	 */
	private void refreshLikeComments(int setId, int numLikes, boolean hasLiked, int numComments)
	{
		if(tableData == null || feedAdapter == null)
		{
			return;
		}
		
		// Rows are matched by set id and only the first match is updated; the adapter is notified
		// even when no row matched.
		for(int i = 0; i < tableData.size(); i++)
		{
			if(tableData.get(i).setId == setId)
			{
				tableData.get(i).userHasLiked = hasLiked;
				tableData.get(i).numLikes = numLikes;
				tableData.get(i).numComments = numComments;
				break;
			}
		}
		
		feedAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Resets the drawer data table view.
	 */
	private void refreshDrawer()
	{
		sortOptions.clear();
		sortOptions.add("MOST POPULAR");
		sortOptions.add("NEWEST");
		sortOptions.add("LIKED");
		
		// The drawer highlights the row whose index equals the sort ordinal, relying on the order
		// of the three options added above.
		drawerAdapter.selected = currentSort.ordinal();
		drawerAdapter.notifyDataSetChanged();

		getActionBar().setTitle(enumToString());
	}
	
	private void addLoadMore()
	{
		int footerViewsCount = feedListView.getFooterViewsCount();
		
		// The footer TextView is created once and reused; on later loads only its text is reset
		// from "Loading more...".
		if(footerViewsCount == 0)
		{
			loadMoreTextView = new TextView(this);
			loadMoreTextView.setText("Load More");
			loadMoreTextView.setTextSize(20.0f);
			loadMoreTextView.setGravity(Gravity.CENTER);
			loadMoreTextView.setTextColor(Color.WHITE);
			loadMoreTextView.setTextSize(18.0f);
			loadMoreTextView.setBackgroundColor(Color.DKGRAY);
			feedListView.addFooterView(loadMoreTextView);
		}
		else
		{
			loadMoreTextView.setText("Load More");
		}
	}
	
	private void removeLoadMore()
	{
		// removeFooterView is called only when the footer exists and the list has at least one
		// footer.
		if(loadMoreTextView != null)
		{
			int count = feedListView.getFooterViewsCount();
			
			if(count > 0)
			{
				feedListView.removeFooterView(loadMoreTextView);
			}
		}
	}
	
	// Tablet
	private void showComments(SetData data)
	{
		// Nothing happens while the pane is already visible or the device is offline; the
		// connectivity check also notifies the user.
		if(InternetConnectedAgent.isConnectedToInternetWithNotification(this) && fragment.isHidden())
		{	
			SetData fragmentSetData = fragment.getSetDataSelected();
			
			
			// A different set than the one shown resets the pane's list, a pane that never loaded
			// is initialized, and the same loaded set is just shown again.
			if(fragmentSetData != null && fragmentSetData.setId != data.setId)
			{
				fragment.setSetDataSelected(data);
				fragment.resetTable();
			}
			else if(!fragment.listHasLoaded)
			{
				fragment.setSetDataSelected(data);	
				fragment.initComments();
			}
			
			// Slides the pane in from the left; hideComments uses the matching slide-out
			// animation.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    	ft.setCustomAnimations(R.anim.slide_in_left, 0);
			ft.show(fragment);
			ft.commit();
			
		}
		
	}
	
	private void hideComments()
	{
		// Hiding is skipped when the pane is already hidden, so callers can call this freely.
		if(!fragment.isHidden()){
	    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(0, R.anim.slide_out_left);
			ft.hide(fragment);
			ft.commit();
		}
	}
	
	private String enumToString()
	{
		String res = "";
		
		switch(currentSort)
		{
			case POPULARITY:
				res = "MOST POPULAR";
				break;
			
			case NEWEST:
				res = "NEWEST";
				break;
				
			case LIKES:
				res = "LIKED";
				break;
		}
		
		return res;
	}
	
	private SetSort enumStringToSetSort(String enumStr)
	{
		// An unknown label keeps the current sort, so the caller sees no change and does not
		// reload.
		SetSort res = currentSort;
		
		if (enumStr == "MOST POPULAR")
		{
			res = SetSort.POPULARITY;
		}
		else if (enumStr == "NEWEST")
		{
			res = SetSort.NEWEST;
		}
		else if (enumStr == "LIKED")
		{
			res = SetSort.LIKES;
		}
		
		return res;
	}
	
	
	// --------------------------- Listener Overrides ---------------------------
	@Override
	public void onItemClicked(String option)
	{
		// Picking the sort already active only closes the drawer; a new sort updates the drawer
		// highlight and title, reloads from page 0 and scrolls to the top.
		if(currentSort != enumStringToSetSort(option))
		{
			currentSort = enumStringToSetSort(option);
			refreshDrawer();
			resetTable();
			feedListView.setSelectionAfterHeaderView();
		}
		
		drawerLayout.closeDrawers();
	}
	
	// Feed Cell
	@Override
	public void onFeedCellCliked(SetData data)
	{
		// Sets with no products do not open the detail screen; the set is passed as JSON and code
		// 42 brings counts back.
		if(!data.products.isEmpty())
		{
			Intent intentExtras = new Intent();
			intentExtras.putExtra("kSetJson", data.toJSON().toString());
			launchActivityResultWithExtras(SetDetailActivity.class, intentExtras, 42);
		}	
	}
	
	@Override
	public void onLikeClicked(SetData data)
	{
		if(UserManager.getInstance().isLoggedIn())
		{
			User user = UserManager.getInstance().currentUser;
			
			// The current liked state picks the call, so each tap toggles the like on the server
			// and the result arrives in likeClient's success callback.
			if(data.userHasLiked)
			{
				likeClient.unlikeSet(user, data.setId);
			}
			else
			{
				likeClient.likeSet(user, data.setId);
			}
		}
		else
		{
			launchActivity(LoginActivity.class);
		}
	}
	
	@Override
	public void onCommentClicked(SetData data)
	{
		// Tablets open comments in the side pane; phones open a separate screen that returns
		// counts through request code 42.
		if(isTablet)
		{
			showComments(data);
		}
		else
		{
			Intent intentExtras = new Intent();
			intentExtras.putExtra("kSetJson", data.toJSON().toString());
			launchActivityResultWithExtras(CommentActivity.class, intentExtras, 42);
		}
	}
	
	@Override
	public void onShareClicked(SetData data)
	{
		launchShareSheet("Check out the " + data.setName + " set on Stylish Guru app!", "http://fashionsets.example/g.html");
	}
	
	// Loading More
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{

	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Checked only when scrolling stops; the footer exists only while more pages may be
		// available.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && loadMoreTextView != null)
		{
			Rect scrollBounds = new Rect();
			feedListView.getHitRect(scrollBounds);
			
			// getLocalVisibleRect is true when any part of the footer is on screen, which triggers
			// the next page load.
			if(loadMoreTextView.getLocalVisibleRect(scrollBounds))
			{
				if(!isLoadingData)
				{
					isLoadingData = true;
					User currentUser = UserManager.getInstance().currentUser;
					// Requests the page after the last merged one; currentPage is recomputed from
					// the list size when the response arrives.
					loadSetsClient.fetchSetsForUser(currentUser, currentSort.ordinal(), currentPage + 1);
					loadMoreTextView.setText("Loading more...");
				}
			}
		}
	}
	
	
	// ActionBar.TabListener methods (Tablet Only)
	@Override
	public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft)
	{
		// Tab labels are mapped back to a sort; a change closes the comment pane, reloads from
		// page 0, scrolls to the top and updates the title.
		if(currentSort != enumStringToSetSort(tab.getText().toString()))
		{
			hideComments();
			currentSort = enumStringToSetSort(tab.getText().toString());
			resetTable();
			feedListView.setSelectionAfterHeaderView();
			getActionBar().setTitle(enumToString());
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) 
	{
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) 
	{


	}
	
	// Activity Listener Methods
	@Override
	public void onAddCommentClick()
	{
		// Adding a comment requires login; otherwise the login screen opens with code 21, and a
		// successful login closes the pane and reloads.
		if(UserManager.getInstance().isLoggedIn())
		{
			fragment.showCommentInput();
		}
		else
		{
			launchActivityResultWithExtras(LoginActivity.class, null, 21);
		}
	}
	@Override
	public void onLikeClick(){}
	@Override
	public void onCloseClick()
	{
		hideComments();
	}
	@Override
	public void onShareClick(){}
	@Override
	public void onViewClick(){}
	

	// MobClix Ad Methods
	@Override
	public String keywords()
	{
		// Returns no keywords or query for ad targeting.
		return null;
	}

	@Override
	public String query()
	{
		return null;
	}
	
	@Override
	public void onAdClick(MobclixAdView view)
	{
		Log.v(TAG, "Ad clicked!");
	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView view, String string) 
	{
		Log.v(TAG, "The custom ad responded with '" + string + "' when touched!");
	}

	@Override
	public void onFailedLoad(MobclixAdView view, int errorCode)
	{
		Log.v(TAG, "The ad request failed with error code: " + errorCode);
		// A failed ad load hides the banner so it takes no space; a later successful load makes it
		// visible again.
		view.setVisibility(View.GONE);
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView view, int openAllocationCode) 
	{
		Log.v(TAG, "The ad request returned open allocation code: " + openAllocationCode);
		// Returning false leaves handling of the open allocation code to the ad library.
		return false;
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView view) 
	{
		Log.v(TAG, "The ad request was successful!");
		view.setVisibility(View.VISIBLE);
	}
}
