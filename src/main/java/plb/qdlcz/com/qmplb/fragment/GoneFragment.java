package plb.qdlcz.com.qmplb.fragment;

/**
 * Page 2 of the main pager: the article list of DiscoverFragment.
 */
public class GoneFragment extends DiscoverFragment {
}
