/*
 * Callback interfaces for viewing photos and for picking or removing them.
 */
package plb.qdlcz.com.qmplb.basic;

public class InterfaceCenter {
    public interface PhotoViewListenter{
        void PhotoView(String[] imageUrls, int position);
    }

    public interface PhotoChoiceListener{
        void PhotoChoice();
        void PhotoRemove(int position);
    }
}
