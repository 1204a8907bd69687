/*
 * A sticky-header list that adds a hidden header row and a hidden footer row, both built from the
 * same refresh layout, and changes their height to show pull, release and loading texts.
 * initComponents runs after inflation and must finish before any height change or reset, since
 * those touch the inflated views. startRefreshing shows the loading text and reports the direction
 * to the listener. reset collapses the active row through the handler and restores the pull text.
 * onScroll records whether the first or last row is on screen.
 */
package com.sellano.fitday.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.sellano.fitday.R;

public class RefreshStickyListView extends StickyListHeadersListView implements AbsListView.OnScrollListener {

  /**
   * Receives the refresh start; isUp comes from mIsDirectionUp, true for the header side and false
   * for the footer side.
   */
  public interface OnRefreshListener {
    public void onRefresh(boolean isUp);
  }

  private static final int REFRESH = 0;
  private static final int NORMAL = 1;
  /**
   * initComponents turns this into pixels for mHeaderHeight, e.g. 62 at density 2.0 gives 124 px.
   */
  private static final int HEADER_HEIGHT_DP = 62;
  private boolean mIsLast = false;
  private boolean mIsFirst = false;

  /**
   * Picks which row the handler resizes and which side onRefresh reports.
   */
  private boolean mIsDirectionUp = true;
  private boolean mFlag = false;
  /**
   * Both height setters share this flag, so the pull or release text is set only when the height
   * crosses mHeaderHeight, not on every step.
   */
  private boolean mArrowUp = false;
  private boolean mIsRefreshing = false;

  private View mHeaderContainer;
  private View mHeaderView;
  private View mFooterContainer = null;
  private View mFooterView = null;
  private TextView textHeader;
  private TextView textFooter = null;

  private String mPullText;
  private String mReleaseText;
  private String mLoadingText;

  private float mY = 0;
  private float mHistoricalY = 0;
  private int mInitialHeight = 0;
  private int mHeaderHeight = 0;
  private OnRefreshListener mListener = null;

