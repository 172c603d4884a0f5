// Stand-in for com.cjj.MaterialRefreshListener of the cjj material refresh library (not served here).
package com.cjj;

public abstract class MaterialRefreshListener {

    /** The list was pulled down. */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /** The list was pulled up at its end. */
    public abstract void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout);
}
