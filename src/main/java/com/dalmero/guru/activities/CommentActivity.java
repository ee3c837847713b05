/*
 * Shows the comments screen for one fashion set and relays the embedded comment fragment's button
 * events. onCreate rebuilds the set from a JSON string extra and hands it to the fragment found in
 * the layout. Like and unlike requests go through likeClient, whose success callback swaps in the
 * returned set and refreshes the fragment's counts. Leaving by back or up first copies the
 * fragment's latest counts into a result intent for the caller. A set-detail screen opened with
 * request code 44 sends back counts that are copied into the held set.
 */
package com.dalmero.guru.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.apppartner.lib.ImageLoader;
import com.apppartner.lib.network.BaseClient;
import com.dalmero.guru.R;
import com.dalmero.guru.clients.LikeClient;
import com.dalmero.guru.fragments.CommentFragment;
import com.dalmero.guru.managers.FacebookManager;
import com.dalmero.guru.managers.UserManager;
import com.dalmero.guru.models.SetData;
import com.dalmero.guru.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements CommentFragment.CommentFragmentListener {

    /**
     * The held set is not necessarily the object built in onCreate, because like responses and
     * notifyLikeComments both replace it.
     */
    private SetData setDataSelected;
    private CommentFragment fragment;

    /**
     * Both callbacks use fragment, which is only assigned in onCreate.
     */
    private LikeClient likeClient = new LikeClient(new BaseClient.Command() {
        @Override
        public void execute(Object param) {
            // The success parameter is cast to SetData, so the client must deliver the updated set
            // itself.
            SetData setData = (SetData)param;
            setDataSelected = setData;
            fragment.updateLikesCommentsCount(setDataSelected);
        }
    }, new BaseClient.Command() {
        @Override
        public void execute(Object param) {
            // On failure the held set is left as it was; only a log line and a short toast result.
            Log.w(getClass().getSimpleName(), param.toString());
            showToast("Could not load data. Please check your network connection and try again.", Toast.LENGTH_SHORT);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // If the extra is not valid JSON, the stack trace is printed and neither setDataSelected
        // nor fragment is assigned.
        try {
            JSONObject setJson = new JSONObject(getIntent().getStringExtra("kSetJson"));
            setDataSelected = new SetData(setJson);
            fragment = (CommentFragment) getSupportFragmentManager().
                    findFragmentById(R.id.activity_comment_fragment);

            fragment.setSetDataSelected(setDataSelected);
            // Registering this activity as listener routes the fragment's add-comment, like,
            // share, view and close clicks to the methods below.
            fragment.setListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Comments are reloaded on every start, and the menu is rebuilt because the login state
        // may have changed on the login screen.
        fragment.initComments();
        invalidateOptionsMenu();
    }

    @Override
    protected void onStop() {
        ImageLoader.doFadeIn = false;
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // The menu resource follows the login state, and each invalidateOptionsMenu call reruns
        // this choice.
        inflater.inflate(UserManager.getInstance().isLoggedIn() ? R.menu.main_logged_in : R.menu.main_logged_off, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()){
            // The up button behaves like back, setting the result before finish so the caller
            // still receives the counts.
            case android.R.id.home:
                notifyLikeComments();
                finish();
                break;
            case R.id.action_log: {
                if (UserManager.getInstance().isLoggedIn()) {
                    UserManager.getInstance().logoutUser();
                    invalidateOptionsMenu();
                } else {
                    launchActivity(LoginActivity.class);
                }
                break;
            }
            case R.id.action_share:
                launchShareSheet("Check out the latest fashion sets in this great app - download Stylish Guru!",
                        "http://fashionsets.example/g.html");
                break;
            case R.id.action_post:
                if(UserManager.getInstance().isLoggedIn()) {
                    FacebookManager.getInstance().sendFacebookAppRequest(this, "Check out the latest fashion sets in this great app - download Stylish Guru!");
                } else {
                    // Request code 21 is not handled by onActivityResult here, which only reacts
                    // to 44, so this login result is ignored.
                    launchActivityResultWithExtras(LoginActivity.class, null, 21);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed(){
        notifyLikeComments();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the detail screen opened in onViewClick are used. A missing extra
        // falls back to 0 or false, which would overwrite the existing counts.
        if (resultCode == Activity.RESULT_OK && requestCode == 44) {
            setDataSelected.numLikes =  data.getIntExtra("numLikeResult", 0);
            setDataSelected.userHasLiked =  data.getBooleanExtra("hasLikeResult", false);
            setDataSelected.numComments = data.getIntExtra("numCommentsResult", 0);
            fragment.updateLikesCommentsCount(setDataSelected);
        }
    }

    private void notifyLikeComments() {
        // The fragment holds the set with the latest counts, a new comment's included.
        setDataSelected = fragment.getSetDataSelected();
        // The extra keys match those read in onActivityResult, so counts pass both ways under one
        // naming.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("setSelected", setDataSelected.setId);
        returnIntent.putExtra("hasLikeResult", setDataSelected.userHasLiked);
        returnIntent.putExtra("numLikeResult", setDataSelected.numLikes);
        returnIntent.putExtra("numCommentsResult", setDataSelected.numComments);
        setResult(Activity.RESULT_OK, returnIntent);
    }

    @Override
    public void onAddCommentClick() {
        if (UserManager.getInstance().isLoggedIn()) {
            fragment.showCommentInput();
        } else {
            launchActivity(LoginActivity.class);
        }
    }

    @Override
    public void onLikeClick() {
        if (UserManager.getInstance().isLoggedIn()) {
            User user = UserManager.getInstance().currentUser;
            // The like click toggles the current state. userHasLiked itself only changes when the
            // success callback replaces the set.
            if (setDataSelected.userHasLiked) {
                likeClient.unlikeSet(user, setDataSelected.setId);
            } else {
                likeClient.likeSet(user, setDataSelected.setId);
            }
        } else {
            launchActivity(LoginActivity.class);
        }
    }

    @Override
    public void onShareClick() {
        launchShareSheet("Check out the " + setDataSelected.setName + " set on Stylish Guru app!",
                "http://fashionsets.example/g.html");
    }

    @Override
    public void onViewClick() {
        // A set without products opens nothing. Otherwise the set is serialized under the same
        // "kSetJson" key that onCreate reads.
        if(!setDataSelected.products.isEmpty()) {
            Intent intentExtras = new Intent();
            intentExtras.putExtra("kSetJson", setDataSelected.toJSON().toString());
            launchActivityResultWithExtras(SetDetailActivity.class, intentExtras, 44);
        }
    }

    @Override
    public void onCloseClick() { }
}
