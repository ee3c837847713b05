/*
 * Shows the comments on one SetData in a pull-to-refresh list, topped by a header with the set's
 * controls, and fetches them in pages of 5 through LoadCommentsClient. The load callback merges
 * each page into tableData, builds or notifies the adapter, and works out currentPage. A "Load
 * More" footer asks for the next page when scrolling stops with it on screen. Pull-to-refresh and
 * a new comment from CreateCommentClient both go through resetTable, which clears the list and
 * loads page 0 again. onCreateView must run and setDataSelected must be set before initComments,
 * and header taps go out through CommentFragmentListener.
 */
package com.dalmero.guru.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apppartner.lib.ImageLoader;
import com.apppartner.lib.network.BaseClient.Command;
import com.apppartner.lib.ui.CustomImageButton;
import com.apppartner.lib.ui.CustomTextViewDrawable;
import com.dalmero.guru.R;
import com.dalmero.guru.adapters.CommentArrayAdapter;
import com.dalmero.guru.clients.CreateCommentClient;
import com.dalmero.guru.clients.LoadCommentsClient;
import com.dalmero.guru.managers.UserManager;
import com.dalmero.guru.models.Comment;
import com.dalmero.guru.models.SetData;
import com.dalmero.guru.models.User;
import com.dalmero.guru.views.ScalableImageView;

import java.util.ArrayList;

import yaochangwei.pulltorefreshlistview.widget.RefreshableListView.OnUpdateTask;
import yaochangwei.pulltorefreshlistview.widget.extend.PullToRefreshListView;

public class CommentFragment extends BaseFragment {
    private ViewGroup header;
    private PullToRefreshListView commentListView;
    private CommentArrayAdapter commentAdapter;
    private TextView noCommentsTextView;
    private RelativeLayout layout;
    private TextView loadMoreTextView;
    /**
     * Index of the last page tableData reaches, so the next load-more asks for currentPage + 1.
     */
    private int currentPage;
    /**
     * Set before a load-more request and cleared by both load callbacks, so scrolling can't start
     * a second request while one is in flight.
     */
    private boolean isLoadingData;
    /**
     * False while the empty state is shown, with the header put straight into layout and the list
     * hidden.
     */
    private boolean hasListView;
    /**
     * Stays null until the first successful load, and initComments and reloadComments use that
     * null to tell whether anything has loaded yet.
     */
    private ArrayList<Comment> tableData;
    private SetData setDataSelected;
    private CommentFragmentListener listener;
    /**
     * Set by initListView; nothing in this class reads it.
     */
    public boolean listHasLoaded;

    private ScalableImageView contentImageView;
    private CustomTextViewDrawable likesTextView;
    private CustomTextViewDrawable shareTextView;
    private CustomTextViewDrawable addCommentTextView;
    private CustomImageButton viewButton;
    private CustomImageButton closeButton;

    public CommentFragment() {

    }

