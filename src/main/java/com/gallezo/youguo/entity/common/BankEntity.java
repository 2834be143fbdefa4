/*
 * Holds one bank's id, name, logo, type and selection flag as a serializable bean. Two banks with
 * the same non-empty bankId are equal and hash alike, so contains or indexOf on a list finds a
 * bank by its id whatever its other fields hold. Banks with no id compare by identity.
 */
package com.gallezo.youguo.entity.common;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 银行实体类
 */
@SuppressWarnings("serial")
public class BankEntity implements Serializable {
    public static final String TAG_SALE_BANK_LIST = "tag_sale_bank_list";

    /**
     * Fixed serial id so saved bank entries stay readable after the class is rebuilt.
     */
    private static final long serialVersionUID = -5166625795177418399L;
    private String bankId = "";
    private String bankName = "";
    private String bankLogo = "";

    private String bankType = "";
    /**
     * Selection flag. It is not part of equals, so a selected and an unselected entry with the
     * same id are equal.
     */
    private boolean isSelected = false;

    @Override
    public boolean equals(final Object obj) {
        if (obj != null && obj instanceof BankEntity) {
            final BankEntity compObj = (BankEntity) obj;
            // Only bankId is compared, and only when it is non-empty on both sides; "b1" and "b1"
            // match even if the names differ.
            if (!TextUtils.isEmpty(compObj.getBankId())
                    && !TextUtils.isEmpty(this.bankId)
                    && this.bankId.equals(compObj.getBankId())) {
                return true;
            }
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Matching ids hash alike, and banks without an id use the identity hash, in line with
        // equals.
        return TextUtils.isEmpty(bankId) ? super.hashCode() : bankId.hashCode();
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankType() {
        return bankType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setBankLogo(String bankLogo) {
        this.bankLogo = bankLogo;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
        // Prints id, name, logo and selection; bankType is not included in the text.
        return "BankEntity{" +
                "bankId='" + bankId + '\'' +
                ", bankName='" + bankName + '\'' +
                ", bankLogo='" + bankLogo + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
