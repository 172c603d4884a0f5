package plb.qdlcz.com.qmplb.net;

public class NetAdressCenter {

   public static  String  adress = "http://api.app.example/plb_bsm/" ;

}