  // Animates the header/footer height step by step down to the target height
  private final Handler mHandler = new Handler() {
    // arg1 holds the current height and what holds the animation kind; the row is drawn at arg1,
    // then a follow-up is posted lowered by a tenth of the gap to the target. From reset, 124 px
    // goes to 112, 101, 91 and so on, then by ones down to 0; the message at -1 ends the chain.
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      int targetHeight = 0;

      switch (msg.what) {
        case REFRESH:
          targetHeight = mHeaderHeight;
          break;

        case NORMAL:
          targetHeight = 0;
          break;

        default:
          break;
      }

      // A height equal to the target is still drawn once; only a height below it stops the chain.
      if (msg.arg1 < targetHeight) {
        return;
      }

      if (mIsDirectionUp) {
        setHeaderHeight(msg.arg1);
      } else {
        setFooterHeight(msg.arg1);
      }

      int step = (msg.arg1 - targetHeight) / 10;

      // Integer division gives 0 once the gap is under 10, so stepping by 1 keeps the height
      // falling until the chain ends.
      if (step == 0) {
        mHandler.sendMessage(mHandler.obtainMessage(msg.what, msg.arg1 - 1, 0));
      } else {
        mHandler.sendMessage(mHandler.obtainMessage(msg.what, msg.arg1 - step, 0));
      }
    }

  };

  public RefreshStickyListView(Context context) {
    super(context);
  }

  public RefreshStickyListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    initComponents();
  }

  private void initComponents() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mHeaderHeight = (int) (HEADER_HEIGHT_DP * getContext().getResources().getDisplayMetrics().density);

    // setting header
    mHeaderContainer = inflater.inflate(R.layout.view_refreshable_header, null);
    mHeaderView = mHeaderContainer.findViewById(R.id.layout_holder);
    textHeader = (TextView) mHeaderContainer.findViewById(R.id.text_refresh);

    // Both rows are added at height 0, so they stay hidden until their height is raised.
    addHeaderView(mHeaderContainer);
    setHeaderHeight(0);
    // setting footer
    mFooterContainer = inflater.inflate(R.layout.view_refreshable_header, null);
    mFooterView = mFooterContainer.findViewById(R.id.layout_holder);
    textFooter = (TextView) mFooterContainer.findViewById(R.id.text_refresh);

    addFooterView(mFooterContainer);
    setFooterHeight(0);

    setOnScrollListener(this);
  }

  /**
   * The loading text is set on both rows, and mIsRefreshing keeps the height setters from
   * replacing it until reset.
   */
  private void startRefreshing() {
    textHeader.setText(mLoadingText);
    textFooter.setText(mLoadingText);

    mIsRefreshing = true;

    if (mListener != null) {
      mListener.onRefresh(mIsDirectionUp);
    }
  }

  public void setOnRefreshListener(OnRefreshListener listener) {
    this.mListener = listener;
  }

  @Override
  public void onScroll(AbsListView view, int first, int visible, int total) {
    // The last row counts as visible when the visible range reaches the total, e.g. first 5 plus
    // 10 visible of 15.
    if ((first + visible) == total) {
      mIsLast = true;
    } else {
      mIsLast = false;
    }

    if (first == 0) {
      mIsFirst = true;
    } else {
      mIsFirst = false;
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  public void setRefreshText(String pullText, String releaseText, String loadingText) {
    mPullText = pullText;
    mReleaseText = releaseText;
    mLoadingText = loadingText;
  }

  /**
   * Queues a collapse from the full header height on the mIsDirectionUp side; the resizing happens
   * in later handler messages, after the texts and flag below are already reset.
   */
  public void reset() {
    mHandler.sendMessage(mHandler.obtainMessage(NORMAL, mHeaderHeight, 0));
    textFooter.setText(mPullText);
    textHeader.setText(mPullText);
    mIsRefreshing = false;

    invalidateViews();
  }

  /**
   * The holder's top margin is height minus mHeaderHeight: at 0 it sits one full header above the
   * row, and at mHeaderHeight it sits at 0. Heights of 0 or 1 hide it.
   */
  private void setHeaderHeight(int height) {
    if (height <= 1)
        mHeaderView.setVisibility(View.GONE);
    else
      mHeaderView.setVisibility(View.VISIBLE);

    AbsListView.LayoutParams p = (AbsListView.LayoutParams) mHeaderContainer.getLayoutParams();

    if (p == null) {
      p = new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    p.height = height;
    mHeaderContainer.setLayoutParams(p);

    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();

    if (lp == null) {
      lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    lp.topMargin = -mHeaderHeight + height;
    mHeaderView.setLayoutParams(lp);

    // Outside a refresh, going past the full height shows the release text and falling back below
    // it shows the pull text; exactly mHeaderHeight changes nothing.
    if (!mIsRefreshing) {
      if (height > mHeaderHeight && !mArrowUp) {
        textHeader.setText(mReleaseText);
        mArrowUp = true;
      } else if (height < mHeaderHeight && mArrowUp) {
        textHeader.setText(mPullText);
        mArrowUp = false;
      }
    }
  }

  /**
   * Works like setHeaderHeight but on the footer row, using the same mHeaderHeight as its full
   * height and the same mArrowUp flag.
   */
  private void setFooterHeight(int height) {

    if (height <= 1)
      mFooterView.setVisibility(View.GONE);
    else
      mFooterView.setVisibility(View.VISIBLE);

    AbsListView.LayoutParams p = (AbsListView.LayoutParams) mFooterContainer.getLayoutParams();

    if (p == null) {
      p = new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    p.height = height;
    mFooterContainer.setLayoutParams(p);

    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterView.getLayoutParams();

    if (lp == null) {
      lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    lp.topMargin = -mHeaderHeight + height;
    mFooterView.setLayoutParams(lp);

    if (!mIsRefreshing) {
      if (height > mHeaderHeight && !mArrowUp) {
        textFooter.setText(mReleaseText);
        mArrowUp = true;
      } else if (height < mHeaderHeight && mArrowUp) {
        textFooter.setText(mPullText);
        mArrowUp = false;
      }
    }
  }

}
