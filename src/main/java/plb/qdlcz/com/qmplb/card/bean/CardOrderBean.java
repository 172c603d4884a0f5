/*
 * Holds one vip card order as plain fields with a getter and setter each; nothing is checked,
 * derived or converted, so every getter returns null until its setter has run.
 */
package plb.qdlcz.com.qmplb.card.bean;

import java.math.BigDecimal;

/**
 * 会员卡订单的实体类
 */

public class CardOrderBean {

    /**
     * Wrapper types, not int, so an absent id stays null; unboxing it into an int would then
     * throw.
     */
    private Integer orderId;// 订单id
    private Integer cardId;// 会员卡id
    private String cardName;// 会员卡名字
    /**
     * Amounts use BigDecimal for exact decimals; compare them with compareTo, because equals also
     * weighs scale, so 2.0 and 2.00 are not equal.
     */
    private BigDecimal cardPrice;// 会员卡价格
    private String cardType;// 会员卡类型
    private BigDecimal orderMoney;// 实付金额
    private BigDecimal originMoney;// 原价
    /**
     * Stored on its own, not computed from the two amounts above.
     */
    private BigDecimal reduceMoney;// 优惠金额
    /**
     * A plain String, so any value can be set; nothing limits it to the listed choices.
     */
    private String payWay;// 支付方式 ALIPAY WECHAT
    private String orderNum;// 订单号
    /**
     * Both times stay as the strings given and are never parsed here.
     */
    private String createdAt;// 下单时间
    private String payTime;// 支付时间

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getCardId() {
        return cardId;
    }

    public void setCardId(Integer cardId) {
        this.cardId = cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public BigDecimal getCardPrice() {
        return cardPrice;
    }

    public void setCardPrice(BigDecimal cardPrice) {
        this.cardPrice = cardPrice;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public BigDecimal getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(BigDecimal orderMoney) {
        this.orderMoney = orderMoney;
    }

    public BigDecimal getOriginMoney() {
        return originMoney;
    }

    public void setOriginMoney(BigDecimal originMoney) {
        this.originMoney = originMoney;
    }

    public BigDecimal getReduceMoney() {
        return reduceMoney;
    }

    public void setReduceMoney(BigDecimal reduceMoney) {
        this.reduceMoney = reduceMoney;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
}
