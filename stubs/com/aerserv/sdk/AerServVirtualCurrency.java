// Stand-in for the AerServ rewarded ad's virtual currency (never handed out, as no ad fills).
package com.aerserv.sdk;

import java.math.BigDecimal;

public class AerServVirtualCurrency {
    private String name;
    private BigDecimal amount;
    private String buyerName;
    private BigDecimal buyerPrice;

    public String getName() {
        return name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public BigDecimal getBuyerPrice() {
        return buyerPrice;
    }
}
