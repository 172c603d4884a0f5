/*
 * Plain holder for a partner wallet, carrying only the accumulated earnings amount.
 */
package plb.qdlcz.com.qmplb.partner.bean;

import java.math.BigDecimal;

/**
 * 代理钱包
 */

public class AgentWalletBean {

    /**
     * BigDecimal keeps money exact, with no binary rounding of the decimal amount.
     */
    private BigDecimal agentMoney;// 累计收益

    public BigDecimal getAgentMoney() {
        return agentMoney;
    }

    public void setAgentMoney(BigDecimal agentMoney) {
        this.agentMoney = agentMoney;
    }
}
