/*
 * Holds one medicine entry as five strings: name, company, expiry date, balance and batch number,
 * each with a getter and setter. The name, company and balance fields match the JSON keys that
 * ExpiredMedicine reads.
 */
package com.lorvovel.aaravsoftware.prescription;

public class MedicineListPojo {

    String MedicineName;
    String CompanyName;
    String ExpiryDate;
    String Balance;
    String BatchNo;

    public String getMedicineName() {
        return MedicineName;
    }
    public void setMedicineName(String medicineName) {
        MedicineName = medicineName;
    }

    public String getCompanyName() {
        return CompanyName;
    }
    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getExpiryDate() {
        return ExpiryDate;
    }
    public void setExpiryDate(String expiryDate) {
        ExpiryDate = expiryDate;
    }

    public String getBatchNo() {
        return BatchNo;
    }
    public void setBatchNo(String batchNo) {
        BatchNo = batchNo;
    }

    public String getBalance() {
        return Balance;
    }
    public void setBalance(String balance) {
        Balance = balance;
    }

    /**
     * Expiry date and balance are kept as raw text, so no date or number parsing happens here. All
     * five parameters are Strings, so argument order is checked only by position.
     */
    public MedicineListPojo(String MedicineName, String CompanyName, String ExpiryDate,String Balance, String BatchNo) {
        this.MedicineName=MedicineName;
        this.CompanyName=CompanyName;
        this.ExpiryDate=ExpiryDate;
        this.Balance=Balance;
        this.BatchNo=BatchNo;
    }
}
