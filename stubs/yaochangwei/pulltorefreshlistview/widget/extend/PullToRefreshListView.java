// Stand-in for the pull-to-refresh list view library's PullToRefreshListView (outside code no
// registry serves): the refreshable list as the app's layouts name it.
package yaochangwei.pulltorefreshlistview.widget.extend;

import android.content.Context;
import android.util.AttributeSet;

import yaochangwei.pulltorefreshlistview.widget.RefreshableListView;

public class PullToRefreshListView extends RefreshableListView {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
