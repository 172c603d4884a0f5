/*
 * Keeps two entries of a result map as read-only strings.
 */
package plb.qdlcz.com.qmplb.gym.alipay;

import java.util.Map;

/**
 * 支付宝支付结果, 由PayTask.payV2返回的Map构造
 */
public class PayResult {

    private String resultStatus;
    private String result;

    /**
     * A missing key leaves its field null; a null map throws NullPointerException.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
