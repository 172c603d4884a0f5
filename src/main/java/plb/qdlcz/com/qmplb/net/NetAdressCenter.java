/*
 * Holds the shared base prefix that every request path is appended to.
 */
package plb.qdlcz.com.qmplb.net;

public class NetAdressCenter {

   public static  String  adress = "https://api.app.example/plb_bsm/" ;

}
