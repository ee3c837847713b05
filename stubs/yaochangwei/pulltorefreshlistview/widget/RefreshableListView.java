// Stand-in for the pull-to-refresh list view library (outside code no registry serves): a ListView
// with its own pull header. Pulling the list down from its top past the threshold and letting go
// runs the update task: onUpdateStart and updateUI on the main thread, updateBackground off it.
package yaochangwei.pulltorefreshlistview.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class RefreshableListView extends ListView {

    public interface OnUpdateTask {
        void onUpdateStart();
        void updateBackground();
        void updateUI();
    }

    private final TextView header;
    private final int threshold;
    private OnUpdateTask updateTask;
    private float startY = -1;
    private boolean updating;

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        setHeaderHeight(0);
        addHeaderView(header, null, false);
    }

    public void setOnUpdateTask(OnUpdateTask task) {
        updateTask = task;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = getFirstVisiblePosition() == 0 && !updating ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY >= 0) {
                    int pull = Math.max(0, (int) (event.getY() - startY) / 2);
                    header.setText(pull > threshold ? "Release to refresh" : "Pull down to refresh");
                    setHeaderHeight(pull);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (startY >= 0 && header.getLayoutParams().height > threshold) {
                    update();
                } else if (!updating) {
                    setHeaderHeight(0);
                }
                startY = -1;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void update() {
        updating = true;
        header.setText("Loading...");
        setHeaderHeight(threshold);
        if (updateTask != null) updateTask.onUpdateStart();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                if (updateTask != null) updateTask.updateBackground();
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (updateTask != null) updateTask.updateUI();
                        updating = false;
                        setHeaderHeight(0);
                    }
                });
            }
        }).start();
    }

    private void setHeaderHeight(int height) {
        // The list keeps its own view type in the header's layout params, so they are changed in place.
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        }
        header.getLayoutParams().height = Math.max(height, 1);
        header.requestLayout();
    }
}
