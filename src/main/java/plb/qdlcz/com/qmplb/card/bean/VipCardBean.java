/*
 * Holds one vip card's catalogue data as plain fields with getters and setters; each getter
 * returns null until set, and nothing is parsed or checked.
 */
package plb.qdlcz.com.qmplb.card.bean;

import java.math.BigDecimal;

/**
 * 会员卡的实体类
 */

public class VipCardBean {

    private Integer cardId;// 会员卡id
    private String cardName;// 会员卡名字
    /**
     * BigDecimal keeps the price exact; use compareTo, not equals, to compare values that may
     * differ in scale.
     */
    private BigDecimal cardPrice;// 会员卡价格
    /**
     * Integer, so an unset count is null rather than 0.
     */
    private Integer saleNum;// 已售数量
    /**
     * Kept as a String; no check holds it to the listed values.
     */
    private String cardType;// 类型 WEEK MONTH SEASON YEAR
    private String cardIntro;// 会员卡介绍
    /**
     * Both texts stay as one raw string each; this class does not split them on '#'.
     */
    private String useRule;// 使用规则,以#分隔
    private String useTip;// 温馨提示,以#分隔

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

    public Integer getSaleNum() {
        return saleNum;
    }

    public void setSaleNum(Integer saleNum) {
        this.saleNum = saleNum;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardIntro() {
        return cardIntro;
    }

    public void setCardIntro(String cardIntro) {
        this.cardIntro = cardIntro;
    }

    public String getUseRule() {
        return useRule;
    }

    public void setUseRule(String useRule) {
        this.useRule = useRule;
    }

    public String getUseTip() {
        return useTip;
    }

    public void setUseTip(String useTip) {
        this.useTip = useTip;
    }
}
