/*
 * Shows one fashion set, passed in as JSON under "kSetJson", as a swipeable product pager with dot
 * indicators on phones, or as a product grid with a slide-in comment panel on tablets. onCreate
 * parses the set into setDataSelected, which the click handlers, the pager adapter and the result
 * handler all read and change as shared state. Like taps go through LikeClient, whose success
 * command replaces setDataSelected and refreshes the like counter. Comment and product taps start
 * child activities with request codes 44 and 35, and onActivityResult merges their results back.
 * Leaving through up or back calls notifyLikeComments, which puts the like and comment state into
 * the result for the caller.
 */
package com.dalmero.guru.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apppartner.lib.network.BaseClient;
import com.apppartner.lib.ui.CustomTextViewDrawable;
import com.dalmero.guru.R;
import com.dalmero.guru.adapters.SetDetailArrayAdapter;
import com.dalmero.guru.clients.LikeClient;
import com.dalmero.guru.fragments.CommentFragment;
import com.dalmero.guru.fragments.PagerFragment;
import com.dalmero.guru.managers.FacebookManager;
import com.dalmero.guru.managers.UserManager;
import com.dalmero.guru.models.ProductData;
import com.dalmero.guru.models.SetData;
import com.dalmero.guru.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PagerFragment.PagerListener, SetDetailArrayAdapter.SetDetailCellListener, CommentFragment.CommentFragmentListener {

    // Data
    private SetData setDataSelected;
    private TextView priceTextView;
    private TextView descriptionTextView;
    private TextView totalCostTextView;
    private CustomTextViewDrawable likesTextView;
    private CustomTextViewDrawable commentsTextView;
    private CustomTextViewDrawable shareTextView;

    // Smartphone only
    private ViewPager pager;
    private LinearLayout pagerDotsLayout;
    private PagerAdapter pagerAdapter;
    /**
     * Index of the page last selected in the pager. The phone share text uses it to pick the
     * product name, and onCreate sets it to 0 through onPageSelected(0).
     */
    private int currentProductPage;

    // Tablet only
    private GridView gridView;
    private SetDetailArrayAdapter arrayAdapter;
    /**
     * Comment panel looked up from the layout on tablets only. It stays null on phones, and
     * notifyLikeComments relies on that to decide whether to read the panel's comment count.
     */
    private CommentFragment fragment;


    /**
     * The first command runs when a like or unlike call succeeds. It receives the updated SetData
     * and replaces setDataSelected with it, so the next tap toggles from the returned state. The
     * second command runs on failure: it logs the parameter and shows a toast without changing any
     * state.
     */
    private LikeClient likeClient = new LikeClient(new BaseClient.Command() {
        @Override
        public void execute(Object param) {
            SetData setData = (SetData) param;
            setDataSelected = setData;

            if (setDataSelected.userHasLiked) {
                likesTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_like_on, 0, 0, 0);
            } else {
                likesTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_like_off, 0, 0, 0);
            }
            likesTextView.setText(String.valueOf(setDataSelected.numLikes));
        }
    }, new BaseClient.Command() {
        @Override
        public void execute(Object param) {
            Log.w(getClass().getSimpleName(), param.toString());
            showToast("Could not load data. Please check your network connection and try again.", Toast.LENGTH_SHORT);
        }
    });

    /**
     * A logged-in user unlikes if setDataSelected says they already liked the set, and likes
     * otherwise. The icon and count change only when likeClient's success command runs. Without a
     * login, LoginActivity opens instead.
     */
    private View.OnClickListener likeOnClickLisetner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (UserManager.getInstance().isLoggedIn()) {
                User user = UserManager.getInstance().currentUser;
                if (setDataSelected.userHasLiked) {
                    likeClient.unlikeSet(user, setDataSelected.setId);
                } else {
                    likeClient.likeSet(user, setDataSelected.setId);
                }
            } else {
                launchActivity(LoginActivity.class);
            }
        }
    };

    /**
     * On tablets this slides in the embedded comment panel. On phones it serializes the current
     * set back to JSON and starts CommentActivity with request code 44, and onActivityResult uses
     * that result to refresh both counters.
     */
    private View.OnClickListener commentOnClickLisetner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isTablet) {
                showComments();
            } else {
                // Launch CommentActivity
                Intent intentExtras = new Intent();
                intentExtras.putExtra("kSetJson", setDataSelected.toJSON().toString());
                launchActivityResultWithExtras(CommentActivity.class, intentExtras, 44);
            }
        }
    };

    /**
     * The tablet share text names the whole set. The phone text names the product on the current
     * pager page, e.g. currentProductPage 2 picks products.get(2).
     */
    private View.OnClickListener shareOnClickLisetner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isTablet) {
                launchShareSheet("Check out the " + setDataSelected.setName + " set on Stylish Guru app!", "http://app-share.example/g.html");
            } else {
                launchShareSheet("Check out the " + setDataSelected.products.get(currentProductPage).productName + " on Stylish Guru app!", "http://app-share.example/g.html");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_detail);

        // Everything below depends on the set parsed from the "kSetJson" extra. If parsing throws,
        // the stack trace is printed and none of the views are wired.
        try {
            JSONObject setJson = new JSONObject(getIntent().getStringExtra("kSetJson"));
            setDataSelected = new SetData(setJson);

            setTitle(setDataSelected.setName);
            getActionBar().setDisplayHomeAsUpEnabled(true);

            priceTextView = (TextView) findViewById(R.id.activity_set_detail_price_textView);
            likesTextView = (CustomTextViewDrawable) findViewById(R.id.activity_set_detail_like_textView);
            commentsTextView = (CustomTextViewDrawable) findViewById(R.id.activity_set_detail_comment_textView);
            shareTextView = (CustomTextViewDrawable) findViewById(R.id.activity_set_detail_share_textView);

            // Both init methods write into priceTextView and read setDataSelected, so these must
            // be assigned before this branch runs.
            if (isTablet) {
                initTablet();
            } else {
                initSmartphone();
            }

            Typeface priceTypeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-MdIt.otf");
            priceTextView.setTypeface(priceTypeface);
            Typeface bottomTypeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaLTStd-Roman.otf");
            likesTextView.setTypeface(bottomTypeface);
            commentsTextView.setTypeface(bottomTypeface);
            shareTextView.setTypeface(bottomTypeface);


            // Initial counters and like icon come from the parsed set. onActivityResult repeats
            // the same steps after CommentActivity returns.
            likesTextView.setText(String.valueOf(setDataSelected.numLikes));
            int likeDrawableId = setDataSelected.userHasLiked ? R.drawable.button_like_on : R.drawable.button_like_off;
            likesTextView.setCompoundDrawablesWithIntrinsicBounds(likeDrawableId, 0, 0, 0);
            commentsTextView.setText(String.valueOf(setDataSelected.numComments));

            likesTextView.setOnClickListener(likeOnClickLisetner);
            commentsTextView.setOnClickListener(commentOnClickLisetner);
            shareTextView.setOnClickListener(shareOnClickLisetner);

            // The dots must exist before onPageSelected(0), because it looks them up by child
            // index. That call also fills in the first product's description.
            if (!isTablet) {
                setPagerDots();
                onPageSelected(0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the menu each time the activity becomes visible, so a login finished in
     * LoginActivity switches it to the logged-in variant.
     */
    @Override
    protected void onStart() {
        super.onStart();
        invalidateOptionsMenu();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu depends on the login state at the time the menu is built;
        // invalidateOptionsMenu triggers a rebuild.
        inflater.inflate(UserManager.getInstance().isLoggedIn() ? R.menu.main_logged_in : R.menu.main_logged_off, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            // Up stores the like and comment result before finishing, the same as back.
            case android.R.id.home:
                notifyLikeComments();
                finish();
                break;

            case R.id.action_log:
                // The same menu item logs out when logged in and opens the login screen otherwise.
                // After a logout the menu is rebuilt so it shows the logged-off variant.
                if (UserManager.getInstance().isLoggedIn()) {
                    UserManager.getInstance().logoutUser();
                    invalidateOptionsMenu();
                } else {
                    launchActivity(LoginActivity.class);
                }
                break;

            case R.id.action_share:
                launchShareSheet("Check out the latest fashion sets in this great app - download Stylish Guru!", "http://app-share.example/g.html");
                break;

            case R.id.action_post:
                // Posting an app request needs a login. Otherwise LoginActivity starts with
                // request code 21, which neither branch of onActivityResult matches.
                if (UserManager.getInstance().isLoggedIn()) {
                    FacebookManager.getInstance().sendFacebookAppRequest(this, "Check out the latest fashion sets in this great app - download Stylish Guru!");
                } else {
                    launchActivityResultWithExtras(LoginActivity.class, null, 21);
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Tablets store the result and finish at once. Phones step back one product page per press
        // and finish only from page 0, e.g. from page 2 back goes to 1, then 0, then exits.
        if (isTablet || pager == null) {
            notifyLikeComments();
            fragment.onDestroy();
            finish();
        } else {
            if (pager.getCurrentItem() == 0) {
                notifyLikeComments();
                finish();
            } else {
                // Otherwise, select the previous step.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Check which request we're responding to
        if (resultCode == RESULT_OK && requestCode == 44) {
            // CommentActivity returns its final like and comment state, which overwrites the set.
            // Missing extras fall back to 0 likes, not liked, and 0 comments.
            setDataSelected.numLikes = data.getIntExtra("numLikeResult", 0);
            setDataSelected.userHasLiked = data.getBooleanExtra("hasLikeResult", false);
            setDataSelected.numComments = data.getIntExtra("numCommentsResult", 0);

            likesTextView.setText(String.valueOf(setDataSelected.numLikes));
            int likeDrawableId = setDataSelected.userHasLiked ? R.drawable.button_like_on : R.drawable.button_like_off;
            likesTextView.setCompoundDrawablesWithIntrinsicBounds(likeDrawableId, 0, 0, 0);
            commentsTextView.setText(String.valueOf(setDataSelected.numComments));

        } else if (resultCode == RESULT_OK && requestCode == 35) {
            // WebActivity reports a product by id. A result of -1 means no id came back, and
            // nothing changes.
            int outOfStockProductId = data.getIntExtra("kProductId", -1);

            if (outOfStockProductId == -1 || setDataSelected == null) { return; }

            // Linear search by productId. Only the first matching product is marked, and then the
            // loop stops.
            for (int i = 0; i < setDataSelected.products.size(); i++) {
                ProductData productData = setDataSelected.products.get(i);

                if (productData.productId == outOfStockProductId) {
                    productData.setProductAsOutOfStock();
                    Log.d(getClass().getSimpleName(), "Marked product " + outOfStockProductId + " as 'Out of Stock'");

                    // Setting the adapter again makes the pager recreate its pages from the
                    // updated product data. The pager then returns to the same page, e.g. a match
                    // at index 2 reselects page 2.
                    if (pager != null) {
                        pager.setAdapter(pagerAdapter);
                        pager.setCurrentItem(i);
                    }

                    if (arrayAdapter != null) {
                        arrayAdapter.notifyDataSetChanged();
                    }

                    break;
                }
            }
        }
    }

    /**
     * Wires the phone-only views and the pager. descriptionTextView is assigned only here, and
     * onPageSelected writes to it, so that listener is attached only on phones.
     */
    private void initSmartphone() {

        descriptionTextView = (TextView) findViewById(R.id.activity_set_detail_desc_textView);
        totalCostTextView = (TextView) findViewById(R.id.activity_set_detail_total_cost_textView);

        Typeface totalCostTypeface = Typeface.createFromAsset(getAssets(), "fonts/Verdana.ttf");
        totalCostTextView.setTypeface(totalCostTypeface);
        Typeface descriptionTypeface = Typeface.createFromAsset(getAssets(), "fonts/Verdana.ttf");
        descriptionTextView.setTypeface(descriptionTypeface);

        pager = (ViewPager) findViewById(R.id.activity_set_detail_pager);
        pagerDotsLayout = (LinearLayout) findViewById(R.id.activity_set_detail_dots_layout);
        pagerAdapter = new SetDetailPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // The phone price is a single line: a dollar sign followed by setPrice.
        priceTextView.setText("$" + String.valueOf(setDataSelected.setPrice));
    }

    /**
     * Binds the product grid with this activity as cell listener and hands setDataSelected to the
     * comment panel. The panel starts hidden until a comment tap shows it.
     */
    private void initTablet() {
        gridView = (GridView) findViewById(R.id.activity_set_detail_gridView);
        arrayAdapter = new SetDetailArrayAdapter(this, R.layout.cell_set_detail, setDataSelected.products);
        gridView.setAdapter(arrayAdapter);
        arrayAdapter.setListener(this);

        // The tablet price spans two lines, a label and then the amount, split with the platform
        // line separator.
        priceTextView.setText("FULL SET" + System.getProperty("line.separator") + "$" + String.valueOf(setDataSelected.setPrice));

        fragment = (CommentFragment) getSupportFragmentManager().findFragmentById(R.id.activity_set_detail_comment_fragment);
        fragment.setSetDataSelected(setDataSelected);
        fragment.setListener(this);

        hideComments();
    }

    // Sets the dots on the page
    private void setPagerDots() {
        // One layout params object is shared by all dots. Dots are added in product order, so
        // child i stands for page i.
        LinearLayout.LayoutParams dotsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dotsLayoutParams.setMargins(20, 2, 20, 2);
        for (int i = 0; i < setDataSelected.products.size(); i++) {
            ImageView dotImageView = new ImageView(this);
            dotImageView.setImageResource(R.drawable.progress_dot_off);
            dotImageView.setLayoutParams(dotsLayoutParams);
            pagerDotsLayout.addView(dotImageView);
        }
    }

    // Returns the like and comment state of the set to the caller
    private void notifyLikeComments() {
        // On tablets the comment panel holds the latest comment count.
        if (fragment != null) setDataSelected.numComments = fragment.getSetDataSelected().numComments;
        // The caller receives the set id plus the like flag, like count and comment count. The
        // keys for the three values are the same ones CommentActivity uses for its own result.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("setSelected", setDataSelected.setId);
        returnIntent.putExtra("hasLikeResult", setDataSelected.userHasLiked);
        returnIntent.putExtra("numLikeResult", setDataSelected.numLikes);
        returnIntent.putExtra("numCommentsResult", setDataSelected.numComments);
        setResult(RESULT_OK, returnIntent);
    }

    private void showComments() {
        // Comments load the first time the panel opens; later openings reuse the loaded list.
        if (!fragment.listHasLoaded) {
            fragment.initComments();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Only an enter animation is set, since this transaction only shows the panel.
        ft.setCustomAnimations(R.anim.slide_in_left, 0);
        ft.show(fragment);
        ft.commit();
    }

    private void hideComments() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Only an exit animation is set, since this transaction only hides the panel.
        ft.setCustomAnimations(0, R.anim.slide_out_left);
        ft.hide(fragment);
        ft.commit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Records the page for sharing, shows that product's description and lights only the dot at
     * pageIndex. For example, pageIndex 1 of 3 gives off, on, off.
     */
    @Override
    public void onPageSelected(int pageIndex) {
        currentProductPage = pageIndex;
        descriptionTextView.setText(setDataSelected.products.get(pageIndex).productDescription);
        for (int i = 0; i < setDataSelected.products.size(); i++) {
            ImageView dotImageView = (ImageView) pagerDotsLayout.getChildAt(i);
            dotImageView.setImageResource(i == pageIndex ? R.drawable.progress_dot_on : R.drawable.progress_dot_off);
        }
    }

    /**
     * Builds pages on demand from setDataSelected.products. As a state pager adapter it may
     * destroy off-screen fragments and later recreate them through getItem.
     */
    private class SetDetailPagerAdapter extends FragmentStatePagerAdapter {

        public SetDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets this activity as its PagerListener.
            PagerFragment currentPagerFragment = new PagerFragment(setDataSelected.products.get(position));
            currentPagerFragment.setListener(SetDetailActivity.this);
            return currentPagerFragment;
        }

        @Override
        public int getCount() {
            // One page per product, so the page count always matches the number of dots added by
            // setPagerDots.
            return setDataSelected.products.size();
        }
    }

    /**
     * Opens the product URL in WebActivity with request code 35. The product id goes along so the
     * result can name which product to mark out of stock.
     */
    @Override
    public void onProductClick(ProductData productData) {
        // Launch WebActivity
        Intent intentExtras = new Intent();
        intentExtras.putExtra("kUrl", productData.productUrl);
        intentExtras.putExtra("kProductId", productData.productId);
        launchActivityResultWithExtras(WebActivity.class, intentExtras, 35);
    }

    /**
     * These callbacks are required by the implemented listener interfaces and do nothing here.
     */
    @Override
    public void onLikeClick() { }

    @Override
    public void onShareClick() { }

    @Override
    public void onShareClick(ProductData product) {
        // Shares a single grid cell's product by name, the same text the phone uses for the
        // current page.
        launchShareSheet("Check out the " + product.productName + " on Stylish Guru app!", "http://app-share.example/g.html");
    }

    @Override
    public void onViewClick() { }

    @Override
    public void onAddCommentClick() {
        // Adding a comment in the panel needs a login. Otherwise LoginActivity opens and the panel
        // is left unchanged.
        if (UserManager.getInstance().isLoggedIn()) {
            fragment.showCommentInput();
        } else {
            launchActivity(LoginActivity.class);
        }
    }

    @Override
    public void onCloseClick() {
        // The panel's close button hides it with the exit animation; the loaded comments stay, so
        // reopening does not reload them.
        hideComments();
    }
}
