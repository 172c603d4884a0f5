/*
 * Turns the map returned by an authorisation call into typed fields. resultStatus, result and memo
 * are copied straight from the map. The result string is then split on "&" into key=value pairs,
 * and only result_code and auth_code are kept. These can optionally have their surrounding quotes
 * removed.
 */
package plb.qdlcz.com.qmplb.tools;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果, 由AuthTask.authV2返回的Map构造
 * result 形如 success="true"&result_code="200"&auth_code="xxx"
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        // With an empty or null result, resultCode and authCode stay null.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // A pair is cut at its first "=", so any later "=" stays part of the value, and a pair
        // with no "=" is skipped. For example, result_code="200" gives the key result_code and the
        // value "200" once the quotes are removed.
        for (String pair : result.split("&")) {
            int index = pair.indexOf('=');
            if (index < 0) {
                continue;
            }
            String key = pair.substring(0, index);
            String value = pair.substring(index + 1);
            if (removeBrackets) {
                value = removeBrackets(value);
            }
            // Other keys are ignored. If a key repeats, the last occurrence wins.
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    // 去掉值两端的引号
    private String removeBrackets(String value) {
        // Strips at most one quote from each end. A value that is a lone quote becomes an empty
        // string, because after the first cut nothing is left for endsWith to match.
        if (value.startsWith("\"")) {
            value = value.substring(1);
        }
        if (value.endsWith("\"")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    @Override
    public String toString() {
        // Includes memo, which has no getter, so it is only visible here.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
