/*
 * Static fields with preset defaults that any class can read or overwrite.
 */
package plb.qdlcz.com.qmplb.basic;

public class DataOnly {
    public static int order_id;
    public static int business_id;
    public static String city = "青岛市";
    public static Double longti = 120.181521;
    public static Double latti = 35.944859;
    public static int share_type = 0;
    public static String share_tip;
}