    /**
     * The no-argument constructor leaves setDataSelected null, and every load reads its setId, so
     * this constructor or setSetDataSelected must supply one first.
     */
    public CommentFragment(SetData setData,
            CommentFragmentListener listener) {
        this.setDataSelected = setData;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only finds the views and resets the paging state; no comments load until initComments is
        // called.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_comment, container, false);

        layout = (RelativeLayout) rootView.findViewById(R.id.fragment_comment_layout);
        commentListView = (PullToRefreshListView) rootView.findViewById(R.id.fragment_comment_listView);
        noCommentsTextView = (TextView) rootView.findViewById(R.id.fragment_comment_no_comments_textView);

        Typeface descriptionTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Verdana.ttf");
        noCommentsTextView.setTypeface(descriptionTypeface);

        hasListView = true;
        currentPage = 0;

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private LoadCommentsClient loadCommentsClient = new LoadCommentsClient(new Command() {
        // Receives one page of comments; param is cast to an ArrayList of Comment.
        public void execute(Object param) {
            if (tableData == null) {
                tableData = new ArrayList<Comment>();
            }

            ArrayList<Comment> dataList = (ArrayList<Comment>) param;

            // The list is kept whenever the new page or the comments already shown are non-empty;
            // only when both are empty does the empty state show.
            if (!dataList.isEmpty() || !tableData.isEmpty()) {
                // Coming back from the empty state, the header leaves layout so that a fresh one
                // can be added to the list below.
                if (!hasListView) {
                    hasListView = true;
                    layout.removeView(header);
                    commentListView.setVisibility(View.VISIBLE);
                }

                noCommentsTextView.setVisibility(View.GONE);

                // The header is built and added only when the list reports exactly one header
                // view; after it is added the count is higher, so later pages don't add it again.
                if (commentListView.getHeaderViewsCount() == 1) {
                    initHeader();
                    commentListView.addHeaderView(header, null, false);
                }

                // contains relies on Comment's equals, so a comment that is already listed, for
                // example from reloadComments fetching a page again, is not added twice.
                for (Comment comment : dataList) {
                    if (!tableData.contains(comment)) {
                        tableData.add(comment);
                    }
                }

                if (!tableData.isEmpty()) {
                    // Passes this page's size, so a short page takes the footer off; an empty page
                    // with older comments still shown passes 0 and removes it too.
                    refreshTable(dataList.size());

                    // Comments are loaded in pages of 5
                    currentPage = (tableData.size() - 1) / 5;
                }
            }
            else {
                // With no comments at all, the header is shown in layout by itself so that its
                // buttons stay reachable.
                hasListView = false;
                commentListView.setVisibility(View.GONE);

                initHeader();
                header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                layout.addView(header);

                noCommentsTextView.setVisibility(View.VISIBLE);
            }

            dismissProgressDialog();
            isLoadingData = false;
        }
    }, new Command() {
        // A failed load, whether the first load or a load-more, resets the footer label and also
        // closes the fragment through onCloseClick.
        public void execute(Object param) {
            Log.w(getClass().getSimpleName(), param.toString());
            dismissProgressDialog();
            showToast("Could not load data. Please check your network connection and try again.", Toast.LENGTH_SHORT);
            isLoadingData = false;

            if (loadMoreTextView != null) {
                loadMoreTextView.setText("Load More");
            }

            if (listener != null) {
                listener.onCloseClick();
            }
        }
    });

    private CreateCommentClient createCommentClient = new CreateCommentClient(new Command() {
        public void execute(Object param) {
            // A non-null SetData from the server replaces the one held, so the header and later
            // loads use it.
            SetData setData = (SetData) param;

            if (setData != null) {
                setDataSelected = setData;
            }

            // resetTable clears the list and loads page 0, so the new comment shows after a full
            // reload and not as an append.
            resetTable();

            dismissProgressDialog();
            showProgressDialog(null, "Loading comments...", true);
        }
    }, new Command() {
        public void execute(Object param) {
            Log.w(getClass().getSimpleName(), param.toString());
            dismissProgressDialog();
            showToast("Could not load data. Please check your network connection and try again.", Toast.LENGTH_SHORT);
        }
    });

    private OnClickListener likeOnClickLisetner = new OnClickListener() {
        public void onClick(View v) {
            if (listener != null) {
                listener.onLikeClick();
            }
        }
    };

    private OnClickListener shareOnClickLisetner = new OnClickListener() {
        public void onClick(View v) {
            if (listener != null) {
                listener.onShareClick();
            }
        }
    };

    private OnClickListener viewOnClickLisetner = new OnClickListener() {
        public void onClick(View v) {
            if (listener != null) {
                listener.onViewClick();
            }
        }
    };

    private OnClickListener addCommentOnClickLisetner = new OnClickListener() {
        public void onClick(View v) {
            if (listener != null) {
                listener.onAddCommentClick();
            }
        }
    };

    private OnClickListener closeOnClickLisetner = new OnClickListener() {
        public void onClick(View v) {
            if (listener != null) {
                listener.onCloseClick();
            }
        }
    };

    private class FragmentOnScrollListener implements OnScrollListener {
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        /**
         * Checks only when scrolling stops: if any part of the footer is on screen and no load is
         * running, asks for the next page and shows that it is loading.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                if (loadMoreTextView != null) {
                    Rect scrollBounds = new Rect();
                    commentListView.getHitRect(scrollBounds);

                    if (loadMoreTextView.getLocalVisibleRect(scrollBounds)) {
                        if (!isLoadingData) {
                            isLoadingData = true;
                            loadCommentsClient.loadComments(currentPage + 1, setDataSelected.setId);
                            loadMoreTextView.setText("Loading more...");
                        }
                    }
                }
            }
        }
    }

    /**
     * Phone header: loads the set image and shows the like count with an on or off icon from
     * userHasLiked; the image and view button both go to onViewClick.
     */
    private void initSmartphoneHeader() {
        contentImageView = (ScalableImageView) header.findViewById(R.id.cell_comment_header_content_imageView);
        viewButton = (CustomImageButton) header.findViewById(R.id.cell_comment_header_view_button);
        likesTextView = (CustomTextViewDrawable) header.findViewById(R.id.cell_comment_header_like_textView);
        shareTextView = (CustomTextViewDrawable) header.findViewById(R.id.cell_comment_header_share_textView);

        ImageLoader.getInstance().offthreadedImageForPath(setDataSelected.setImage, contentImageView, null);

        Typeface bottomTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLTStd-Roman.otf");
        likesTextView.setTypeface(bottomTypeface);
        shareTextView.setTypeface(bottomTypeface);

        likesTextView.setText(String.valueOf(setDataSelected.numLikes));

        int likeDrawableId = setDataSelected.userHasLiked ? R.drawable.button_like_on : R.drawable.button_like_off;
        likesTextView.setCompoundDrawablesWithIntrinsicBounds(likeDrawableId, 0, 0, 0);

        viewButton.setOnClickListener(viewOnClickLisetner);
        contentImageView.setOnClickListener(viewOnClickLisetner);
        likesTextView.setOnClickListener(likeOnClickLisetner);
        shareTextView.setOnClickListener(shareOnClickLisetner);
    }

    private void initTabletHeader() {
        closeButton = (CustomImageButton) header.findViewById(R.id.cell_comment_header_close_button);
        closeButton.setOnClickListener(closeOnClickLisetner);
    }

    /**
     * Installs the load-more scroll listener and makes a pull-to-refresh reload everything from
     * page 0 through resetTable.
     */
    private void initListView() {
        listHasLoaded = true;
        commentListView.setOnScrollListener(new FragmentOnScrollListener());
        commentListView.setOnUpdateTask(new OnUpdateTask() {
            public void onUpdateStart() {
            }

            public void updateUI() {
                resetTable();
            }

            public void updateBackground() {
            }
        });
    }

    /**
     * Builds a new header on each call and wires it; isTablet chooses the close-button header or
     * the phone header. Without an activity, header is left as it was.
     */
    private void initHeader() {
        if (getActivity() != null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();

            if (inflater != null) {
                header = (ViewGroup) inflater.inflate(R.layout.cell_comment_header, commentListView, false);

                addCommentTextView = (CustomTextViewDrawable) header.findViewById(R.id.cell_comment_header_comment_textView);
                addCommentTextView.setOnClickListener(addCommentOnClickLisetner);

                Typeface bottomTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLTStd-Roman.otf");
                addCommentTextView.setTypeface(bottomTypeface);

                if (isTablet) {
                    initTabletHeader();
                }
                else {
                    initSmartphoneHeader();
                }
            }
        }
    }

    /**
     * Loads page 0 only when nothing has loaded yet; after that a call only rewires the list
     * listeners.
     */
    public void initComments() {
        initListView();

        if (tableData == null) {
            showProgressDialog(null, "Loading comments...", true);
            loadCommentsClient.loadComments(currentPage, setDataSelected.setId);
        }
    }

    /**
     * Only after a first load, it fetches currentPage again, the last page reached, and the merge
     * skips the comments already in the list.
     */
    public void reloadComments() {
        if (tableData != null) {
            showProgressDialog(null, "Loading comments...", true);
            loadCommentsClient.loadComments(currentPage, setDataSelected.setId);
        }
    }

    /**
     * Copies the counts into the held SetData and redraws the like view; likesTextView is only
     * assigned by initSmartphoneHeader, so this expects the phone header to exist.
     */
    public void updateLikesCommentsCount(SetData setData) {
        setDataSelected.numLikes = setData.numLikes;
        setDataSelected.userHasLiked = setData.userHasLiked;
        setDataSelected.numComments = setData.numComments;

        int likeDrawableId = setDataSelected.userHasLiked ? R.drawable.button_like_on : R.drawable.button_like_off;
        likesTextView.setCompoundDrawablesWithIntrinsicBounds(likeDrawableId, 0, 0, 0);
        likesTextView.setText(String.valueOf(setDataSelected.numLikes));
    }

    public void showCommentInput() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle("Title");
        alert.setMessage("Message");

        final EditText input = new EditText(getActivity());
        // Comments are capped at 140 characters, and an empty entry is ignored on Ok.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();

                if (value.length() > 0) {
                    User user = UserManager.getInstance().currentUser;
                    // The code is the user id's digits followed by the current Unix time in
                    // seconds; for example user 7 at second 1234 gives "71234".
                    String commentCode = String.format("%d%d", user.userId, System.currentTimeMillis() / 1000);

                    createCommentClient.createComment(user, setDataSelected.setId, commentCode, value);
                    showProgressDialog(null, "Creating comment...", true);
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled
            }
        });

        alert.show();
    }

    /**
     * Clears the data in place rather than nulling it, so the adapter keeps the same list, and
     * tells the list. The load then starts over at page 0.
     */
    public void resetTable() {
        if (tableData != null) {
            tableData.clear();

            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            }
        }

        // The footer comes off so that it can't start a load-more during the reload; refreshTable
        // adds it back when page 0 arrives.
        removeLoadMore();

        currentPage = 0;

        loadCommentsClient.loadComments(currentPage, setDataSelected.setId);
        showProgressDialog(null, "Loading comments...", true);
    }

    /**
     * The adapter is built once over tableData itself, so later in-place changes only need
     * notifyDataSetChanged. A page of fewer than 5 comments means there are no more to load, so
     * the footer goes again: 3 items removes it, 5 keeps it.
     */
    private void refreshTable(int sizeLoaded) {
        addLoadMore();

        if (commentAdapter == null) {
            commentAdapter = new CommentArrayAdapter(getActivity(),
                    R.layout.cell_comment, tableData);

            commentListView.setAdapter(commentAdapter);
        }
        else {
            commentAdapter.notifyDataSetChanged();
        }

        if (sizeLoaded < 5) {
            removeLoadMore();
        }
    }

    private void addLoadMore() {
        // A new footer is built only when none is attached, and loadMoreTextView always points to
        // the latest one. An attached footer is set back to "Load More".
        if (commentListView.getFooterViewsCount() == 0) {
            if (getActivity() != null) {
                loadMoreTextView = new TextView(getActivity());
                loadMoreTextView.setText("Load More");
                loadMoreTextView.setTextSize(20);
                loadMoreTextView.setGravity(Gravity.CENTER);
                loadMoreTextView.setTextColor(Color.WHITE);
                loadMoreTextView.setTextSize(18);
                loadMoreTextView.setBackgroundColor(Color.DKGRAY);

                commentListView.addFooterView(loadMoreTextView);
            }
        }
        else {
            loadMoreTextView.setText("Load More");
        }
    }

    private void removeLoadMore() {
        // The field is not cleared here, so loadMoreTextView still points at the removed view
        // until addLoadMore builds a new one.
        if (loadMoreTextView != null && commentListView.getFooterViewsCount() > 0) {
            commentListView.removeFooterView(loadMoreTextView);
        }
    }

    public SetData getSetDataSelected() {
        return setDataSelected;
    }

    public void setSetDataSelected(SetData setDataSelected) {
        this.setDataSelected = setDataSelected;
    }

    public CommentFragmentListener getListener() {
        return listener;
    }

    public void setListener(CommentFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the header taps; onCloseClick is also called when a load fails.
     */
    public interface CommentFragmentListener {
        public void onLikeClick();
        public void onShareClick();
        public void onViewClick();
        public void onAddCommentClick();
        public void onCloseClick();
    }
}
